package lookup.api;

/**
 * Combines Identifiable and Callback with a human-readable label.
 */
public interface Labeled extends Identifiable, Callback
{
    /**
     * Obtiene el identificador amigable del recurso.
     *
     * @return el nombre e identificador amigable.
     */
    String getLabel();
}
