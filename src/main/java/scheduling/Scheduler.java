/*
 * Accepts one event for a destination. On the executor it checks that a backend is registered
 * under the destination's name, stores the event, requests delivery and reports the outcome to the
 * callback.
 */
package scheduling;

import api.SendCallback;
import persistence.EventStore;
import registry.RuntimeRegistry;
import transport.runtime.Event;
import transport.runtime.JobInfo;

import java.util.concurrent.Executor;

public final class Scheduler {
    private final Executor executor;
    private final RuntimeRegistry registry;
    private final JobSchedulerFactory jobScheduler;
    private final EventStore eventStore;

    Scheduler(Executor executor, RuntimeRegistry registry, JobSchedulerFactory jobScheduler, EventStore eventStore) {
        this.executor = executor;
        this.registry = registry;
        this.jobScheduler = jobScheduler;
        this.eventStore = eventStore;
    }

    /**
     * On the executor: stores the event and schedules the destination's delivery, or fails the
     * callback when no backend is registered under the destination's name.
     */
    public void schedule(Event destination, JobInfo jobInfo, SendCallback callback) {
        executor.execute(() -> {
            // The check runs before storing, so events for an unknown name are never persisted.
            if (registry.get(destination.getName()) == null) {
                callback.onSchedule(new IllegalArgumentException("No backend registered for " + destination.getName()));
                return;
            }
            // Storing first lets the delivery job find this event. Attempt 0 asks for a job with
            // no start delay.
            eventStore.persist(destination, jobInfo);
            jobScheduler.schedule(destination, 0);
            callback.onSchedule(null);
        });
    }
}
