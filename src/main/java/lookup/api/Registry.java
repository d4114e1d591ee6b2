/*
 * Extends Element without adding members; other lookup interfaces build on it.
 */
package lookup.api;

public interface Registry extends Element
{
}
