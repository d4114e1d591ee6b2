package com.fenvolia.autoapps.service;

import android.app.IntentService;
import android.content.Intent;

import com.fenvolia.autoapps.intent.IntentRequestQueryApps;

/**
 * Fires Query Apps for Tasker off the main thread.
 */
public class ServiceQueryApps extends IntentService {
    public ServiceQueryApps() {
        super("ServiceQueryApps");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new IntentRequestQueryApps(this, intent).fireAndSignalFinish();
    }
}
