package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import app.callback.ArgRunnable;
import io.reactivex.subjects.SingleSubject;

/**
 * A Tasker action. Its service fires it and reports the result and variables through the
 * completion intent Tasker passed in the fire intent.
 */
public abstract class IntentTaskerActionPlugin extends IntentTaskerPlugin {
    public static final String EXTRA_COMPLETION_INTENT = "net.dinglisch.android.tasker.extras.COMPLETION_INTENT";
    public static final String EXTRA_RESULT_CODE = "net.dinglisch.android.tasker.extras.RESULT_CODE";
    public static final String EXTRA_VARIABLES = "net.dinglisch.android.tasker.extras.VARIABLES";
    public static final int RESULT_CODE_OK = -1;
    public static final int RESULT_CODE_FAILED = 1;

    public IntentTaskerActionPlugin(Context context) {
        super(context);
    }

    public IntentTaskerActionPlugin(Context context, Intent intent) {
        super(context, intent);
    }

    public abstract Class getLongRunningServiceClass();

    /**
     * Adds the variables of a successful fire.
     */
    public abstract void fillLocalVarsAndValues(HashMap locals);

    /**
     * Waits for fire(callback). Each action overrides one of the two fire methods.
     */
    public ActionFireResult fire() {
        SingleSubject<ActionFireResult> result = SingleSubject.create();
        fire(result::onSuccess);
        return result.blockingGet();
    }

    public void fire(ArgRunnable<ActionFireResult> callback) {
        callback.run(fire());
    }

    /**
     * Fires the action (off the main thread) and sends Tasker the result code and variables: a
     * String[] as %name1..%nameN, a failure's message as %errmsg.
     */
    public void fireAndSignalFinish() {
        HashMap<String, Object> locals = new HashMap<>();
        ActionFireResult result = fire();
        if (result.isSuccess())
            fillLocalVarsAndValues(locals);
        else
            locals.put("%errmsg", result.getError());
        Bundle variables = new Bundle();
        for (Map.Entry<String, Object> entry : locals.entrySet()) {
            if (entry.getValue() instanceof String[]) {
                String[] array = (String[]) entry.getValue();
                for (int i = 0; i < array.length; i++)
                    variables.putString(entry.getKey() + (i + 1), array[i]);
            } else
                variables.putString(entry.getKey(), (String) entry.getValue());
        }
        String completion = getStringExtra(EXTRA_COMPLETION_INTENT);
        if (completion == null) return;
        try {
            context.sendBroadcast(Intent.parseUri(completion, Intent.URI_INTENT_SCHEME)
                    .putExtra(EXTRA_RESULT_CODE, result.isSuccess() ? RESULT_CODE_OK : RESULT_CODE_FAILED)
                    .putExtra(EXTRA_VARIABLES, variables));
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }
}
