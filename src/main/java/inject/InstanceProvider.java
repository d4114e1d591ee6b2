package inject;

/**
 * Supplies one product of the transport runtime graph.
 */
public interface InstanceProvider {
    Object get();
}
