/*
 * Top-level Kotlin helpers that wrap Android platform calls for the rest of the app: text and byte
 * conversion, SDK-level branches, Rx wrappers for permission prompts and async completions,
 * adjustments to preference screens, and content-provider reads into lists of maps. Permission
 * state is shared through one boolean preference per permission: setPreferenceFlag marks a
 * permission as asked, and isPermissionPermanentlyDenied reads that mark, so the flag has to be
 * written when the user is first prompted. The preference-screen helpers find a screen's list view
 * by reflection or through its dialog, then either set fitsSystemWindows on its parent or pad the
 * screen with spacer preferences that are later recognised by their exact title and summary.
 */
package com.fenvolia.common

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.SingleSubject
import com.fenvolia.common.tasker.ActionFireResult
import com.fenvolia.common8.SdkLevel
import com.fenvolia.log.ActivityLogTabs
import com.fenvolia.reactive.rx.startactivityforresult.RxStartActivityForResult
import com.fenvolia.reactive.rx.startactivityforresult.StartActivityForResultArgs
import com.fenvolia.reactive.rx.startactivityforresult.StartableIntent
import com.fenvolia.reactive.rx.util.DialogRx

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.preference.Preference
import android.preference.PreferenceActivity
import android.preference.PreferenceGroup
import android.preference.PreferenceScreen
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.FrameLayout
import android.widget.ListView

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.concurrent.CancellationException

fun String.stringToBytes() = Util.getBytes(this)
fun ByteArray.bytesToText() = Util.bytesToString(this)
/**
 * Returns null both for null input and for any exception thrown by Uri.parse; parseUriOrNull below
 * only guards against null.
 */
fun parseUri(uriText: String?): Uri? {
    val uriTextInternal = uriText ?: return null
    return runCatching { Uri.parse(uriTextInternal) }.getOrNull()
}

fun String.removeAll(string: String) = this.replace(string, "")
/**
 * Falls back to "Unknown App" when there is no context; otherwise it asks Util.getAppLabel for the
 * context's own package.
 */
fun getAppName(context: Context?) = context?.let { Util.getAppLabel(it, it.packageName, null) } ?: "Unknown App"

/**
 * The result is in milliseconds and is positive when this date is later than other.
 */
fun Date.dateDifference(other: Date) =
    this.time - other.time
fun currentTimeMillis() = Date().time

fun checkBoolString(b: String?) = Util.checkBooleanString(b)
fun showMessage(message: String?) = Util.showToast(App.getInstance(), message)

fun parseUriOrNull(uriString: String?): Uri? {
    return uriString?.let { Uri.parse(it) }
}
fun ByteArray.bytesToInputStream() = ByteArrayInputStream(this)

/**
 * The themed overload is used on Lollipop and newer; the !! throws if the resources return null.
 */
fun getDrawableCompat(id: Int, theme: Resources.Theme? = null) = App.getInstance().resources.run {
    if (SdkLevel.isAtLeast(Build.VERSION_CODES.LOLLIPOP))
        getDrawable(id, theme)!!
    else
        getDrawable(id)!!
}
/**
 * The whole image is buffered in memory. The boolean returned by compress is not checked, so the
 * result is whatever bytes reached the stream.
 */
fun Bitmap.compressBitmap(
    compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,
    quality: Int = 100
): ByteArray? {
    val stream = ByteArrayOutputStream()
    compress(compressFormat, quality, stream)
    return stream.toByteArray()
}
fun Bitmap.bitmapToPngBytes() = this.compressBitmap()
/**
 * Below Android 12 the flags come back unchanged. From 12 on, an intent with no explicit component
 * gets FLAG_IMMUTABLE and one with a component gets FLAG_MUTABLE; for example, flags 0 with an
 * implicit intent yields FLAG_IMMUTABLE.
 */
fun addPendingIntentFlags(flags: Int, intent: Intent): Int {
    if (SdkLevel.isBelow(Build.VERSION_CODES.S)) return flags
    else return flags or (if (intent.hasNoComponent()) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_MUTABLE)
}
fun Intent.hasNoComponent() = this.component == null
fun getAppContentResolver() = getAppContext().contentResolver
fun getAppContext() : Context = App.context

fun getStringResource(id: Int) = App.getInstance().getString(id)

/**
 * The default request code is a random value from 0 to 254, because nextInt's bound is exclusive;
 * the transformer is passed through unchanged in the args.
 */
fun Intent.startActivityForResultRx(
    requestCode: Int = Random().nextInt(255), transformer: (Any?) -> Any?
) =
    RxStartActivityForResult.start(
        StartActivityForResultArgs(
            requestCode,
            StartableIntent(this), transformer
        )
    )

/**
 * The component is set only when cls is non-null, and it is resolved against the app's own
 * package.
 */
fun createIntentForClass(prototype: Any?, cls: Class<*>?) =
    Util.createIntent(prototype).also { intent ->
        cls?.let {
            intent.component = ComponentName(App.getInstance(), it)
        }
    }


/**
 * With a subDir the path is cacheDir/subDir/name; no directory is created here.
 */
fun Context.getCacheFile(name: String, subDir: String? = null) =
    if (subDir != null) File("$cacheDir/$subDir", name) else File(cacheDir, name)

/**
 * The audio is handed over as a base64 data URI typed as mp3. prepare runs synchronously and
 * blocks the calling thread, and start must follow it because playback needs a prepared player.
 */
fun MediaPlayer.playBase64Audio(base64EncodedString: String) {
    setDataSource("data:audio/mp3;base64,$base64EncodedString")
    prepare() // might take long! (for buffering, etc)
    start()
}

/**
 * Every Throwable but a cancellation is caught; the result is the handler's value, or null when
 * there is no handler.
 */
suspend inline fun <T> runSuspendCatching(
    noinline handler: ((Throwable) -> T)? = null,
    crossinline block: suspend () -> T
): T? = try {
    block()
} catch (e: CancellationException) {
    // Rethrowing cancellation keeps coroutine cancellation working, since kotlinx's
    // CancellationException is an alias of this JVM class.
    throw e
} catch (e: Throwable) {
    handler?.invoke(e)
}

/**
 * Unlike runSuspendCatching, cancellation is caught here like any other Throwable.
 */
inline fun <T> runCatchingWithHandler(
    noinline handler: ((Throwable) -> T)? = null,
    crossinline block: () -> T
): T? = try {
    block()
} catch (e: Throwable) {
    handler?.invoke(e)
}

/**
 * Works like also, but with an explicit parameter instead of it; the receiver itself is returned.
 */
inline fun <T> T.applyAndReturn(block: (T) -> Unit): T {
    block(this)
    return this
}

/**
 * Below Android 14 the two-argument call is used; from 14 on the special-use foreground service
 * type is always passed.
 */
fun Service.startForegroundCompat(
    id: Int,
    notification: Notification,
    foregroundServiceType: Int? = null
) {
    if (SdkLevel.isBelow(Build.VERSION_CODES.UPSIDE_DOWN_CAKE))
        startForeground(id, notification)
    else
        startForeground(
            id,
            notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
        )
}

/**
 * Delegates with the default type, so the same SDK branch applies.
 */
fun Service.startForegroundService(
    id: Int,
    notification: Notification,
) {
    startForegroundCompat(id, notification)
}

/**
 * Before Android 11 all-files access counts as granted; from 11 on the system's
 * external-storage-manager state decides.
 */
val hasAllFilesAccess: Boolean
    get() = if (SdkLevel.isBelow(Build.VERSION_CODES.R))
       true
    else
        Environment.isExternalStorageManager()


/**
 * Queries activities that handle an https VIEW intent with MATCH_DEFAULT_ONLY and takes the first
 * match in list order, or returns null when none match.
 */
fun Context.getBrowserComponent(): ComponentName? {
    val pm = packageManager
    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://browser-check.example"))
    val list = pm.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY)
    if (list.isEmpty()) return null
    list[0].activityInfo
        .run {
            return ComponentName(packageName, name)
        }
}

fun List<Any?>.joinWithSeparator(
    separator: String = ",",
    toStringFunc: (Any?) -> String = { it.toString() },
) = Util.getCsvFromArrayListObject(this, separator) { toStringFunc(it) }

fun String?.csvToArrayList(separator: String = ",", flag: Boolean = false): ArrayList<String> =
    Util.getArrayListFromCsv(this, separator, flag)

/**
 * Permanent denial is inferred from three checks: not granted, already asked (the stored flag),
 * and the system no longer offering a rationale. For example, after one plain denial shouldShow is
 * true and the result is false; after "don't ask again" shouldShow is false, so true != false
 * gives true.
 */
fun Activity.isPermissionPermanentlyDenied(permission: String): Boolean {
    if (SdkLevel.isBelow(Build.VERSION_CODES.M)) return false

    // Check if the permission is currently granted
    if (Util.hasPermissions(this, permission)) return false

    // The delegate reads the asked-before flag, which defaults to false, so a permission never
    // marked through setPreferenceFlag always reports false.
    val wasUserAskedPermission by createPreference(permission)
    if (!wasUserAskedPermission) {
        return false
    } else {
        val shouldShow = shouldShowRequestPermissionRationale(permission)
        return wasUserAskedPermission != shouldShow
    }
}

private const val preffileName = "peramsmds"
/**
 * Keys take the form prefix:permission, so each permission has its own flag.
 */
private fun buildPreferenceKey(permission: String) = "$preffileName:$permission"
private fun createPreference(permission: String) = BooleanPrefDelegate(
    prefName = buildPreferenceKey(permission),
    defaultValue = false,
)

/**
 * Marks each given permission as asked, in argument order.
 */
fun setPreferenceFlags(vararg keys: String) {
    keys.forEach { key ->
        setPreferenceFlag(key)
    }
}

fun setPreferenceFlag(key: String) {
    var pref by createPreference(key)
    pref = true
}

/**
 * Only the first occurrence counts: "a=b=c" with "=" gives "b=c". A missing delimiter returns the
 * whole string, and null returns "".
 */
fun String?.substringAfter(str: String): String {
    var value = this ?: return ""
    return if (!value.contains(str)) value else value.substring(value.indexOf(str) + str.length)
}

/**
 * A null argument returns the receiver unchanged.
 */
fun String.removeSubstringSafe(string: String?): String { return replace(string ?: return this, "") ?: this }

/**
 * Only the first character is uppercased with the given locale; for example, "hELLO" with
 * lowercaseRest true becomes "Hello", and with false it becomes "HELLO".
 */
fun String.capitalizeWithLocale(locale: Locale, lowercaseRest: Boolean): String {
    if (isEmpty()) return this
    val first = substring(0, 1).uppercase(locale)
    var rest = substring(1)
    if (lowercaseRest) {
        rest = rest.lowercase(locale)
    }
    return first + rest
}

fun String.capitalizeFirst() = capitalizeWithLocale(Locale.getDefault(), false)

// Splits "someCamelCase" or "some_name" into words at lower-to-upper case boundaries
fun String.splitIntoWords(): Array<String> =
    replace("_", " ").capitalizeFirst().split(Regex("(?<=[a-z])(?=[A-Z])")).toTypedArray()

/**
 * "someCamelCase" becomes "SomeCamelCase", is split into Some, Camel and Case, and is joined as
 * "Some Camel Case"; "some_name" becomes "Some name" because no case boundary exists.
 */
fun String.toReadableWords() = splitIntoWords().joinToString(" ")

/**
 * Splits on underscores and spaces and capitalizes each piece, so "foo_bar baz" becomes "Foo Bar
 * Baz".
 */
fun String.capitalizeWords() =
    split(Regex("[_ ]")).joinToString(" ") { it.capitalize(Locale.getDefault()) }

/**
 * Recurses through every child of a group; null children are dropped, and a non-group preference
 * becomes a leaf.
 */
fun getPreferenceTree(preference: Preference?): PreferenceTree? {
    if (preference == null) return null; if (preference !is PreferenceGroup) return PreferenceTree(
        preference
    ); return PreferenceTree(
    preference,
    (0 until preference.preferenceCount).mapNotNull { getPreferenceTree(preference.getPreference(it)) }
)
}

/**
 * A plus sign decodes to a space; a malformed percent escape throws IllegalArgumentException.
 */
@Throws(UnsupportedEncodingException::class)
fun String.urlDecode(): String = URLDecoder.decode(this, "UTF-8")


fun runWithPreference(controlPref: String, func: () -> Unit) {
    Util.runWithControlPref(
        App.getInstance(),
        controlPref,
    ) { func() }
}

/**
 * Compares with ==, so equals decides; with no other values the result is false.
 */
fun containsAny(value: Any?, vararg other: Any?) = other.any { value == it }

/**
 * The span covers the whole text, from 0 to length, with flags 0.
 */
fun String.colorizeText(color: Int) =
    SpannableString(this).apply { setSpan(ForegroundColorSpan(color), 0, length, 0) }

// Blank preference used as padding at the end of a screen
private fun createSpacerPreference(order: Int? = null) = Preference(getAppContext()).apply {
    // These exact title and summary values are what getSpacerPreferences matches, so any change
    // here must also be made there.
    this.title = "    "
    this.summary = "\n\n\n"
    // An order is set only when one is given; otherwise the preference keeps its default.
    order?.let {
        this.order = order
    }
}

/**
 * Reflection on the screen's list field is tried first, then the list inside the screen's dialog.
 */
fun PreferenceScreen.getListView(): ListView? {
    return findListViewByReflection(this) ?: findListViewInDialog(this)
}

private fun findListViewByReflection(preferenceScreen: PreferenceScreen): ListView? {
    // Returns null when no declared field has this name or when the field holds null.
    val mField = PreferenceScreen::class.java.getAllDeclaredFields().find {
        it.name == "mListView"
    } ?: return null
    val field = mField.apply {
        // Lifts access checks so that the private field can be read.
        isAccessible = true
    }
    val mListView = field[preferenceScreen] as ListView? ?: return null
    logMessage("Via Field for ${preferenceScreen.title}: $mListView")
    return mListView
}

/**
 * Every lookup is logged under category E with the tag "SettingsList".
 */
private fun logMessage(message: String) {
    ActivityLogTabs.log(App.getInstance(), message, true, LogCategory.E, "SettingsList")
}

private fun findListViewInDialog(preferenceScreen: PreferenceScreen): ListView? {
    // Returns null when the screen has no dialog or the dialog has no view with the list id.
    val dialog = preferenceScreen.dialog ?: return null
    val listView: ListView? = dialog.findViewById(android.R.id.list)
    listView?.let {
        logMessage("Via Dialog for ${preferenceScreen.title}: $it")
        return it
    }
    return null
}

/**
 * Returns the list view's parent only when that parent is a FrameLayout.
 */
fun PreferenceScreen.getRootFrameLayout(): FrameLayout? {
    val listView = getListView() ?: return null
    val rootFrameLayout = listView.parent ?: return null
    val rootFrameLayoutInternal = rootFrameLayout as? FrameLayout ?: return null
    return rootFrameLayoutInternal
}

/**
 * The group itself is handled first, then each PreferenceScreen descendant; applyFitsSystemWindows
 * ignores anything that is not a screen.
 */
fun PreferenceGroup.applyFitsSystemWindowsRecursive() {
    applyFitsSystemWindows(true)
    getPreferenceTree(this)?.getAllDescendants()?.filterIsInstance<PreferenceScreen>()
        ?.forEach {
            it.applyFitsSystemWindows(true)
        }
}

/**
 * When a root frame exists, it gets fitsSystemWindows and any earlier spacers are removed.
 * Otherwise two spacers are added, one at order 0 and one at the default order, and each such call
 * adds two more.
 */
fun Preference.applyFitsSystemWindows(includeSpacers: Boolean) {
    if (this !is PreferenceScreen) return
    val root = getRootFrameLayout()
    if (root != null) {
        logMessage("Root: $root")
        root.fitsSystemWindows = true
        getSpacerPreferences(this)?.forEach {
            this.removePreference(it)
        }
    } else if (includeSpacers) {
        this.addPreference(createSpacerPreference(0))
        this.addPreference(createSpacerPreference())
    }
    // This lookup only feeds the log line; the write below goes through ReflectiveFieldDelegate.
    val fitsSystemWindowsField =
        PreferenceScreen::class.java.getAllDeclaredFields().find {
            it.name == "mDialogFitsSystemWindows"
        }
    fitsSystemWindowsField?.let {
        logMessage("${fitsSystemWindowsField.name} exists for ${this.title}")
    }
    // Assigning to this delegated variable targets the field named mDialogFitsSystemWindows on
    // this screen.
    var fieldFitsSystemWindows by ReflectiveFieldDelegate(
        this,
        "mDialogFitsSystemWindows"
    )
    fieldFitsSystemWindows = true
}

private fun getSpacerPreferences(group: PreferenceGroup) =
    getPreferenceList(group)?.filter {
        it.title == "    " && it.summary == "\n\n\n"
    }

/**
 * Walks indices 0 to preferenceCount − 1 and skips null entries.
 */
private fun getPreferenceList(group: PreferenceGroup?): List<Preference>? {
    group ?: return null
    return (0 until group.preferenceCount).mapNotNull { group.getPreference(it) }
}

/**
 * Nothing happens when the activity has no preference screen.
 */
fun PreferenceActivity.applyFitsSystemWindowsToActivity() =
    (preferenceScreen as? PreferenceGroup?)?.applyFitsSystemWindowsRecursive()

/**
 * Below Android O the receiver is registered without a handler. From O on it is registered
 * exported, with no broadcast permission, and callbacks go to the given handler.
 */
fun Context.registerReceiverCompat(
    broadcastReceiver: BroadcastReceiver?,
    intentFilter: IntentFilter,
    handler: Handler?,
): Intent? =
    if (SdkLevel.isBelow(Build.VERSION_CODES.O))
        registerReceiver(broadcastReceiver, intentFilter)
    else
        registerReceiver(broadcastReceiver, intentFilter, null, handler, Context.RECEIVER_EXPORTED)

/**
 * A null activity yields an error Single. If the permission is already held, the result is true
 * with no dialog. Otherwise the explanation dialog is shown, and the permission request runs after
 * the dialog emits, whatever value it emits; dialog errors pass through.
 */
fun Activity?.requestActivityRecognitionRx(
    reasons: String,
    fullSentence: String = "${getAppName(this@requestActivityRecognitionRx)} checks your physical activity to enable certain features like the ability to $reasons, even when the app is closed or not in use so that it can automate whatever you need.\n\n${
        getAppName(this@requestActivityRecognitionRx)
    } will never get your phsyical activity data unless you explicitly set it up to do so in your profiles/tasks."
) =
    when (val activity = this@requestActivityRecognitionRx) {
        null -> Single.error<Boolean>(RuntimeException("No activity"))
        else -> {
            if (activity.hasActivityRecognitionPermission) {
                Single.just(true)
            } else {
                DialogRx.showSimpleDialog(
                    activity,
                    "Activity Recognition Permission",
                    fullSentence
                ).flatMap {
                    requestActivityRecognitionPermission(activity)
                }
            }
        }
    }

private fun requestActivityRecognitionPermission(activity: Activity) =
    Util.requestPermissions(activity, *activityRecognitionPermissions)

/**
 * Mirrors the activity-recognition flow but checks and requests the location set, which includes
 * background location on Q and newer.
 */
fun Activity?.requestBackgroundLocationRx(
    reasons: String,
    fullSentence: String
) =
    when (val activity = this@requestBackgroundLocationRx) {
        null -> Single.error<Boolean>(RuntimeException("No activity"))
        else -> {
            if (activity.hasLocationPermissions) {
                Single.just(true)
            } else {
                DialogRx.showSimpleDialog(
                    activity,
                    "Background Location Permission",
                    fullSentence
                ).flatMap {
                    requestLocationPermissions(activity)
                }
            }
        }
    }

private fun requestLocationPermissions(activity: Activity) =
    Util.requestPermissions(activity, *activity.getLocationPermissions())

val Context.hasActivityRecognitionPermission
    get() =
        Util.hasPermissions(
            this@hasActivityRecognitionPermission,
            *activityRecognitionPermissions
        )

/**
 * On Q and newer both the platform and the Play services activity-recognition permissions are
 * required; below Q the array is empty.
 */
private val activityRecognitionPermissions
    get() = if (SdkLevel.isAtLeast(Build.VERSION_CODES.Q))
        arrayOf("android.permission.ACTIVITY_RECOGNITION",
            "com.google.android.gms.permission.ACTIVITY_RECOGNITION")
    else arrayOf<String>()

val Context.hasLocationPermissions
    get() =
        Util.hasPermissions(
            this@hasLocationPermissions,
            *getLocationPermissions()
        )

/**
 * Completes at once when nothing is playing. Otherwise a new subject completes from the completion
 * listener, which replaces any listener already set on the player.
 */
val MediaPlayer.waitForCompletion: Completable
    get() =
        when {
            !isPlaying -> Completable.complete()
            else -> CompletableSubject.create().applyAndReturn { subject ->
                setOnCompletionListener { subject.onComplete() }
            }
        }

/**
 * An already successful task resolves immediately. Any other task, whether pending or failed,
 * resolves through the complete listener, and any exception thrown by getResult, including
 * cancellation, goes to onError.
 */
val Task<*>.fireActionAsync: Single<ActionFireResult>
    get() {
        return if (isSuccessful())
            Single.just(ActionFireResult())
        else {
            SingleSubject.create<ActionFireResult>().also { subject ->
                addOnCompleteListener { task ->
                    try {
                        task.getResult(ApiException::class.java)
                        subject.onSuccess(ActionFireResult())
                    } catch (e: Exception) {
                        subject.onError(e)
                    }
                }
            }
        }
    }

/**
 * A null disposable is ignored; the receiver is returned for chaining.
 */
fun CompositeDisposable.addIfNotNull(disposable: Disposable?) = this.applyAndReturn<CompositeDisposable> {
    disposable?.let {
        add(it)
    }
}

/**
 * Fine and coarse location are always included; background location is appended on Q and newer.
 */
fun Context.getLocationPermissions(): Array<String> {
    val initial = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )
    return if (SdkLevel.isAtLeast(Build.VERSION_CODES.Q))
        initial.plusElement(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    else
        initial
}

/**
 * A null cursor gives an empty list. Each row becomes a column-name-to-value map in cursor order.
 */
fun Context.queryToMapList(
    uri: Uri,
    selection: String? = null,
    selArgs: Array<String>? = null,
    projection: Array<String>? = null,
    limitRows: Int = Int.MAX_VALUE
): ArrayList<Map<String, Any?>> {
    val resultList = ArrayList<Map<String, Any?>>()
    val cursor =
        contentResolver.query(uri, projection, selection, selArgs, null)
            ?: return resultList

    var i = 0
    try {
        // moveToNext runs before the limit check, and i counts only fully read rows. So with
        // limitRows 2 and one failing row, three rows are returned.
        while (cursor.moveToNext() && i < limitRows) {
            val row = HashMap<String, Any?>()
            try {
                (0 until cursor.columnCount).forEach { columnIdx ->
                    val columnName = cursor.getColumnName(columnIdx)
                    // Integers are read as Long and floats as Float; null columns map to null,
                    // blobs to byte arrays, and any other type to a string.
                    val columnVal: Any? = when (cursor.getType(columnIdx)) {
                        Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(columnIdx)
                        Cursor.FIELD_TYPE_NULL -> null
                        Cursor.FIELD_TYPE_FLOAT -> cursor.getFloat(columnIdx)
                        Cursor.FIELD_TYPE_BLOB -> cursor.getBlob(columnIdx)
                        else -> cursor.getString(columnIdx)
                    }
                    row[columnName] = columnVal
                }
                i++
            } catch (e: Exception) {
                // A row that fails to read is still added with the columns read so far
            }
            resultList.add(row)
        }
    } finally {
        // The cursor is closed even when reading throws.
        cursor.close()
    }

    return resultList
}
