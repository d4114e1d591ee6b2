package com.fenvolia.log;

import android.content.Context;
import android.util.Log;

import com.fenvolia.common.LogCategory;

/**
 * Writes the app's log messages to the system log, tagged with their category.
 */
public class ActivityLogTabs {
    public static void log(String message, String category) {
        Log.i(category, message);
    }

    /**
     * Alerts are logged as warnings.
     */
    public static void log(Context context, String message, boolean alert, LogCategory logCategory, String category) {
        if (alert) {
            Log.w(category, message);
        } else {
            log(message, category);
        }
    }

    public static void logError(Context context, String message, String category) {
        Log.e(category, message);
    }
}
