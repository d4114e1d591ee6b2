/*
 * Holds one coroutine scope on the Default dispatcher, built on the first read of scope and reused
 * afterwards.
 */
package com.fenvolia.common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.plus

class AppScope(private val app: App) {
    private val scopeLazy by lazy {
        createScope()
    }

    private fun createScope(): CoroutineScope {
        // SupervisorJob keeps one failing child coroutine from cancelling its siblings.
        return CoroutineScope(Dispatchers.Default) + SupervisorJob()
    }

    val scope: CoroutineScope get() = scopeLazy
}
