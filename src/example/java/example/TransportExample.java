/*
 * Acts as a caller of the transport runtime, with Robolectric standing in for Android. main runs
 * the nested Run test through JUnitCore. The test registers a "printer" backend, initialises the
 * runtime and builds a transport that accepts json. It sends two events and waits for both send
 * callbacks, then takes the first pending JobScheduler job and starts TransportJobService with
 * that job's id and extras, as the system would. The delivered latch shows that the backend was
 * reached.
 */
package example;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;

import api.EncodedTransport;
import api.Encoding;
import registry.RuntimeRegistry;
import scheduling.TransportJobService;
import transport.runtime.EventBuilder;
import transport.runtime.EventWithEncodings;
import transport.runtime.JobInfo;
import transport.runtime.TransportRuntime;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

/**
 * The transport runtime's caller: registers a backend that prints what it gets, sends two events and
 * runs the job the runtime scheduled, as the system would. Android is Robolectric's.
 */
public class TransportExample {
    public static void main(String[] args) {
        // The default is set only when the property is absent, so a command-line value wins.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(Run.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The test sits in a nested class so that main can hand it to JUnitCore while the outer class
     * stays a plain holder.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            CountDownLatch delivered = new CountDownLatch(1);
            // The backend prints each event in a batch and counts down delivered once per batch,
            // so one call is enough to release the wait.
            RuntimeRegistry.register("printer", events -> {
                for (JobInfo event : events) {
                    System.out.println("delivered " + event.getTransportName() + " #" + event.getCode() + " ("
                            + event.getPayload().getEncoding().getName() + "): " + new String(event.getPayload().getBytes(), UTF_8));
                }
                delivered.countDown();
                return true;
            });
            Context context = RuntimeEnvironment.getApplication();
            TransportRuntime.initialize(context);
            Encoding json = Encoding.of("json");
            EncodedTransport transport = TransportRuntime.getInstance()
                    .newFactory(new EventWithEncodings("printer", "", Collections.singleton(json)));
            // One count per payload. The result of the 5 s await below is ignored, so a missing
            // callback only delays the run and does not fail it.
            CountDownLatch sent = new CountDownLatch(2);
            String[] payloads = {"{\"app\":\"com.example.mail\"}", "{\"app\":\"com.example.maps\"}"};
            for (int i = 0; i < payloads.length; i++) {
                // The event codes are i + 1, so the mail payload is sent as #1 and the maps
                // payload as #2.
                transport.send("launch", EventBuilder.builder().setCode(i + 1).build(), json, payloads[i].getBytes(UTF_8), error -> {
                    System.out.println("sent, error: " + error);
                    sent.countDown();
                });
            }
            sent.await(5, SECONDS);

            // get(0) needs at least one pending job. If no send scheduled one, the list is empty
            // and this throws.
            android.app.job.JobInfo job = context.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
            System.out.println("running scheduled job " + job.getId());
            // The JobParameters are built by hand with only the job id and extras filled in, and
            // onStartJob is called directly instead of through the scheduler.
            Robolectric.buildService(TransportJobService.class).create().get().onStartJob(new JobParameters(
                    null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
            // Waits up to 5 s for the backend, then fails the test.
            if (!delivered.await(5, SECONDS)) {
                throw new AssertionError("nothing delivered");
            }
        }
    }
}
