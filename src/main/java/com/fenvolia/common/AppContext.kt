/*
 * Kotlin shortcuts over App's static context. context and contentResolver read App.getContext()
 * again on each access, so they work only after App.onCreate has set it.
 */
package com.fenvolia.common

import android.content.ContentResolver
import android.content.Context
import java.util.Locale

val context: Context get() = App.getContext()

val contentResolver: ContentResolver get() = context.contentResolver

val Context.appName: String get() = getAppName(this)

/**
 * "ACCESS_FINE_LOCATION" gives "Access Fine Location".
 */
val String.titleCase: String
    get() = split('_', ' ').filter { it.isNotEmpty() }
        .joinToString(" ") { it.lowercase(Locale.getDefault()).capitalizeFirst() }
