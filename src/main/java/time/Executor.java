/*
 * Provides a clock backed by SystemClock.elapsedRealtime, which keeps counting through deep sleep
 * and ignores wall-clock changes.
 */
package time;

import inject.InstanceProvider;

import android.os.SystemClock;

/**
 * Uptime: milliseconds since boot.
 */
public final class Executor implements UptimeClock {
    public static InstanceProvider create() {
        return Executor::new;
    }

    @Override
    public long getTime() {
        return SystemClock.elapsedRealtime();
    }
}
