package transport.runtime;

import inject.InstanceProvider;

import java.util.concurrent.Executors;

/**
 * The runtime's work runs on one background thread.
 */
final class ContextModule {
    static InstanceProvider create() {
        return Executors::newSingleThreadExecutor;
    }
}
