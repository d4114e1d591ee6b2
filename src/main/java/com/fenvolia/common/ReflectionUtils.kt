/*
 * Looks up a named field of a class by reflection, either through Class.declaredFields or through
 * a Method handle for getDeclaredFields. The handle is found once by scanning Class's own declared
 * methods and kept in a lazy value.
 */
package com.fenvolia.common

import java.lang.reflect.Field
import java.lang.reflect.Method

private val declaredMethodsMethod by lazy {
    findDeclaredMethodsMethod()
}

private val declaredFieldsMethod by lazy {
    findDeclaredFieldsMethod()
}

private fun findDeclaredFieldsMethod(): Method {
    val jClass = Class::class.java
    val declaredMethods = jClass.declaredMethods
    // If no method matches, null is cast to Method and the cast throws instead of returning null.
    return declaredMethods.firstOrNull {
        it.name == "getDeclaredFields"
    } as Method
}

private fun findDeclaredMethodsMethod(): Method {
    val jClass = Class::class.java
    val declaredMethods = jClass.declaredMethods
    return declaredMethods.firstOrNull {
        it.name == "getDeclaredMethods"
    } as Method
}

// Calls Class.getDeclaredFields through a reflected Method instead of directly.
fun Class<*>.getAllDeclaredFields(): Array<Field> {
    return declaredFieldsMethod.invoke(this) as Array<Field>
}

/**
 * Only fields declared on this class are searched, not inherited ones; methodAlternative picks the
 * reflected route. A missing name throws MessageException with onNotFound, or
 * "ClassName:fieldName" when onNotFound is null.
 */
fun Class<*>.findField(name: String, onNotFound: String?=null, methodAlternative: Boolean = false): Field {
    val declaredFields = if(!methodAlternative)  declaredFields else getAllDeclaredFields()
    val field = declaredFields.firstOrNull { it.name == name } ?: throw MessageException(onNotFound
        ?: "${this.name}:${name}")
    // Making the field accessible lets callers read and write private fields.
    field.isAccessible = true
    return field
}
