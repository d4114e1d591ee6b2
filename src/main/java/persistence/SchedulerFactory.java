package persistence;

import inject.InstanceProvider;
import time.UptimeClock;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * Builds the event store. It needs the wall clock, the limits and the database; the uptime clock and
 * the package name it is also handed play no part in it.
 */
public final class SchedulerFactory {
    public static InstanceProvider create(InstanceProvider wallClockProvider, InstanceProvider uptimeClockProvider, InstanceProvider configProvider, InstanceProvider databaseProvider, InstanceProvider packageNameProvider) {
        return () -> new EventStore((UptimeClock) wallClockProvider.get(), (ConfigProvider) configProvider.get(), (SQLiteOpenHelper) databaseProvider.get());
    }
}
