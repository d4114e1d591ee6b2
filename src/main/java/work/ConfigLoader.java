/*
 * Restarts delivery: start queues one executor task that walks the store's active destinations and
 * requests a job for each.
 */
package work;

import persistence.EventStore;
import scheduling.JobSchedulerFactory;
import transport.runtime.Event;

import java.util.concurrent.Executor;

public final class ConfigLoader {
    private final Executor executor;
    private final EventStore eventStore;
    private final JobSchedulerFactory jobScheduler;

    ConfigLoader(Executor executor, EventStore eventStore, JobSchedulerFactory jobScheduler) {
        this.executor = executor;
        this.eventStore = eventStore;
        this.jobScheduler = jobScheduler;
    }

    /**
     * On the executor: schedules delivery for every destination that still holds stored events.
     */
    public void start() {
        executor.execute(() -> {
            for (Event destination : eventStore.loadActiveDestinations()) {
                // Attempt 0 gives no start delay, and the request is skipped while that
                // destination already has a pending job.
                jobScheduler.schedule(destination, 0);
            }
        });
    }
}
