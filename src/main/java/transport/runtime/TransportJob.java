/*
 * Immutable bundle that DefaultTransport builds for each send and hands to the sender. It keeps
 * the destination and transport name apart from the event and its encoded bytes.
 */
package transport.runtime;

import api.Encoding;

/**
 * One send: the event, its encoded payload and the destination it goes to.
 */
final class TransportJob {
    private final Event transportContext;
    private final String transportName;
    private final Event event;
    private final Encoding encoding;
    /**
     * The payload array is kept as passed, not copied, so the caller must not change it after
     * sending.
     */
    private final byte[] payload;

    TransportJob(Event transportContext, String transportName, Event event, Encoding encoding, byte[] payload) {
        this.transportContext = transportContext;
        this.transportName = transportName;
        this.event = event;
        this.encoding = encoding;
        this.payload = payload;
    }

    Event getTransportContext() {
        return transportContext;
    }

    String getTransportName() {
        return transportName;
    }

    Event getEvent() {
        return event;
    }

    Encoding getEncoding() {
        return encoding;
    }

    byte[] getPayload() {
        return payload;
    }
}
