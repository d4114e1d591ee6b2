/*
 * Builds an AlertDialog whose positive and negative buttons carry caller-given labels and run yes
 * or no.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Two answers with the given labels. Dismissing it runs cancel.
 */
public class YesNoDialog extends AlertDialog {
    public YesNoDialog(Activity activity, String title, String text, String trueButton, String falseButton, Runnable yes, Runnable no, Runnable cancel) {
        super(activity);
        setTitle(title);
        setMessage(text);
        setButton(BUTTON_POSITIVE, trueButton, (dialog, which) -> yes.run());
        setButton(BUTTON_NEGATIVE, falseButton, (dialog, which) -> no.run());
        // A back press or outside touch cancels and runs cancel, while a button press only
        // dismisses, so each closing runs at most one of the three actions.
        setOnCancelListener(dialog -> cancel.run());
    }

    public static void show(Activity activity, String title, String text, String trueButton, String falseButton, Runnable yes, Runnable no, Runnable cancel) {
        new YesNoDialog(activity, title, text, trueButton, falseButton, yes, no, cancel).show();
    }
}
