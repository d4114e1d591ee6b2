/*
 * Extension functions that serialize any object to a JSON string with the shared gson instance;
 * toJson simply delegates to toJsonString.
 */
package com.fenvolia.common

fun Any.toJson(): String{
    return toJsonString()
}
fun Any.toJsonString(): String {
    return gson.toJson(this)
}
