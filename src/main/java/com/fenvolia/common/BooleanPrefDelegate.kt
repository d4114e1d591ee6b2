/*
 * Property delegate that reads and writes a Boolean preference through PrefStorage, with the key
 * taken from PrefKeys.keyFor; reads fall back to defaultValue.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class BooleanPrefDelegate(
    private val defaultValue: Boolean = false,
    private val suffix: String = "",
    private val prefName: String,
    private val customSetter: ((Boolean) -> Unit)? = null
) {

    operator fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {

        return PrefStorage.getBoolean(
            App.instance,
            PrefKeys.keyFor(property, suffix, prefName),
            defaultValue
        )
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {

        // customSetter runs before the write, so while it runs the preference still holds the old
        // value.
        customSetter?.invoke(value)
        PrefStorage.setBoolean(
            App.instance,
            PrefKeys.keyFor(property, suffix, prefName),
            value
        )
    }
}
