package api;

import transport.runtime.Event;

public interface EncodedTransport {
    /**
     * Throws IllegalArgumentException when encoding is not one the transport supports.
     */
    void send(String transportName, Event event, Encoding encoding, byte[] payload, SendCallback callback);
}
