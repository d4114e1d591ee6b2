package persistence;

import inject.InstanceProvider;

/**
 * The events database's schema version.
 */
public final class TimeProvider {
    public static InstanceProvider create() {
        return () -> 1;
    }
}
