/*
 * Helpers for storage volumes, Storage Access Framework URIs, and moving the documents folder to a
 * save location. Volume lookups go through getStorageVolumes, which lists mounted volumes. Each
 * volume's directory is read through reflection below API 30 and through the public property from
 * API 30. SAF ids of the form volume:path are split into VolumeNameAndPath, which
 * findPersistedPermission matches against a volume name and path. The save-folder suffix is kept
 * in two preferences: resetSaveFileLocation recomputes it by probing numbered sibling folders, and
 * getSavedSuffix reads it back.
 */
package com.fenvolia.common

import android.content.Context
import android.content.UriPermission
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.provider.DocumentsContract
import com.fenvolia.common8.isApiAtLeast
import com.fenvolia.common8.isApiBelow
import java.io.File

/**
 * Evaluated once, when this file's top-level properties are initialized.
 */
val downloadsDirectory: File = getPublicDownloadsDirectory()

fun isSafDocument(uri: Uri): Boolean {
    return DocumentsContract.isDocumentUri(context, uri)
}

fun isExternalStorageUri(uri: Uri): Boolean {
    return "com.android.externalstorage.documents" == uri.authority
}

fun isMediaStoreUri(uri: Uri): Boolean {
    return "com.android.providers.media.documents" == uri.authority
}

fun isTreeUri(uri: Uri): Boolean {
    return if (isApiAtLeast(Build.VERSION_CODES.N))
        DocumentsContract.isTreeUri(uri)
    else {
        // Below API 24 this is a heuristic: the URI text contains "tree" and the authority is
        // external storage.
        uri.toString().contains("tree") && isExternalStorageUri(uri)
    }
}

/**
 * A null or missing source, or a null target, gives false. The target is created before the move.
 */
fun moveContents(documentsFolder: File?, target: File?): Boolean {
    if (documentsFolder == null) return false
    if (!documentsFolder.exists()) return false
    if (target == null) return false
    target.mkdirs()
    return moveRecursively(documentsFolder, target)
}

fun moveToSaveLocation(context: Context): Boolean {
    val documentsFolder = getDocumentsFolder(context)
    val target = getMoveTargetFolder(context)
    return moveContents(documentsFolder, target)
}

/**
 * For a directory, each child moves to the same name under target. Returns false if the directory
 * is empty or unlistable, otherwise true if at least one child moved. map is eager, so every child
 * is tried. E.g. a.txt plus an empty sub/ gives true. The source directories themselves stay in
 * place.
 */
private fun moveRecursively(file: File, target: File?): Boolean {
    if (target == null) return false
    if (!file.exists()) return false
    if (file.isDirectory) {
        return file.listFiles().orEmpty().ifEmpty { return false }
            .map {
                moveRecursively(
                    it,
                    File(target, it.name)
                )
            }.ifEmpty { return false }
            .any { it }
    }
    // the parent folder has to exist (or be created) before the file can be moved into it
    val parentFile = target.parentFile
    // A null parentFile also throws, because both comparisons are then true.
    if (parentFile?.exists() != true && parentFile?.mkdirs() != true) throw RuntimeException("Can't create dir $parentFile")
    if (!file.renameTo(target)) throw RuntimeException("Can't rename $file to $target")
    return true
}

/**
 * Forces a fresh probe; a result of 1 or null is stored as an empty suffix, and the saved flag is
 * then set.
 */
fun resetSaveFileLocation(context: Context) {
    val result = getAvailableSuffix(context, true)
    saveFileLocationSuffix = suffixFor(result)
    saveFileLocationSuffixSaved = true
}

/**
 * Throws MessageException for a null volume; the hidden path field is read by reflection.
 */
private fun getReflectedVolumePath(volume: StorageVolume?): File? {
    volume ?: throw MessageException("reflection instance is null")
    val field = volume.javaClass.findField(
        "mPath",
        null,
        true
    )
    return field.get(volume) as File?
}

/**
 * Only regular files count as content; a directory whose listing fails is treated as empty.
 */
fun isEmptyRecursively(directory: File): Boolean {

    val files = directory.listFiles() ?: return true
    if (files.isEmpty()) return true
    val (directFiles, subdirectories) = files.partition { it.isFile }

    if (directFiles.isNotEmpty()) return false
    if (subdirectories.isEmpty()) return true
    return subdirectories.all {
        isEmptyRecursively(it)
    }
}

fun getSavedSuffix(): String? {
    return saveFileLocationSuffix
}


fun createDirectoryIfMissing(directory: File) {
    if (!directory.exists())
        directory.mkdirs()
}

/**
 * Without force and with a saved value, returns the stored suffix parsed as an int, or null.
 * Otherwise, a base folder holding files gives null. Probing starts at 1, whose suffix is empty
 * and so names the base folder: a missing base returns 1. An existing empty base moves on to
 * base+"2", which returns 2 if absent.
 */
private fun getAvailableSuffix(context: Context, force: Boolean): Int? {
    if (saveFileLocationSuffixSaved && !force) {
        val savedSuffix = saveFileLocationSuffix ?: return null
        return savedSuffix.toIntOrNull()
    } else {
        val directory = getSaveFileLocationFolder(context, false)
        if (!isEmptyRecursively(directory)) return null
        var suffix = 1
        // first suffix whose folder is missing or not empty
        while (true) {
            val suffixFor = suffixFor(suffix)
            val otherFolder = File(directory.absolutePath + suffixFor)
            if (!otherFolder.exists()) return suffix
            if (!isEmptyRecursively(otherFolder)) return suffix
            suffix++
        }
    }
}

/**
 * Both values are backed by preferences, so they persist across runs.
 */
private var saveFileLocationSuffix: String? by StringPrefDelegate(prefName = "saveFileLocationSuffix")
private var saveFileLocationSuffixSaved: Boolean by BooleanPrefDelegate(prefName = "saveFileLocationSuffixSaved")

fun getStorageVolumes(context: Context): Array<StorageVolume> {
    // Below API 24 the result is empty, API 24 to 29 uses storageVolumes, and API 30 and later
    // uses recentStorageVolumes. Only volumes whose state passes containsAny for mounted or
    // mounted_ro are kept. A null manager gives an empty array.
    return if (isApiBelow(Build.VERSION_CODES.N)) emptyArray() else getStorageManager(context)
        ?.let {
            if (isApiBelow(Build.VERSION_CODES.R))
                it.storageVolumes
            else
                it.recentStorageVolumes
        }
        ?.let { it.toList() }
        ?.filter { containsAny(it.state, "mounted", "mounted_ro") }
        ?.toTypedArray() ?: emptyArray()
}

/**
 * Examples: null, 0 or 1 give "", while 2 gives "2", so the first folder carries no number.
 */
private fun suffixFor(integer: Int?): String {
    return if (integer != null && integer > 1) integer.toString() else ""
}


fun getPublicDownloadsDirectory(): File {
    return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
}

fun getStorageManager(context: Context): StorageManager? {
    return context.getSystemService(Context.STORAGE_SERVICE) as StorageManager?
}

/**
 * Returns the first mounted volume with that name; the primary volume is named "primary".
 */
fun findVolumeByName(context: Context, volumeName: String): StorageVolume? {
    getStorageVolumes(context).forEach { volume ->
        if (volumeName == volume.getVolumeName()) return volume
    }

    return null
}

fun findVolumeByPath(context: Context, path: String): StorageVolume? {
    getStorageVolumes(context).forEach { volume ->
        val volumePath = volume.getVolumePath() ?: return@forEach
        // A plain string-prefix test; the first match in volume order wins, and volumes without a
        // resolvable directory are skipped.
        if (path.startsWith(volumePath)) return volume
    }

    return null
}

fun StorageVolume.getVolumeDirectory(): File? =
    if (isApiBelow(Build.VERSION_CODES.R))
        /**
         * Below API 30 the directory comes from reflection, with any failure passed to
         * runCatchingWithHandler.
         */
        runCatchingWithHandler {
            getReflectedVolumePath(this@getVolumeDirectory)
        }
    else directory

fun StorageVolume.getVolumePath(): String? {
    return getVolumeDirectory()?.toString()
}

/**
 * Returns "primary" for null, below API 24, the primary volume, or a null uuid; otherwise returns
 * the uuid.
 */
fun StorageVolume?.getVolumeName(): String {
    if (this == null) return "primary"
    if (!isApiAtLeast(Build.VERSION_CODES.N)) return "primary"
    return if (isPrimary) "primary" else uuid ?: "primary"
}

fun getTreeDocumentId(uri: Uri): String {
    return DocumentsContract.getTreeDocumentId(uri)
}

fun getDocumentId(uri: Uri): String {
    return DocumentsContract.getDocumentId(uri)
}

fun Uri.parseTreeUri(): VolumeNameAndPath? {
    val id = getTreeDocumentId(this)
    return id.parseVolumeId()
}

fun Uri.parseDocumentVolume(): VolumeNameAndPath? {
    return getDocumentId(this).parseVolumeId()
}

/**
 * "primary:Docs/a" gives ("primary", "Docs/a"). The split happens at every colon, so only the
 * first two pieces are used; an id without a colon gives null.
 */
private fun String.parseVolumeId(): VolumeNameAndPath? {
    if (!this.contains(":")) return null

    return split(":").let {
        VolumeNameAndPath(
            it[0],
            it[1]
        )
    }
}




/**
 * Returns the first persisted grant whose parsed volume name equals volumeName and whose path
 * appears inside path. Tree grants get a trailing "/", so a tree on "Docs" matches "Docs/a" but
 * not "Docs" or "Docs2/x". Grants that fail to parse are skipped.
 */
fun findPersistedPermission(context: Context, path: String, volumeName: String): UriPermission? {
    val permissions = context.contentResolver.persistedUriPermissions
    for (permission in permissions) {
        val uri = permission.uri
        val isTreeUri = isTreeUri(uri)
        val parseResult = runCatchingWithHandler { parseVolumeUri(isTreeUri, uri) } ?: continue
        val pathPrefix = parseResult.path.let { if (isTreeUri) "$it/" else it }
        if (parseResult.volumeName != volumeName) continue
        if (!path.contains(pathPrefix)) continue
        return permission
    }
    return null
}

/**
 * Tree URIs are parsed from their tree document id, other URIs from their document id.
 */
private fun parseVolumeUri(isTreeUri:Boolean, uri: Uri): VolumeNameAndPath?{
    return if(isTreeUri)
        uri.parseTreeUri()
    else
        uri.parseDocumentVolume()
}
