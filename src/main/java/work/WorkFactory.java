package work;

import inject.InstanceProvider;
import persistence.EventStore;
import scheduling.JobSchedulerFactory;

import java.util.concurrent.Executor;

/**
 * Builds the ConfigLoader. TransportComponent hands it the store twice; one is enough.
 */
public final class WorkFactory {
    public static InstanceProvider create(InstanceProvider executorProvider, InstanceProvider eventStoreProvider, InstanceProvider jobSchedulerProvider, InstanceProvider sameEventStoreProvider) {
        return () -> new ConfigLoader((Executor) executorProvider.get(), (EventStore) eventStoreProvider.get(), (JobSchedulerFactory) jobSchedulerProvider.get());
    }
}
