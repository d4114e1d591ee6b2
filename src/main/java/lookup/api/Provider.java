/*
 * Contract whose get() returns an Object and getEntry a ProviderEntry.
 */
package lookup.api;

import functions.Supplier;

public interface Provider extends Registry, Supplier
{
    ProviderEntry getEntry();

    Object get();

    interface ProviderEntry extends Enumerable, Supplier
    {
    }
}
