/*
 * Receives an intent carrying a data-type string and a JSON payload, logs both, and passes them to
 * CommunicationLoader with a callback. The loader resolves a class and calls back; the callback
 * turns the JSON into that class with the shared Gson, casts it to GenericAction and runs execute
 * with the app context. As an IntentService, it handles each intent in onHandleIntent on a worker
 * thread, one at a time.
 */
package com.fenvolia.autoapps.communiationservice;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.JsonSyntaxException;
import com.fenvolia.common.App;
import com.fenvolia.common.GsonUtil;
import com.fenvolia.common.genericactions.GenericAction;
import com.fenvolia.log.ActivityLogTabs;

import app.communication.ClassResolveCallback;
import app.communication.CommunicationLoader;
import communication.CommunicationResult;

public class ServiceCommunicate extends IntentService {

    public ServiceCommunicate() {
        super("ServiceCommunicate");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents are skipped with no log entry.
        if (intent != null) {
            // Either extra can be null when absent; the log line then shows the text "null", and
            // both values are still passed on unchanged.
            final String data = intent.getStringExtra("com.example.autoapps.EXTRA_DATA");
            String dataType = intent.getStringExtra("com.example.autoapps.EXTRA_DATA_TYPE");

            ActivityLogTabs.log("Received communication :" + dataType + ":" + data, "App-App Communication");
            CommunicationLoader.registerCommunicationHandler(dataType, data, new ClassResolveCallback() {
                @Override
                public CommunicationResult handleResolvedClass( String jsonString,Class dataClass) {
                    // Only JsonSyntaxException is caught: it is logged with the raw JSON and dropped. Any other
                    // exception from parsing or from execute propagates. The callback always returns
                    // null.
                    try {
                        ((GenericAction) GsonUtil.getGson().fromJson(jsonString, dataClass)).execute(App.getContext());
                    } catch (JsonSyntaxException e) {
                        ActivityLogTabs.logError(App.getContext(), "Error processing communication: " + jsonString, "Communication");
                    }

                    return null;
                }
            });
        }
    }

}
