/*
 * Tests the transport runtime end to end under Robolectric. Events are sent through a factory for
 * a named destination, kept in the event store and delivered by TransportJobService jobs. Before
 * each test the runtime singleton is cleared by reflection and a backend is registered that
 * records every batch and answers with accept. send waits on a latch for the completion callback.
 * runJob starts the first pending job by hand and polls until the service reports it finished.
 */
package transport.runtime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;

import api.Encoding;
import registry.RuntimeRegistry;
import scheduling.TransportJobService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TransportRuntimeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final JobScheduler jobs = context.getSystemService(JobScheduler.class);
    /**
     * Destination used to ask the store whether events for backend are pending.
     */
    private final Event destination = EventBuilder.builder().setName("backend").build();
    /**
     * The backend can be called from another thread while the test polls, so the list is
     * concurrent and accept is volatile.
     */
    private final List<JobInfo> delivered = new CopyOnWriteArrayList<>();
    private volatile boolean accept = true;

    @Before
    public void reset() throws Exception {
        instanceField().set(null, null);
        // The batch is added before accept is read, so rejected batches are still recorded. An
        // empty batch leaves the list unchanged, so addAll returns false and the backend answers
        // false.
        RuntimeRegistry.register("backend", events -> delivered.addAll(events) && accept);
    }

    private static Field instanceField() throws Exception {
        Field field = TransportRuntime.class.getDeclaredField("instance");
        field.setAccessible(true);
        return field;
    }

    private static boolean stored(Event destination) throws Exception {
        // Reads the store through the component held in the singleton field, so initialize must
        // have run first.
        return ((RuntimeComponent) instanceField().get(null)).getEventStore().hasPendingEventsFor(destination);
    }

    private static Exception send(String name) throws Exception {
        // The callback can run on another thread, so its exception is handed out through a
        // one-slot array and the latch. A null entry means the send succeeded.
        Exception[] error = new Exception[1];
        CountDownLatch done = new CountDownLatch(1);
        TransportRuntime.getInstance().newFactory(EventBuilder.builder().setName(name).build())
                .send("test", EventBuilder.builder().setCode(7).build(), Encoding.of("proto"), new byte[] {1},
                        e -> { error[0] = e; done.countDown(); });
        // Fails the test if the callback does not arrive within five seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return error[0];
    }

    private void runJob() throws Exception {
        android.app.job.JobInfo job = jobs.getAllPendingJobs().get(0);
        TransportJobService service = Robolectric.buildService(TransportJobService.class).create().get();
        // JobParameters is built by hand from the pending job's id and extras, with the other
        // arguments empty. onStartJob returning true means the work goes on after it returns.
        assertTrue(service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null)));
        // Polls up to 500 times at 10 ms, about five seconds, for the service to finish the job.
        for (int i = 0; i < 500 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void initializesOnce() throws Exception {
        // getInstance before initialize throws with the message Not initialized!.
        IllegalStateException e = assertThrows(IllegalStateException.class, TransportRuntime::getInstance);
        assertEquals("Not initialized!", e.getMessage());
        TransportRuntime.initialize(context);
        Object component = instanceField().get(null);
        TransportRuntime runtime = TransportRuntime.getInstance();
        // A second initialize keeps the existing component and instance.
        TransportRuntime.initialize(context);
        assertSame(component, instanceField().get(null));
        assertSame(runtime, TransportRuntime.getInstance());
    }

    @Test
    public void sendStoresAndSchedules() throws Exception {
        TransportRuntime.initialize(context);
        assertNull(send("backend"));
        assertTrue(stored(destination));
        // One send schedules exactly one job.
        assertEquals(1, jobs.getAllPendingJobs().size());
    }

    @Test
    public void sendWithoutBackendFails() throws Exception {
        TransportRuntime.initialize(context);
        assertNotNull(send("nobody"));
        // With no registered backend, the send reports an error and nothing is stored or
        // scheduled.
        assertFalse(stored(EventBuilder.builder().setName("nobody").build()));
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }

    @Test
    public void jobDeliversAndDeletes() throws Exception {
        TransportRuntime.initialize(context);
        send("backend");
        send("backend");
        runJob();
        // A single job run delivers both stored events.
        assertEquals(2, delivered.size());
        assertEquals(Integer.valueOf(7), delivered.get(0).getCode());
        // wall time, not uptime
        assertTrue(Math.abs(delivered.get(0).getWallTimeMillis() - System.currentTimeMillis()) < 60000);
        // Accepted events are deleted from the store.
        assertFalse(stored(destination));
    }

    @Test
    public void rejectedEventsStayAndRetry() throws Exception {
        accept = false;
        TransportRuntime.initialize(context);
        send("backend");
        runJob();
        assertEquals(1, delivered.size());
        // A rejected batch stays in the store.
        assertTrue(stored(destination));
        android.app.job.JobInfo retry = jobs.getAllPendingJobs().get(0);
        // The retry job carries attempt 1 in its extras and waits a positive delay before it runs.
        assertEquals(1, retry.getExtras().getInt("attempt"));
        assertTrue(retry.getMinLatencyMillis() > 0);
    }

    @Test
    public void startSchedulesStoredEvents() throws Exception {
        TransportRuntime.initialize(context);
        send("backend");
        // With the job cancelled and the runtime cleared, only the stored event remains, and a new
        // runtime has to schedule it again.
        jobs.cancelAll();
        reset();
        TransportRuntime.initialize(context);
        TransportRuntime.getInstance();
        // The job for the stored event appears asynchronously, so the test polls up to about five
        // seconds for it.
        for (int i = 0; i < 500 && jobs.getAllPendingJobs().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, jobs.getAllPendingJobs().size());
    }
}
