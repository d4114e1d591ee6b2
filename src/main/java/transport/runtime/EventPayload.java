/*
 * Pairs encoded bytes with their encoding. The array is stored as given, not copied, so later
 * changes to it show through.
 */
package transport.runtime;

import api.Encoding;

public final class EventPayload {
    private final Encoding encoding;
    private final byte[] bytes;

    public EventPayload(Encoding encoding, byte[] bytes) {
        this.encoding = encoding;
        this.bytes = bytes;
    }

    public Encoding getEncoding() {
        return encoding;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
