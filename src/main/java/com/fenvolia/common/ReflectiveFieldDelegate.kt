/*
 * Delegates a property to a named field of target, found by reflection on first use and cached. A
 * null target or a missing field makes reads return null and writes do nothing.
 */
package com.fenvolia.common

import java.lang.reflect.Field
import kotlin.reflect.KProperty

class ReflectiveFieldDelegate(
    private val target: Any?,
    private val name: String
) {

    private val fieldCache by lazy {
        findField()
    }

    private fun findField(): Field? {
        val target = target ?: return null
        // Only fields declared on the runtime class of target are searched, so a field inherited
        // from a superclass is not found.
        val allDeclaredFields = target.javaClass.getAllDeclaredFields()
        return allDeclaredFields.firstOrNull { it.name == name }?.also {
            it.isAccessible = true
        }
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): Any? {
        val target = target ?: return null
        return fieldCache?.get(target)
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
        val target = target ?: return
        fieldCache?.set(target, value)
    }
}
