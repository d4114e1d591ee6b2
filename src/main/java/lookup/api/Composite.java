/*
 * Combines Provider and Registry into one interface without adding members.
 */
package lookup.api;

public interface Composite extends Provider, Registry {
}
