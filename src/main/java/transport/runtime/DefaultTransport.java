/*
 * Checks an event's encoding against the supported set, then packs the destination, transport
 * name, event, encoding and payload into one job for the sender.
 */
package transport.runtime;

import api.EncodedTransport;
import api.Encoding;
import api.SendCallback;

import java.util.Set;

final class DefaultTransport implements EncodedTransport {
    private final Set<?> encodings;
    private final Event transportContext;
    private final Sender sender;

    DefaultTransport(Set<?> encodings, Event transportContext, Sender sender) {
        this.encodings = encodings;
        this.transportContext = transportContext;
        this.sender = sender;
    }

    @Override
    public void send(String transportName, Event event, Encoding encoding, byte[] payload, SendCallback callback) {
        // An unsupported encoding throws on the caller's thread before anything reaches the
        // sender.
        if (!encodings.contains(encoding)) {
            throw new IllegalArgumentException(encoding.getName() + " is not supported");
        }
        sender.send(new TransportJob(transportContext, transportName, event, encoding, payload), callback);
    }
}
