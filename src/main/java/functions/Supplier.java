/*
 * Declares no members, so implementing it only adds the type.
 */
package functions;

public interface Supplier {
}
