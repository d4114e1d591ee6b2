/*
 * Has no members; implementing it contributes only the type.
 */
package lookup.api;

public interface Enumerable {
}
