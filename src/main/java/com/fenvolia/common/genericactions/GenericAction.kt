package com.fenvolia.common.genericactions

import android.content.Context

/**
 * An action that can be handed to another component as its class name and its JSON (Gson), and
 * run there.
 */
abstract class GenericAction {
    abstract fun execute(context: Context)
}
