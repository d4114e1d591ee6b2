/*
 * Property delegate for an Int preference: writes go straight to PrefStorage, and reads go through
 * a wrapped helper with defaultValue as fallback.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class IntPrefDelegate(
    private val defaultValue: Int = 0,
    private val suffix: String = "",
    private val prefName: String
) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Int {
        // If the wrapped read yields null, defaultValue is returned.
        return runCatchingWithHandler {
            readIntPref(property)
        } ?: defaultValue
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) {
        PrefStorage.setInt(App.instance, PrefKeys.keyFor(property, suffix, prefName), value)
    }

    companion object {
        /**
         * Being declared inside the class's companion, this private extension can read the
         * delegate's private fields without widening the class's API.
         */
        private fun IntPrefDelegate.readIntPref(
            property: KProperty<*>
        ): Int? = PrefStorage.getInt(
            App.instance,
            PrefKeys.keyFor(property, suffix, prefName),
            defaultValue
        )
    }
}
