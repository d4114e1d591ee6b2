/*
 * Property delegate for a String preference that treats empty stored strings as missing and lets
 * customSetter rewrite values before they are stored.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

open class StringPrefDelegate(
    private val defaultValue: String? = null,
    private val suffix: String = "",
    private val prefName: String,
    private val customSetter: ((String?) -> String?)? = null
) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): String? {
        // A null read gives defaultValue; an empty stored string also reads back as defaultValue,
        // so "" can never be returned unless it is the default.
        val valueFromPrefs = runCatchingWithHandler {
            readStringPref(property)
        } ?: defaultValue
        return if (valueFromPrefs.isNullOrEmpty())
            defaultValue
        else
            valueFromPrefs
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {

        // If customSetter returns null, the original value is stored instead, so customSetter
        // cannot turn a value into null.
        val newValue = customSetter?.invoke(value) ?: value
        PrefStorage.setString(App.instance, PrefKeys.keyFor(property, suffix, prefName), newValue)
    }

    companion object {
        private fun StringPrefDelegate.readStringPref(
            property: KProperty<*>
        ): String? = PrefStorage.getString(
            App.instance,
            PrefKeys.keyFor(property, suffix, prefName)
        )
    }
}
