/*
 * Installed-app browser that labels each selected app by its package name.
 */
package com.fenvolia.common.activity

import android.preference.EditTextPreference

import com.fenvolia.common.AppInfo
import com.fenvolia.common.tasker.PreferenceActivitySingle

class BrowseForAppPackage(
    context: PreferenceActivitySingle,
    requestCode: Int,
    filesPref: EditTextPreference,
    includeAll: Boolean,
) : BrowseForApp(context, requestCode, filesPref, includeAll) {
    /**
     * Package name here, where BrowseForAppName uses name instead.
     */
    override fun toLabel(item: AppInfo) = item.packageName
}
