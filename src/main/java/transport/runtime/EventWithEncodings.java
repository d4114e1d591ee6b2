/*
 * Destination subtype that fixes code to null and priority to 0 and adds the set of encodings its
 * backend takes.
 */
package transport.runtime;

import api.Encoding;

import java.util.Set;

/**
 * A destination whose backend takes the given encodings.
 */
public final class EventWithEncodings extends Event {
    private final Set<Encoding> encodings;

    public EventWithEncodings(String name, String extras, Set<Encoding> encodings) {
        super(name, extras, null, 0);
        this.encodings = encodings;
    }

    public Set<Encoding> getEncodings() {
        return encodings;
    }
}
