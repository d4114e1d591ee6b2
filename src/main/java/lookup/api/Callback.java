/*
 * Declares no members; implementing it adds only the type.
 */
package lookup.api;

public interface Callback {
}
