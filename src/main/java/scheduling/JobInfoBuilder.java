package scheduling;

import inject.InstanceProvider;
import transport.runtime.Event;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.os.PersistableBundle;

/**
 * Builds the JobScheduler job that delivers one destination. Retries wait 30 s, doubling with each
 * attempt up to about 8.5 h. The clock it is handed plays no part in it.
 */
public final class JobInfoBuilder {
    static final String NAME = "name";
    static final String EXTRAS = "extras";
    static final String PRIORITY = "priority";
    static final String ATTEMPT = "attempt";
    private static final long RETRY_DELAY_MILLIS = 30000;

    public static InstanceProvider create(InstanceProvider wallClockProvider) {
        return JobInfoBuilder::new;
    }

    JobInfo build(int jobId, ComponentName service, Event destination, int attempt) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString(NAME, destination.getName());
        extras.putString(EXTRAS, destination.getExtras());
        extras.putInt(PRIORITY, destination.getPriority());
        extras.putInt(ATTEMPT, attempt);
        return new JobInfo.Builder(jobId, service)
                .setExtras(extras)
                .setMinimumLatency(attempt == 0 ? 0 : RETRY_DELAY_MILLIS << Math.min(attempt - 1, 10))
                .build();
    }
}
