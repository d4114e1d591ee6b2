/*
 * Installed-app browser that labels each selected app by its name.
 */
package com.fenvolia.common.activity

import android.preference.EditTextPreference

import com.fenvolia.common.AppInfo
import com.fenvolia.common.tasker.PreferenceActivitySingle

class BrowseForAppName(
    context: PreferenceActivitySingle,
    requestCode: Int,
    filesPref: EditTextPreference,
    includeAll: Boolean,
) : BrowseForApp(context, requestCode, filesPref, includeAll) {
    /**
     * Name here, where BrowseForAppPackage uses packageName instead.
     */
    override fun toLabel(item: AppInfo) = item.name
}
