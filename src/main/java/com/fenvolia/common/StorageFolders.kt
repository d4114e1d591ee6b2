package com.fenvolia.common

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * The app's own documents folder.
 */
fun getDocumentsFolder(context: Context): File? = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)

/**
 * The app's folder in the public documents folder, with the saved suffix when asked.
 */
fun getSaveFileLocationFolder(context: Context, withSuffix: Boolean): File {
    val name = context.appName + if (withSuffix) getSavedSuffix().orEmpty() else ""
    return File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), name)
}

fun getMoveTargetFolder(context: Context) = getSaveFileLocationFolder(context, true)
