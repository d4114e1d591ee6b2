/*
 * Checks the property delegates that keep typed values in the default shared preferences, the
 * one-shot OncePreference, and key building in PrefKeys. The delegates are fields of the test
 * object, so every read and write goes straight to the default preferences file. The customSetter
 * and customGetter hooks observe or change values on the way in or out. ObjectPrefDelegate stores
 * Point as JSON text.
 */
package com.fenvolia.common

import android.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    data class Point(val x: Int, val y: Int)

    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
    private val setterCalls = ArrayList<Boolean>()

    /**
     * The setter hook records each value written; the first test writes once, so it sees exactly
     * [true].
     */
    private var enabled by BooleanPrefDelegate(prefName = "enabled", customSetter = { setterCalls.add(it) })
    private var count by IntPrefDelegate(defaultValue = 5, prefName = "count")
    /**
     * The value is stored raw and the getter hook doubles it: 21 is stored and 42 is read back.
     */
    private var stamp by LongPrefDelegate(prefName = "stamp", customGetter = { it * 2 })
    private var ratio by FloatPrefDelegate(1.5f, "", "ratio")
    /**
     * The setter hook trims before storing, so "  Ann " reads back as "Ann".
     */
    private var name by StringPrefDelegate(defaultValue = "none", prefName = "name", customSetter = { it?.trim() })
    private var point by ObjectPrefDelegate(Point::class.java, Point(0, 0), false, "", "point")

    @Test
    fun typedDelegatesReadDefaultsAndStoreInSharedPreferences() {
        assertFalse(enabled)
        assertEquals(5, count)
        assertEquals(1.5f, ratio)
        assertEquals("none", name)
        assertEquals(Point(0, 0), point)

        enabled = true
        count = 7
        stamp = 21
        ratio = 2f
        name = "  Ann "
        point = Point(3, 4)

        assertEquals(listOf(true), setterCalls)
        assertTrue(prefs.getBoolean("enabled", false))
        assertEquals(7, prefs.getInt("count", 0))
        assertEquals(21L, prefs.getLong("stamp", 0))
        assertEquals(42L, stamp)
        assertEquals(2f, prefs.getFloat("ratio", 0f))
        assertEquals("Ann", name)
        assertEquals("""{"x":3,"y":4}""", prefs.getString("point", null))
        assertEquals(Point(3, 4), point)
    }

    @Test
    fun emptyStringAndNullObjectReadAsDefaults() {
        // An empty string reads back as the default "none".
        name = ""
        assertEquals("none", name)
        // Writing null removes the key, and reading then falls back to Point(0, 0).
        point = null
        assertNull(prefs.getString("point", null))
        assertEquals(Point(0, 0), point)
    }

    @Test
    fun oncePreferenceIsTrueOnlyOnTheFirstReadEver() {
        // The first read returns true and stores true under "intro". Every later read, even
        // through a new delegate with the same key, returns false.
        val first by OncePreference("", "intro")
        assertTrue(first)
        assertFalse(first)
        val again by OncePreference("", "intro")
        assertFalse(again)
        assertTrue(prefs.getBoolean("intro", false))
    }

    @Test
    fun prefKeysUseThePrefNameElseNameAndSuffix() {
        // Without an explicit name, the key is the name plus the suffix; an explicit pref name
        // replaces both.
        assertEquals("count2", PrefKeys.buildKey("count", "2", null))
        assertEquals("explicit", PrefKeys.buildKey("count", "2", "explicit"))
    }
}
