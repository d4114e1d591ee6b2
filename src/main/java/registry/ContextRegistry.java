/*
 * Holds the application context and two clocks. Its provider asks each dependency's provider for a
 * value at creation time.
 */
package registry;

import inject.InstanceProvider;
import time.UptimeClock;

import android.content.Context;

/**
 * The application context and the runtime's clocks.
 */
public final class ContextRegistry {
    private final Context context;
    private final UptimeClock wallClock;
    private final UptimeClock uptimeClock;

    private ContextRegistry(Context context, UptimeClock wallClock, UptimeClock uptimeClock) {
        this.context = context;
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
    }

    /**
     * Every get on the returned provider builds a new registry and asks all three providers again.
     */
    public static InstanceProvider create(InstanceProvider contextProvider, InstanceProvider wallClockProvider, InstanceProvider uptimeClockProvider) {
        return () -> new ContextRegistry((Context) contextProvider.get(), (UptimeClock) wallClockProvider.get(), (UptimeClock) uptimeClockProvider.get());
    }
}
