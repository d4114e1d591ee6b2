/*
 * Declares the runtime's object graph, an event store and the runtime, built from an application
 * context set on its builder.
 */
package transport.runtime;

import persistence.EventStore;

import android.content.Context;

abstract class RuntimeComponent {
    abstract EventStore getEventStore();

    abstract TransportRuntime getTransportRuntime();

    interface ComponentBuilder {
        ComponentBuilder setApplicationContext(Context applicationContext);

        RuntimeComponent build();
    }
}
