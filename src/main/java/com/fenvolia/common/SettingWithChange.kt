/*
 * Pairs the old and new state of one setting; id joins both entry ids, and toString renders e.g.
 * "T - n: 1 -> 2".
 */
package com.fenvolia.common

import androidx.annotation.Keep

@Keep
data class SettingWithChange(val old: SettingWithType, val new: SettingWithType){
    val id: String get() = "${old.id}:${new.id}"
    override fun toString(): String {
        val type = old.type
        val name = old.setting.name
        val oldValue = old.setting.value
        val newValue = new.setting.value
        return "$type - $name: $oldValue -> $newValue"
    }
}
