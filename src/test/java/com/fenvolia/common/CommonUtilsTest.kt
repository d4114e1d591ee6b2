/*
 * Covers the shared Kotlin helpers: Rx wrappers around permission requests, Play services tasks
 * and media playback, a cursor-to-map reader, receiver and pending-intent helpers,
 * preference-screen padding, and string, URI, CSV and bitmap extensions. Each test drives its
 * helper against Robolectric shadows and calls idle() wherever a dialog, broadcast or activity
 * result is delivered on the main looper. RowsProvider serves a fixed cursor with mixed column
 * types. SettingsActivity is a bare PreferenceActivity whose screens the padding helper edits.
 */
package com.fenvolia.common

import android.Manifest
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.preference.Preference
import android.preference.PreferenceActivity
import android.preference.PreferenceScreen
import com.fenvolia.common.tasker.ActionFireResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CommonUtilsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Runs everything queued on the main looper; dialogs, broadcasts and results only arrive after
     * this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The query ignores its arguments and always returns the same two rows. The columns hold a
     * long beyond Int range (1 shl 40), a null, a float, a one-byte blob and a string, so the
     * reader has to keep each type. The write methods do nothing.
     */
    class RowsProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("n", "none", "f", "blob", "s")).apply {
                addRow(arrayOf(1L shl 40, null, 1.5f, byteArrayOf(7), "a"))
                addRow(arrayOf(2, null, 2.5f, byteArrayOf(8), "b"))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    class SettingsActivity : PreferenceActivity()

    @Test
    fun permissionRequestsAskAfterTheRationaleAndReportTheGrant() {
        /**
         * A null activity produces an error with the message "No activity" instead of throwing.
         */
        assertEquals("No activity", (null as android.app.Activity?).requestActivityRecognitionRx("count steps").test().errors()[0].message)
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        shadowOf(app).grantPermissions("android.permission.ACTIVITY_RECOGNITION", "com.google.android.gms.permission.ACTIVITY_RECOGNITION")
        /**
         * With both activity-recognition names granted, the request emits a single true.
         */
        assertEquals(listOf(true), activity.requestActivityRecognitionRx("count steps").test().values())

        /**
         * The order is fine, coarse, background; the result array given below follows the same
         * order.
         */
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION), app.getLocationPermissions().toList())
        val observer = activity.requestBackgroundLocationRx("geofences", "We need your location").test()
        idle()
        /**
         * The background request first shows a rationale dialog. Only the positive button leads on
         * to the system permission request.
         */
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        assertEquals(app.getLocationPermissions().toList(), request.getStringArrayExtra(names)!!.toList())
        /**
         * Results 0, 0, -1 mean fine and coarse are granted and background is denied (-1 is
         * PERMISSION_DENIED). The observer therefore gets a single false.
         */
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, Intent().putExtra(names, app.getLocationPermissions())
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(0, 0, -1)))
        idle()
        assertEquals(listOf(false), observer.values())
    }

    @Test
    fun taskCompletionIsAnActionFireResult() {
        // A task that has already failed errors at once with its ApiException. A pending task
        // emits nothing until it completes, and then gives either a success result or the same
        // error.
        val done = Task<String>().apply { setException(ApiException("denied")) }
        done.fireActionAsync.test().assertError(ApiException::class.java)
        val pending = Task<String>()
        val observer = pending.fireActionAsync.test()
        observer.assertNoValues()
        pending.setResult("ok")
        assertTrue(observer.values()[0].isSuccess)
        val failing = Task<String>()
        val failed = failing.fireActionAsync.test()
        failing.setException(ApiException("denied"))
        failed.assertError(ApiException::class.java)
    }

    @Test
    fun mediaPlayerCompletionAndDisposables() {
        // A player with no source completes immediately.
        MediaPlayer().waitForCompletion.test().assertComplete()
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip"), ShadowMediaPlayer.MediaInfo(100, 0))
        val player = MediaPlayer().apply { setDataSource("clip"); prepare(); start() }
        val completion = player.waitForCompletion.test()
        completion.assertNotComplete()
        // The clip is registered as 100 ms long, so advancing the looper by 200 ms plays it to the
        // end and completes the stream.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        completion.assertComplete()

        // addIfNotNull skips null and returns the composite, so calls can be chained, and only the
        // empty disposable is added.
        val disposables = CompositeDisposable().addIfNotNull(null).addIfNotNull(Disposables.empty())
        assertEquals(1, disposables.size())
    }

    @Test
    fun queryToMapListReadsTypedColumnsUpToTheLimit() {
        Robolectric.setupContentProvider(RowsProvider::class.java, "rows")
        // limitRows = 1 stops after the first row. The values come back as long, null, float and
        // string, and the blob as a byte array.
        val rows = app.queryToMapList(Uri.parse("content://rows/all"), limitRows = 1)
        assertEquals(1, rows.size)
        assertEquals(listOf(1L shl 40, null, 1.5f, "a"), listOf(rows[0]["n"], rows[0]["none"], rows[0]["f"], rows[0]["s"]))
        assertArrayEquals(byteArrayOf(7), rows[0]["blob"] as ByteArray)
    }

    @Test
    fun receiversBrowsersAndPendingIntentFlags() {
        var received: String? = null
        // The receiver is registered with a null third argument; delivery still needs the idle()
        // below.
        app.registerReceiverCompat(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received = intent.action }
        }, IntentFilter("test.PING"), null)
        app.sendBroadcast(Intent("test.PING"))
        idle()
        assertEquals("test.PING", received)

        // Nothing resolves a web view intent yet, so null is returned. Once a resolve info is
        // added, its component is returned.
        assertNull(app.getBrowserComponent())
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://browser-check.example")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.browser"; name = "org.browser.Main" } })
        assertEquals(ComponentName("org.browser", "org.browser.Main"), app.getBrowserComponent())

        // An intent with only an action gets FLAG_IMMUTABLE added to the given flags, so 1 becomes
        // FLAG_IMMUTABLE or 1. The explicit intent below gets FLAG_MUTABLE instead.
        assertEquals(PendingIntent.FLAG_IMMUTABLE or 1, addPendingIntentFlags(1, Intent("x")))
        assertEquals(PendingIntent.FLAG_MUTABLE, addPendingIntentFlags(0, Intent(app, App::class.java)))
    }

    @Test
    fun fitsSystemWindowsAddsSpacersToEveryScreen() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val root = activity.preferenceManager.createPreferenceScreen(activity)
        val nested = activity.preferenceManager.createPreferenceScreen(activity)
        root.addPreference(Preference(activity).apply { key = "a" })
        root.addPreference(nested)
        activity.preferenceScreen = root
        // The list holds the root's two children but not the root itself. The nested screen has no
        // children yet.
        assertEquals(listOf<Preference>(root.getPreference(0), nested), getPreferenceTree(root)!!.getAllDescendants())

        activity.applyFitsSystemWindowsToActivity()

        // The root grows from 2 to 4 preferences and the nested screen from 0 to 2, so each screen
        // gains two spacer entries. The nested screen's first spacer has a four-space title.
        assertEquals(4, root.preferenceCount)
        assertEquals(2, nested.preferenceCount)
        assertEquals("    ", nested.getPreference(0).title)
    }

    @Test
    fun textUriCsvByteAndBitmapHelpers() {
        // Text must survive the round trip through bytes, including the non-ASCII character.
        assertEquals("äb", "äb".stringToBytes().bytesToText())
        assertNull(parseUri(null))
        assertEquals("x", parseUri("content://x/y")!!.authority)
        // With trimming on, the spaces are dropped, but the trailing separator still yields an
        // empty last item.
        assertEquals(arrayListOf("a", "b", ""), "a, b,".csvToArrayList(",", true))
        assertEquals("1;2", listOf(1, 2).joinWithSeparator(";"))
        assertEquals("Access Fine Location", "ACCESS_FINE_LOCATION".titleCase)
        assertEquals("b=c", "a=b=c".substringAfter("="))
        // With the flag set, the rest of the word is lowercased, so "hELLO" becomes "Hello".
        assertEquals("Hello", "hELLO".capitalizeWithLocale(java.util.Locale.ROOT, true))
        assertEquals("Some Camel Case", "someCamelCase".toReadableWords())
        assertEquals("Foo Bar Baz", "foo_bar baz".capitalizeWords())
        assertEquals("ac", "abc".removeSubstringSafe("b"))
        assertEquals("abc", "abc".removeSubstringSafe(null))
        val png = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).bitmapToPngBytes()!!
        // A PNG starts with a signature whose bytes 1 to 3 read "PNG".
        assertEquals("PNG", String(png, 1, 3))
        // True because the first string appears among the others.
        assertTrue(containsAny("mounted", "x", "mounted"))
    }
}
