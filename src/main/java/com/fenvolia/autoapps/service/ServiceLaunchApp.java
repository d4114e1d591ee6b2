package com.fenvolia.autoapps.service;

import android.app.IntentService;
import android.content.Intent;

import com.fenvolia.autoapps.intent.IntentLaunchApp;

/**
 * Fires Launch App for Tasker off the main thread.
 */
public class ServiceLaunchApp extends IntentService {
    public ServiceLaunchApp() {
        super("ServiceLaunchApp");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new IntentLaunchApp(this, intent).fireAndSignalFinish();
    }
}
