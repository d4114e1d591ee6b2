/*
 * Supplies a provider that builds a new Scheduler on each get from the executor, registry, job
 * scheduler and store providers.
 */
package scheduling;

import inject.InstanceProvider;
import persistence.EventStore;
import registry.RuntimeRegistry;

import java.util.concurrent.Executor;

/**
 * Builds the Scheduler. TransportComponent hands it the store twice; one is enough.
 */
public final class JobWorker {
    public static InstanceProvider create(InstanceProvider executorProvider, InstanceProvider registryProvider, InstanceProvider jobSchedulerProvider, InstanceProvider eventStoreProvider, InstanceProvider sameEventStoreProvider) {
        // Each provided object is cast, so a provider of the wrong type fails on get.
        return () -> new Scheduler((Executor) executorProvider.get(), (RuntimeRegistry) registryProvider.get(), (JobSchedulerFactory) jobSchedulerProvider.get(), (EventStore) eventStoreProvider.get());
    }
}
