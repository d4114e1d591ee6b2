/*
 * Raw HashMap subclass that adds no members of its own.
 */
package collections;

import java.util.HashMap;

public class ObjectMap extends HashMap
{
}
