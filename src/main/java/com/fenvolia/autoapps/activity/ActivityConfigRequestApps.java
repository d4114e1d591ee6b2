/*
 * Tasker settings screen for Query Apps. It is built like the Launch App screen, with the same two
 * browse helpers and ids, but supplies IntentRequestQueryApps as its plugin.
 */
package com.fenvolia.autoapps.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.autoapps.R;
import com.fenvolia.autoapps.intent.IntentRequestQueryApps;
import com.fenvolia.common.activity.BrowseForAppName;
import com.fenvolia.common.activity.BrowseForAppPackage;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.common.tasker.PreferenceActivitySingle;

public class ActivityConfigRequestApps extends PreferenceActivitySingle {
    @Override
    protected IntentTaskerPlugin createPlugin(Intent intent) {
        return new IntentRequestQueryApps(this, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new BrowseForAppName(this, 1, getTextPreference(R.string.param_label_app_name), true);
        new BrowseForAppPackage(this, 2, getTextPreference(R.string.param_label_package_name), true);
    }
}
