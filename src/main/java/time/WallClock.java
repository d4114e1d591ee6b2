package time;

import inject.InstanceProvider;

/**
 * Wall time: milliseconds since the epoch.
 */
public final class WallClock implements UptimeClock {
    public static InstanceProvider create() {
        return WallClock::new;
    }

    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }
}
