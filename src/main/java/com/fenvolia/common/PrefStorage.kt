/*
 * Each call fetches the default SharedPreferences again. Writes go through edit, which applies the
 * editor. getObject and setObject layer Gson JSON over the string accessors, so object keys share
 * the string key space.
 */
package com.fenvolia.common

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * Typed reads and writes of the app's default shared preferences. Objects are stored as JSON.
 */
object PrefStorage {
    private fun prefs(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * apply() updates memory at once and writes to disk in the background, so this returns before
     * the value is on disk.
     */
    private fun edit(context: Context, block: SharedPreferences.Editor.() -> Unit) =
        prefs(context).edit().apply(block).apply()

    @JvmStatic
    fun getBoolean(context: Context, key: String, defaultValue: Boolean) = prefs(context).getBoolean(key, defaultValue)

    @JvmStatic
    fun setBoolean(context: Context, key: String, value: Boolean) = edit(context) { putBoolean(key, value) }

    @JvmStatic
    fun getInt(context: Context, key: String, defaultValue: Int) = prefs(context).getInt(key, defaultValue)

    @JvmStatic
    fun setInt(context: Context, key: String, value: Int) = edit(context) { putInt(key, value) }

    @JvmStatic
    fun getLong(context: Context, key: String, defaultValue: Long) = prefs(context).getLong(key, defaultValue)

    @JvmStatic
    fun setLong(context: Context, key: String, value: Long) = edit(context) { putLong(key, value) }

    @JvmStatic
    fun getFloat(context: Context, key: String, defaultValue: Float) = prefs(context).getFloat(key, defaultValue)

    @JvmStatic
    fun setFloat(context: Context, key: String, value: Float) = edit(context) { putFloat(key, value) }

    /**
     * A missing key gives null.
     */
    @JvmStatic
    fun getString(context: Context, key: String): String? = prefs(context).getString(key, null)

    @JvmStatic
    fun setString(context: Context, key: String, value: String?) = edit(context) { putString(key, value) }

    /**
     * A missing key gives null without calling Gson. Stored JSON that does not fit type makes Gson
     * throw.
     */
    @JvmStatic
    fun <T> getObject(context: Context, key: String, type: Class<T>): T? =
        getString(context, key)?.let { gson.fromJson(it, type) }

    /**
     * A null value stores a null string, which SharedPreferences treats as removing the key.
     */
    @JvmStatic
    fun setObject(context: Context, key: String, value: Any?) =
        setString(context, key, value?.let { gson.toJson(it) })
}
