package registry;

import inject.InstanceProvider;
import transport.runtime.JobInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backends events are delivered to, by destination name. The library's caller registers them.
 */
public final class RuntimeRegistry {
    private static final Map<String, Backend> BACKENDS = new ConcurrentHashMap<>();

    public interface Backend {
        /**
         * Returns whether the backend accepted the batch.
         */
        boolean send(List<JobInfo> events);
    }

    public static void register(String name, Backend backend) {
        BACKENDS.put(name, backend);
    }

    /**
     * The backends are registered by the caller, so the context and ContextRegistry play no part.
     */
    public static InstanceProvider create(InstanceProvider contextProvider, InstanceProvider contextRegistryProvider) {
        return RuntimeRegistry::new;
    }

    public Backend get(String name) {
        return BACKENDS.get(name);
    }
}
