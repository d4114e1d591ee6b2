/*
 * Property delegate for a Long preference that passes every read through customGetter and stores
 * writes unchanged.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class LongPrefDelegate(
    private val defaultValue: Long = 0,
    private val suffix: String = "",
    private val prefName: String,
    private val customGetter: (Long) -> Long = { it }
) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Long {

        // customGetter receives the stored value, or defaultValue when none is stored; the default
        // lambda returns it as is. Setting stores the raw value, so the transform is not reapplied
        // on write.
        return customGetter(
            PrefStorage.getLong(
                App.instance,
                PrefKeys.keyFor(property, suffix, prefName),
                defaultValue
            )
        )
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Long) {
        PrefStorage.setLong(
            App.instance,
            PrefKeys.keyFor(property, suffix, prefName),
            value
        )
    }
}
