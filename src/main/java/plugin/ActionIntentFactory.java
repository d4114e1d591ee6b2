/*
 * Picks the action object for an incoming plugin intent from the action key in its bundle extra.
 * It returns the app-query action when the key names that class, and the launch action otherwise.
 */
package plugin;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autoapps.intent.IntentLaunchApp;
import com.fenvolia.autoapps.intent.IntentRequestQueryApps;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerActionPluginFactory;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

/**
 * Builds the action the bundle was configured for.
 */
public class ActionIntentFactory implements IntentTaskerActionPluginFactory {
    private final Context context;

    public ActionIntentFactory(Context context) {
        this.context = context;
    }

    @Override
    public IntentTaskerActionPlugin create(Intent intent) {
        // Assumes the intent carries the bundle extra; getBundleExtra returns null when it is
        // absent, and this call would then throw.
        String action = intent.getBundleExtra(IntentTaskerPlugin.EXTRA_BUNDLE).getString(IntentTaskerPlugin.KEY_ACTION);
        // Any other action value falls through to the launch action, including null.
        if (IntentRequestQueryApps.class.getName().equals(action))
            return new IntentRequestQueryApps(context, intent);
        return new IntentLaunchApp(context, intent);
    }
}
