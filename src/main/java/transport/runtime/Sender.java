/*
 * Single entry point that takes each transport job together with its callback.
 */
package transport.runtime;

import api.SendCallback;

interface Sender {
    void send(TransportJob transportJob, SendCallback callback);
}
