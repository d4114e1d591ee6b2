/*
 * Reacts to an app-change broadcast by reloading and storing the app list, unless AppsHelper
 * reports the feature as disabled.
 */
package com.fenvolia.autoapps.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.callback.ArgRunnable;
import app.launcher.AppsHelper;

import com.fenvolia.autoapps.app.AppList;

public class BroadcastReceiverAppsChanged extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!AppsHelper.isEnabled(context)) return;

        AppList.refreshApps(context, new ArgRunnable<AppList>() {
            @Override
            public void run(AppList appList) {
                // The callback only logs the new count; other readers pick the list up from the
                // cache.
                AppsHelper.logRefreshingApps(context, "Found " + appList.size() + " apps after install of a new app");
            }
        });
    }
}
