package com.fenvolia.common

import android.content.Context
import androidx.annotation.Keep
import java.lang.reflect.Modifier

@Keep
data class Setting(val name: String, val value: String?)

/**
 * The setting names are the values of the table class's public static String fields, plus
 * the type's manual keys. Settings without a value are left out.
 */
fun getAllSettings(context: Context, type: SettingType): List<SettingWithType> {
    val names = type.settingsClass.fields.filter {
        Modifier.isStatic(it.modifiers) && it.type == String::class.java
    }.map { it.get(null) as String } + type.manualKeys()
    return names.distinct().mapNotNull { name ->
        type.getter(name)?.let { SettingWithType(type, Setting(name, it)) }
    }
}
