/*
 * Declares nothing, so implementing it adds only the type.
 */
package lookup.api;

public interface Identifiable {
}
