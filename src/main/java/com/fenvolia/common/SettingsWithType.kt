/*
 * A list of typed settings that can be compared against an earlier list to report which values
 * changed.
 */
package com.fenvolia.common

import androidx.annotation.Keep

@Keep
class SettingsWithType : ArrayList<SettingWithType>{
    constructor():super()
    constructor(c: Collection<SettingWithType>):super(c)

    /**
     * Each entry is matched with the first entry in old that has the same name and type, and a
     * change is recorded only when their values differ. Entries without a match, or whose match is
     * missing here, produce nothing. Example: here {A:x=2}, old {A:x=1} gives one change from 1 to
     * 2.
     */
    fun getDifferences(old: SettingsWithType): List<SettingWithChange> {
        val settingsWithDifferences = mutableListOf<SettingWithChange>()
        forEach { settingWithType ->
            settingWithType.setting.apply {
                val oldSetting =
                    old.find { it.setting.name == name && it.type == settingWithType.type }
                val settingWithChange = oldSetting?.let {
                    if (it.setting.value != value) {
                        SettingWithChange(it, settingWithType)
                    } else {
                        null
                    }
                }
                settingWithChange?.let {
                    settingsWithDifferences.add(it)
                }
            }
        }
        return settingsWithDifferences
    }
}
