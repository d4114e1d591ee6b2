package com.fenvolia.common

import E3.A0_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.plus

class AppScope(private val app: App) {
    /**
     * Built once on first access and then shared by every caller.
     */
    private val scopeLazy by lazy {
        createScope()
    }

    private fun createScope(): CoroutineScope {
        val dispatcher = E3.Q_2.b()
        return CoroutineScope(dispatcher) + A0_2.b(null, 1, null)
    }

    val scope: CoroutineScope get() = scopeLazy
}
