/*
 * Holds one shared Gson instance for Java callers and the top-level gson property.
 */
package com.fenvolia.common

import com.google.gson.Gson

object GsonUtil {
    private val gson = Gson()

    @JvmStatic
    fun getGson(): Gson = gson
}

val gson: Gson get() = GsonUtil.getGson()
