/*
 * Shows an editable field prefilled with text inside a dialog with OK and Cancel buttons.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import app.callback.ArgRunnable;

/**
 * Asks for a text, starting from the given one. OK hands back the field's value.
 */
public class OkCancelDialog extends AlertDialog {
    public OkCancelDialog(Activity activity, String message, String text, String title, ArgRunnable<String> ok, Runnable cancel) {
        super(activity);
        EditText field = new EditText(activity);
        field.setText(text);
        setTitle(title);
        setMessage(message);
        setView(field);
        // The field is read at the moment OK is pressed, so ok receives whatever the user typed,
        // possibly an empty string.
        setButton(BUTTON_POSITIVE, "OK", (dialog, which) -> ok.run(field.getText().toString()));
        setButton(BUTTON_NEGATIVE, "Cancel", (dialog, which) -> cancel.run());
        // The Cancel button and a back or outside-touch dismissal both run cancel, so cancel can
        // be reached by either path.
        setOnCancelListener(dialog -> cancel.run());
    }

    public static void show(Activity activity, String message, String text, String title, ArgRunnable<String> ok, Runnable cancel) {
        new OkCancelDialog(activity, message, text, title, ok, cancel).show();
    }
}
