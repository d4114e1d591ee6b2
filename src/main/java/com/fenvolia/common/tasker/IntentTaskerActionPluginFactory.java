package com.fenvolia.common.tasker;

import android.content.Intent;

/**
 * Builds the action a FIRE_SETTING intent is meant for.
 */
public interface IntentTaskerActionPluginFactory {
    IntentTaskerActionPlugin create(Intent intent);
}
