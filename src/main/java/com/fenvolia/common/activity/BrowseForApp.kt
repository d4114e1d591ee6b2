/*
 * Turns the generic reactive browse flow into an installed-app picker: it supplies localized title
 * and description strings and opens the app-selection dialog, while subclasses pick which AppInfo
 * field becomes the label.
 */
package com.fenvolia.common.activity

import android.preference.EditTextPreference

import com.fenvolia.common.AppInfo
import com.fenvolia.common.Strings
import com.fenvolia.common.tasker.PreferenceActivitySingle
import com.fenvolia.reactive.rx.util.DialogRx

abstract class BrowseForApp(
    context: PreferenceActivitySingle,
    requestCode: Int,
    filesPref: EditTextPreference,
    private val includeAll: Boolean,
) : BrowseForRx<AppInfo>(context, requestCode, filesPref) {
    override fun getTitle(): String = context.getString(Strings.browseAppTitle)
    override fun getDescription(): String = context.getString(Strings.browseAppDescription)
    /**
     * includeAll from the constructor becomes the request's first argument; the second is fixed to
     * true.
     */
    override fun createDialog() =
        DialogRx.selectInstalledApp(
            context,
            DialogRx.InstalledAppsRequest(includeAll, true)
        )
}
