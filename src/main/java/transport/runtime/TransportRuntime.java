/*
 * Turns a TransportJob into a JobInfo stamped with both clocks and hands it to the Scheduler with
 * the event's priority applied. The RuntimeComponent is created once by initialize, using
 * double-checked locking on the volatile instance field. getInstance throws IllegalStateException
 * until initialize has run, and then asks the component for the runtime. The constructor starts
 * the ConfigLoader immediately.
 */
package transport.runtime;

import api.EncodedTransport;
import api.Encoding;
import api.SendCallback;
import scheduling.Scheduler;
import work.ConfigLoader;
import work.EventStoreRepository;
import time.UptimeClock;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

public class TransportRuntime implements Sender {
    private static volatile RuntimeComponent instance;
    private final UptimeClock uptimeClock;
    private final UptimeClock wallClock;
    private final Scheduler scheduler;
    private final EventStoreRepository eventStore;

    TransportRuntime( UptimeClock uptimeClock, UptimeClock wallClock, Scheduler scheduler, EventStoreRepository eventStore, ConfigLoader config) {
        this.uptimeClock = uptimeClock;
        this.wallClock = wallClock;
        this.scheduler = scheduler;
        this.eventStore = eventStore;
        // Runs on every construction; TransportComponent memoizes the runtime, so that is once per
        // component.
        config.start();
    }

    private JobInfo createJobInfo( TransportJob transportJob) {
        return JobInfo
                .builder()
                .setUptimeMillis(this.uptimeClock.getTime())
                .setWallTimeMillis(this.wallClock.getTime())
                .setTransportName(transportJob.getTransportName())
                .setPayload(new EventPayload(transportJob.getEncoding(), transportJob.getPayload()))
                .setCode(transportJob.getEvent().getCode())
                .build();
    }

    public static TransportRuntime getInstance() {
        RuntimeComponent component = instance;
        if (component == null) {
            throw new IllegalStateException("Not initialized!");
        }
        return component.getTransportRuntime();
    }

    private static Set getSupportedEncodings( Event event) {
        if (event instanceof EventWithEncodings) {
            return Collections.unmodifiableSet(((EventWithEncodings)event).getEncodings());
        }
        // Events that don't declare encodings support only proto.
        return Collections.singleton(Encoding.of("proto"));
    }

    public static void initialize( Context context) {
        if (TransportRuntime.instance != null) {
            return;
        }
        // The first check avoids locking once initialized; the second, under the lock, stops two
        // threads from both building a component. Later calls are ignored even with a different
        // context.
        synchronized (TransportRuntime.class) {
            if (TransportRuntime.instance != null) {
                return;
            }
            instance = TransportComponent.builder().setApplicationContext( context).build();
        }
    }

    @Override
    public void send( TransportJob transportJob, SendCallback callback) {
        // The event's priority is applied to the transport context before scheduling.
        this.scheduler.schedule(transportJob.getTransportContext().withPriority(transportJob.getEvent().getPriority()), this.createJobInfo( transportJob), callback);
    }

    public EventStoreRepository getEventStore() {
        return this.eventStore;
    }

    public EncodedTransport newFactory( Event event) {
        // The new transport carries the supported encodings, a descriptor with the event's name
        // and extras, and this runtime as its sender.
        return new DefaultTransport(TransportRuntime.getSupportedEncodings( event), EventBuilder.builder().setName(event.getName()).setExtras(event.getExtras()).build(), this);
    }
}
