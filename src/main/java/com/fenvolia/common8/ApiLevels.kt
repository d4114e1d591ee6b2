/*
 * Kotlin top-level shorthands that pass API level checks straight to SdkLevel.
 */
package com.fenvolia.common8

fun isApiAtLeast(level: Int) = SdkLevel.isAtLeast(level)

fun isApiBelow(level: Int) = SdkLevel.isBelow(level)
