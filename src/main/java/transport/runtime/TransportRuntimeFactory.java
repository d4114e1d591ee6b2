/*
 * Factory for TransportRuntime that holds five instance providers. Each get() pulls a value from
 * every provider, casts it to the type of the matching constructor parameter and builds a new
 * runtime through createRuntime. Memoization comes from the caller: TransportComponent wraps this
 * factory in DoubleCheck.provider, so one runtime is built there.
 */
package transport.runtime;

import scheduling.Scheduler;
import work.ConfigLoader;
import work.EventStoreRepository;
import time.UptimeClock;
import inject.InstanceProvider;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

public final class TransportRuntimeFactory implements Factory {
    private final InstanceProvider uptimeClockProvider;
    private final InstanceProvider wallClockProvider;
    private final InstanceProvider schedulerProvider;
    private final InstanceProvider eventStoreProvider;
    private final InstanceProvider configProvider;

    public TransportRuntimeFactory( InstanceProvider uptimeClockProvider, InstanceProvider wallClockProvider, InstanceProvider schedulerProvider, InstanceProvider eventStoreProvider, InstanceProvider configProvider) {
        this.uptimeClockProvider = uptimeClockProvider;
        this.wallClockProvider = wallClockProvider;
        this.schedulerProvider = schedulerProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.configProvider = configProvider;
    }

    public static TransportRuntimeFactory create( InstanceProvider uptimeClockProvider, InstanceProvider wallClockProvider, InstanceProvider schedulerProvider, InstanceProvider eventStoreProvider, InstanceProvider configProvider) {
        return new TransportRuntimeFactory( uptimeClockProvider, wallClockProvider, schedulerProvider, eventStoreProvider, configProvider);
    }

    /**
     * Static form of construction so the runtime can be built without holding providers.
     */
    public static TransportRuntime createRuntime( UptimeClock uptimeClock, UptimeClock wallClock, Scheduler scheduler, EventStoreRepository eventStore, ConfigLoader config) {
        return new TransportRuntime( uptimeClock, wallClock, scheduler, eventStore, config);
    }

    @Override
    public TransportRuntime get() {
        // Every call builds a new runtime, and so starts its ConfigLoader again, unless a caller
        // memoizes the factory.
        return TransportRuntimeFactory.createRuntime( (UptimeClock)this.uptimeClockProvider.get(), (UptimeClock)this.wallClockProvider.get(), (Scheduler)this.schedulerProvider.get(), (EventStoreRepository)this.eventStoreProvider.get(), (ConfigLoader)this.configProvider.get());
    }
}
