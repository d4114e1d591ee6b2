/*
 * Filters through an untyped ArgCallable. Only an answer equal to Boolean.TRUE keeps an item, so
 * null or non-Boolean answers drop it. Exceptions from the callable propagate.
 */
package com.fenvolia.common;

import app.callback.ArgCallable;

import java.util.ArrayList;
import java.util.Collection;

public class CollectionUtil {
    /**
     * Keeps, in order, the items the callable answers true for.
     */
    public static <T> ArrayList<T> filter(Collection<T> items, ArgCallable keep) throws Exception {
        ArrayList<T> result = new ArrayList<>();
        for (T item : items) {
            if (Boolean.TRUE.equals(keep.call(item))) {
                result.add(item);
            }
        }
        return result;
    }
}
