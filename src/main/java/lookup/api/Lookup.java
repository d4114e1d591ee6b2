/*
 * Contract whose get(type) returns an Object and getEntry a LookupEntry.
 */
package lookup.api;

import functions.Transformer;

public interface Lookup extends Registry, Transformer
{
    LookupEntry getEntry();

    Object get( Object type);

    interface LookupEntry extends Enumerable, Transformer
    {
    }
}
