/*
 * Checks the settings model against Robolectric's in-memory Settings provider. Values written
 * through the framework API must come back from SettingType.getAll. A SettingWithType must
 * round-trip through setInSystem and valueFromSystem. SettingsWithType.getDifferences must report
 * only the settings whose value changed between two lists.
 */
package com.fenvolia.common

import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun getAllReadsEachTableAndLeavesOutUnsetSettings() {
        Settings.Global.putString(app.contentResolver, Settings.Global.AIRPLANE_MODE_ON, "1")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "abc")
        Settings.System.putString(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, "80")

        val global = SettingType.Global.getAll(app)
        assertTrue(global.contains(SettingWithType(SettingType.Global, Setting(Settings.Global.AIRPLANE_MODE_ON, "1"))))
        // Unset settings are left out of getAll, so every returned entry carries a non-null value.
        assertTrue(global.all { it.setting.value != null })
        assertTrue(SettingType.Secure.getAll(app).any { it.setting == Setting(Settings.Secure.ANDROID_ID, "abc") })
        assertTrue(SettingType.System.getAll(app).any { it.setting == Setting(Settings.System.SCREEN_BRIGHTNESS, "80") })
    }

    @Test
    fun settingWithTypeWritesToAndReadsFromTheSystem() {
        val setting = SettingWithType(SettingType.System, Setting("my_setting", "on"))
        // Before any write, the system value of a name that was never set reads as an empty
        // string, not null.
        assertEquals("", setting.valueFromSystem)
        setting.setInSystem()
        assertEquals("on", Settings.System.getString(app.contentResolver, "my_setting"))
        assertEquals("on", setting.valueFromSystem)
        // Writing a setting whose value is null stores something that reads back as an empty
        // string, as the next assertion expects.
        SettingWithType(SettingType.System, Setting("my_setting", null)).setInSystem()
        assertEquals("", Settings.System.getString(app.contentResolver, "my_setting"))
    }

    @Test
    fun differencesAreChangedValuesOfSettingsInBothLists() {
        fun s(type: SettingType, name: String, value: String) = SettingWithType(type, Setting(name, value))
        // Settings are matched by type and name together: Secure "a" is a separate entry from
        // Global "a", "gone" exists only in old and "added" only in new.
        val old = SettingsWithType(listOf(s(SettingType.Global, "a", "1"), s(SettingType.Global, "b", "1"), s(SettingType.Secure, "a", "1"), s(SettingType.Global, "gone", "1")))
        val new = SettingsWithType(listOf(s(SettingType.Global, "a", "2"), s(SettingType.Global, "b", "1"), s(SettingType.Secure, "a", "1"), s(SettingType.Global, "added", "1")))

        val differences = new.getDifferences(old)

        // Only Global a changes (1 -> 2), while b and Secure a keep their values and the one-sided
        // entries are ignored. That gives exactly one change, with the old setting first.
        assertEquals(listOf(SettingWithChange(s(SettingType.Global, "a", "1"), s(SettingType.Global, "a", "2"))), differences)
        // The id joins type and name of the old setting and then of the new one, giving
        // Global:a:Global:a.
        assertEquals("Global:a:Global:a", differences[0].id)
        assertEquals("Global - a: 1 -> 2", differences[0].toString())
    }
}
