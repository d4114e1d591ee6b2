/*
 * Property delegate that maps a Float property onto a preference in PrefStorage, keyed through
 * PrefKeys.keyFor.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class FloatPrefDelegate(
    private val defaultValue: Float,
    private val suffix: String,
    private val prefName: String
) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Float {
        // Each read goes straight to storage with defaultValue as fallback; nothing is cached
        // here.
        return PrefStorage.getFloat(
            App.instance,
            PrefKeys.keyFor(property, suffix, prefName),
            defaultValue
        )
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Float) {
        PrefStorage.setFloat(
            App.instance,
            PrefKeys.keyFor(property, suffix, prefName),
            value
        )
    }
}
