/*
 * Plugs an ActionIntentFactory built from the given context into the common Tasker fire receiver
 * base class.
 */
package com.fenvolia.autoapps.broadcastreceiver;

import android.content.Context;

import com.fenvolia.common.tasker.IntentTaskerActionPluginFactory;

import plugin.ActionIntentFactory;

public class BroadcastReceiverFire extends com.fenvolia.common.tasker.BroadcastReceiverFire {
    @Override
    protected IntentTaskerActionPluginFactory getIntentFactory(Context context) {
        return new ActionIntentFactory(context);
    }
}
