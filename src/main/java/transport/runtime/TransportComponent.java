/*
 * Builds the transport runtime's object graph by hand from an application Context passed through
 * the Builder. initialize creates every provider in dependency order, because each later factory
 * takes earlier providers as arguments. Providers wrapped in DoubleCheck.provider hand out one
 * memoized instance; the others build a new object on each get. getEventStore and
 * getTransportRuntime expose the two roots, and both read from those memoized providers. build
 * refuses to run until a non-null context has been set.
 */
package transport.runtime;

import registry.ContextRegistry;
import registry.RuntimeRegistry;
import scheduling.JobInfoBuilder;
import scheduling.JobSchedulerFactory;
import scheduling.JobWorker;
import work.EventStoreFactory;
import work.WorkFactory;
import persistence.ConfigProvider;
import persistence.EventMapper;
import persistence.EventStore;
import persistence.SchedulerFactory;
import persistence.SchemaProvider;
import persistence.TimeProvider;
import persistence.TransportFactory;
import time.Executor;
import time.WallClock;
import inject.InstanceProvider;

import com.google.android.datatransport.runtime.dagger.internal.DoubleCheck;
import com.google.android.datatransport.runtime.dagger.internal.InstanceFactory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import android.content.Context;

final class TransportComponent extends RuntimeComponent {
    private InstanceProvider contextModuleProvider;
    private InstanceProvider contextProvider;
    private InstanceProvider contextRegistryProvider;
    private InstanceProvider runtimeRegistryProvider;
    private InstanceProvider transportFactoryProvider;
    private InstanceProvider schemaProvider;
    private InstanceProvider eventStoreProvider;
    private InstanceProvider jobInfoBuilderProvider;
    private InstanceProvider jobSchedulerProvider;
    private InstanceProvider jobWorkerProvider;
    private InstanceProvider eventStoreFactoryProvider;
    private InstanceProvider workFactoryProvider;
    private InstanceProvider transportRuntimeProvider;

    private TransportComponent( Context context) {
        this.initialize( context);
    }

    public static RuntimeComponent.ComponentBuilder builder() {
        return new Builder();
    }

    private void initialize( Context context) {
        // The context module provider is memoized, so every worker and factory that takes it
        // shares one instance.
        this.contextModuleProvider = DoubleCheck.provider( ContextModule.create());
        // Wraps the given context itself as a provider, so each consumer receives that same
        // object.
        this.contextProvider = InstanceFactory.create( context);
        this.contextRegistryProvider = ContextRegistry.create( this.contextProvider, WallClock.create(), Executor.create());
        this.runtimeRegistryProvider = DoubleCheck.provider( RuntimeRegistry.create( this.contextProvider, this.contextRegistryProvider));
        this.transportFactoryProvider = TransportFactory.create( this.contextProvider, EventMapper.create(), TimeProvider.create());
        this.schemaProvider = DoubleCheck.provider( SchemaProvider.create( this.contextProvider));
        // This memoized provider is passed to several later factories, some more than once, so all
        // of them share one store instance.
        this.eventStoreProvider = DoubleCheck.provider( SchedulerFactory.create( WallClock.create(), Executor.create(), ConfigProvider.create(), this.transportFactoryProvider, this.schemaProvider));
        this.jobInfoBuilderProvider = JobInfoBuilder.create( WallClock.create());
        this.jobSchedulerProvider = JobSchedulerFactory.create( this.contextProvider, this.eventStoreProvider, this.jobInfoBuilderProvider, Executor.create());
        // The same store provider fills two separate parameters of JobWorker.
        this.jobWorkerProvider = JobWorker.create( this.contextModuleProvider, this.runtimeRegistryProvider, this.jobSchedulerProvider, this.eventStoreProvider, this.eventStoreProvider);
        this.eventStoreFactoryProvider = EventStoreFactory.create( this.contextProvider, this.runtimeRegistryProvider, this.eventStoreProvider, this.jobSchedulerProvider, this.contextModuleProvider, this.eventStoreProvider, WallClock.create(), Executor.create(), this.eventStoreProvider);
        this.workFactoryProvider = WorkFactory.create( this.contextModuleProvider, this.eventStoreProvider, this.jobSchedulerProvider, this.eventStoreProvider);
        // Arguments are positional: Executor fills the uptime-clock slot, WallClock the wall-clock
        // slot, the job worker the scheduler, the event-store factory the store and the work
        // factory the config loader, and get() casts each to that slot's type.
        this.transportRuntimeProvider = DoubleCheck.provider(TransportRuntimeFactory.create(Executor.create(), WallClock.create(), this.jobWorkerProvider, this.eventStoreFactoryProvider, this.workFactoryProvider));
    }

    @Override
    EventStore getEventStore() {
        return (EventStore) this.eventStoreProvider.get();
    }

    @Override
    TransportRuntime getTransportRuntime() {
        return (TransportRuntime) this.transportRuntimeProvider.get();
    }

    private final static class Builder implements RuntimeComponent.ComponentBuilder {
        private Context applicationContext;

        @Override
        public Builder setApplicationContext( Context applicationContext) {
            // A null context is rejected here, at the time it is set.
            this.applicationContext = Preconditions.checkNotNull( applicationContext);
            return this;
        }

        @Override
        public RuntimeComponent build() {
            // Throws if setApplicationContext was never called.
            Preconditions.checkBuilderRequirement(this.applicationContext, Context.class);
            return new TransportComponent(this.applicationContext);
        }
    }
}
