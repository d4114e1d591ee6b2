package work;

import persistence.EventStore;
import registry.RuntimeRegistry;
import scheduling.JobSchedulerFactory;
import transport.runtime.Event;
import transport.runtime.JobInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Delivers stored events to their backend.
 */
public final class EventStoreRepository {
    private final RuntimeRegistry registry;
    private final EventStore eventStore;
    private final JobSchedulerFactory jobScheduler;
    private final Executor executor;

    EventStoreRepository(RuntimeRegistry registry, EventStore eventStore, JobSchedulerFactory jobScheduler, Executor executor) {
        this.registry = registry;
        this.eventStore = eventStore;
        this.jobScheduler = jobScheduler;
        this.executor = executor;
    }

    /**
     * On the executor: hands the destination's stored events to its backend batch by batch,
     * deleting each batch it accepts. When it does not (or none is registered), the events stay and
     * a retry is scheduled. done runs at the end either way.
     */
    public void deliver(Event destination, int attempt, Runnable done) {
        executor.execute(() -> {
            RuntimeRegistry.Backend backend = registry.get(destination.getName());
            while (eventStore.hasPendingEventsFor(destination)) {
                Map<Long, JobInfo> batch = eventStore.loadBatch(destination);
                if (backend == null || !backend.send(new ArrayList<>(batch.values()))) {
                    jobScheduler.schedule(destination, attempt + 1);
                    break;
                }
                eventStore.delete(batch.keySet());
            }
            done.run();
        });
    }
}
