/*
 * Holds a volume name and a path; fullPath joins them with a colon, e.g. "vol" and "a/b" give
 * "vol:a/b".
 */
package com.fenvolia.common

data class VolumeNameAndPath(val volumeName: String, val path: String){
    val fullPath: String get() = "$volumeName:$path"
}
