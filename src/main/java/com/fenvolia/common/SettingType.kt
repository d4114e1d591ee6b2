/*
 * Maps each Android settings table (global, secure, system) to its table name, Settings class, and
 * lambdas that read, write and delete a key through the content resolver. Deleting a key writes a
 * null value for it. manualKeys returns an empty set for all three constants. getAll hands the
 * constant to getAllSettings.
 */
package com.fenvolia.common

import android.content.Context
import android.provider.Settings

enum class SettingType(val tableName:String, val settingsClass:Class<*>, val getter: (String) -> String?, val setter: (String, String?) -> Boolean, val deleter: (String) -> Boolean, val manualKeys: () -> Set<String>){
    Global("global", Settings.Global::class.java, { Settings.Global.getString(contentResolver,it) },{k,v-> Settings.Global.putString(contentResolver,k,v) },{ Settings.Global.putString(contentResolver,it,null) }, {hashSetOf()}),
    Secure("secure", Settings.Secure::class.java, { Settings.Secure.getString(context.contentResolver, it) }, { k, v->  Settings.Secure.putString(contentResolver,k,v) }, { Settings.Secure.putString(contentResolver,it,null) }, {hashSetOf()}),
    System("system", Settings.System::class.java, { Settings.System.getString(context.contentResolver,it) }, { k,v->Settings.System.putString(contentResolver,k,v) },{ Settings.System.putString(contentResolver,it,null)}, { hashSetOf() });

    fun getAll(context: Context): List<SettingWithType>{
        return getAllSettings(context, this)
    }
}
