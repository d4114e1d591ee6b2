/*
 * Property delegate for an object preference of type clazz, with an optional in-memory copy of the
 * last read or written value.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class ObjectPrefDelegate<T : Any>(
    private val clazz: Class<T>,
    private val defaultValue: T?,
    private val cached: Boolean,
    private val suffix: String ,
    private val prefName: String
) {

    private var cachedValue: T? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        // With cached true, storage is read only while cachedValue is null, so a missing object is
        // looked up again on every access; with cached false, every read hits storage.
        if (cachedValue == null || !cached) {
            cachedValue = PrefStorage.getObject(
                App.instance,
                PrefKeys.keyFor(property, suffix, prefName),
                clazz
            )
        }
        // defaultValue is not put into cachedValue, so the cache stays empty until a real object
        // is read or set.
        return cachedValue ?: defaultValue
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        cachedValue = value
        PrefStorage.setObject(App.instance, PrefKeys.keyFor(property, suffix, prefName), value)
    }
}
