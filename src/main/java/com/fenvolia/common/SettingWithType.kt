/*
 * Couples a Setting with its SettingType, whose getter and setter read and write the setting by
 * name.
 */
package com.fenvolia.common

import androidx.annotation.Keep

@Keep
data class SettingWithType(val type: SettingType, val setting: Setting){
    val id: String
        get() {
            return "$type:${setting.name}"
        }

    val valueFromSystem: String
        get() {
            // A null result from the getter yields an empty string.
            return runCatchingWithHandler {
                type.getter.invoke(setting.name)
            } ?: ""
        }

    fun setInSystem() {
        // A null setting value is written as an empty string.
        type.setter.invoke(setting.name, setting.value ?: "")
    }

    override fun toString(): String {
        return "$type - ${setting.name}: ${setting.value}"
    }
}
