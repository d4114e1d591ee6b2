package scheduling;

import inject.InstanceProvider;
import transport.runtime.Event;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

/**
 * Schedules delivery of one destination with JobScheduler, one job per destination. The store and
 * the clock it is handed play no part in it.
 */
public final class JobSchedulerFactory {
    private final Context context;
    private final JobInfoBuilder jobInfoBuilder;

    private JobSchedulerFactory(Context context, JobInfoBuilder jobInfoBuilder) {
        this.context = context;
        this.jobInfoBuilder = jobInfoBuilder;
    }

    public static InstanceProvider create(InstanceProvider contextProvider, InstanceProvider eventStoreProvider, InstanceProvider jobInfoBuilderProvider, InstanceProvider uptimeClockProvider) {
        return () -> new JobSchedulerFactory((Context) contextProvider.get(), (JobInfoBuilder) jobInfoBuilderProvider.get());
    }

    /**
     * Does nothing while the destination's job is pending with this attempt number or a later one.
     */
    public void schedule(Event destination, int attempt) {
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        int jobId = (context.getPackageName() + destination.getName() + destination.getExtras() + destination.getPriority()).hashCode();
        JobInfo pending = jobScheduler.getPendingJob(jobId);
        if (pending != null && pending.getExtras().getInt(JobInfoBuilder.ATTEMPT) >= attempt) {
            return;
        }
        jobScheduler.schedule(jobInfoBuilder.build(jobId, new ComponentName(context, TransportJobService.class), destination, attempt));
    }
}
