package com.fenvolia.common.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives Tasker's FIRE_SETTING, hands it to the action's long-running service and answers that
 * the result is pending: the service reports it through the completion intent.
 */
public abstract class BroadcastReceiverFire extends BroadcastReceiver {
    public static final int RESULT_CODE_PENDING = 3;

    protected abstract IntentTaskerActionPluginFactory getIntentFactory(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {
        IntentTaskerActionPlugin plugin = getIntentFactory(context).create(intent);
        context.startService(new Intent(intent).setClass(context, plugin.getLongRunningServiceClass()));
        if (isOrderedBroadcast())
            setResultCode(RESULT_CODE_PENDING);
    }
}
