/*
 * Receives JSON text together with its resolved class and returns the result.
 */
package app.communication;

import communication.CommunicationResult;

public interface ClassResolveCallback {
    CommunicationResult handleResolvedClass(String jsonString, Class data);
}
