/*
 * Joins Lookup and Registry into one interface, adding no members.
 */
package lookup.api;

public interface Mixed extends Lookup, Registry {
}
