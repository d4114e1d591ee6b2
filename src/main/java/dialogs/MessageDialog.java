/*
 * Builds an AlertDialog with a title, a message and an OK button that runs ok; back or
 * outside-touch dismissal runs cancel instead.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message with an OK button. Dismissing it runs cancel.
 */
public class MessageDialog extends AlertDialog {
    public MessageDialog(Context context, String title, String message, Runnable ok, Runnable cancel) {
        super(context);
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, "OK", (dialog, which) -> ok.run());
        // Pressing OK dismisses rather than cancels, so this listener does not fire after ok.
        setOnCancelListener(dialog -> cancel.run());
    }

    public static void show(Context context, String title, String message, Runnable ok, Runnable cancel) {
        new MessageDialog(context, title, message, ok, cancel).show();
    }
}
