/*
 * Fixed event-store limits, the age limit being seven days in milliseconds; create yields a new
 * instance per get.
 */
package persistence;

import inject.InstanceProvider;

/**
 * Limits of the event store.
 */
public final class ConfigProvider {
    final long maxEvents = 10000;
    final long maxAgeMillis = 7L * 24 * 60 * 60 * 1000;
    final int batchSize = 100;

    public static InstanceProvider create() {
        return ConfigProvider::new;
    }
}
