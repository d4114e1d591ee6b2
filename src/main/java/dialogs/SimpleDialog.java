/*
 * Adds a negative Cancel button to MessageDialog, so cancel runs from that button as well as from
 * dismissal, while OK still runs ok.
 */
package dialogs;

import android.app.Activity;

/**
 * A message with OK and Cancel buttons.
 */
public class SimpleDialog extends MessageDialog {
    public SimpleDialog(Activity activity, String title, String message, Runnable ok, Runnable cancel) {
        super(activity, title, message, ok, cancel);
        setButton(BUTTON_NEGATIVE, "Cancel", (dialog, which) -> cancel.run());
    }

    public static void show(Activity activity, String title, String message, Runnable ok, Runnable cancel) {
        new SimpleDialog(activity, title, message, ok, cancel).show();
    }
}
