/*
 * Runs when the system starts a delivery job. It rebuilds the destination from the job's extras
 * and hands it, with the attempt number, to the runtime's delivery, which finishes the job from
 * its completion callback.
 */
package scheduling;

import transport.runtime.EventBuilder;
import transport.runtime.TransportRuntime;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

/**
 * Runs the delivery of the destination named in the job's extras.
 */
public class TransportJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        TransportRuntime.initialize(getApplicationContext());
        TransportRuntime.getInstance().getEventStore().deliver(
                EventBuilder.builder()
                        .setName(extras.getString(JobInfoBuilder.NAME))
                        .setExtras(extras.getString(JobInfoBuilder.EXTRAS))
                        .setPriority(extras.getInt(JobInfoBuilder.PRIORITY))
                        .build(),
                extras.getInt(JobInfoBuilder.ATTEMPT),
                () -> jobFinished(params, false));
        // Returning true keeps the job open until jobFinished is called, and passing false there
        // asks the system not to reschedule it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
