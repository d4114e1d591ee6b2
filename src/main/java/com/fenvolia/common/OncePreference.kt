package com.fenvolia.common

import lookup.api.Registry

// Yields true only the first time the stored flag for this property is read; the flag is then persisted.
class OncePreference(private val suffix:String, private val prefName:String) {
    private var running = false
    fun getValue(thisRef: Any?, property: Registry)= if(running) false else {
        try{
            val context = App.getInstance()
            val key = PrefKeys.build(property, suffix, prefName)
            running = context.getBoolean(key, false)
            if(!running)
                context.setBoolean(key, true)
            !running
        } finally {
            // Set even when the lookup throws, so later reads on this instance return false
            // without touching storage.
            running = true
        }
    }
}
