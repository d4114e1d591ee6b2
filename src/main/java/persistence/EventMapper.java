package persistence;

import inject.InstanceProvider;

/**
 * The events database's file name.
 */
public final class EventMapper {
    public static InstanceProvider create() {
        return () -> "transport_events.db";
    }
}
