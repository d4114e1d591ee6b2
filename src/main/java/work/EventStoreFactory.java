package work;

import inject.InstanceProvider;
import persistence.EventStore;
import registry.RuntimeRegistry;
import scheduling.JobSchedulerFactory;

import java.util.concurrent.Executor;

/**
 * Builds the EventStoreRepository. Of what TransportComponent hands it, the context, the clocks and
 * the store's second and third copies play no part in it.
 */
public final class EventStoreFactory {
    public static InstanceProvider create(InstanceProvider contextProvider, InstanceProvider registryProvider, InstanceProvider eventStoreProvider, InstanceProvider jobSchedulerProvider, InstanceProvider executorProvider, InstanceProvider sameEventStoreProvider, InstanceProvider wallClockProvider, InstanceProvider uptimeClockProvider, InstanceProvider thirdEventStoreProvider) {
        return () -> new EventStoreRepository((RuntimeRegistry) registryProvider.get(), (EventStore) eventStoreProvider.get(), (JobSchedulerFactory) jobSchedulerProvider.get(), (Executor) executorProvider.get());
    }
}
