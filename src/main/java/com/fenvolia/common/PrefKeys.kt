package com.fenvolia.common

import kotlin.reflect.KProperty

abstract class PrefKeys {
    companion object {
        fun keyFor(property: KProperty<*>, suffix: String, prefName: String?): String  {
            return buildKey(property.name, suffix, prefName)
        }

        // An explicit pref name wins over the property name plus suffix.
        fun buildKey(name: String, suffix: String, prefName: String?): String {
            // With prefName null, name "count" and suffix "2" give "count2".
            return prefName?:"$name$suffix"
        }
    }
}
