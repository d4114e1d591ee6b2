package com.fenvolia.common

import kotlin.reflect.KProperty

// Yields true only the first time the stored flag for this property is read; the flag is then persisted.
class OncePreference(private val suffix:String, private val prefName:String) {
    private var consumed = false
    operator fun getValue(thisRef: Any?, property: KProperty<*>)= if(consumed) false else {
        try{
            val context = App.getInstance()
            val key = PrefKeys.keyFor(property, suffix, prefName)
            consumed = PrefStorage.getBoolean(context, key, false)
            if(!consumed)
                PrefStorage.setBoolean(context, key, true)
            !consumed
        } finally {
            // Set even when the lookup throws, so later reads on this instance return false
            // without touching storage.
            consumed = true
        }
    }
}
