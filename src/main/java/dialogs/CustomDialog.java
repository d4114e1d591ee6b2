/*
 * Configures an AlertDialog from optional labels and actions before it is shown.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * OK, a Close button when close is given, and a cancel button when cancelText is given.
 * Dismissing it runs cancel.
 */
public class CustomDialog extends AlertDialog {
    public CustomDialog(Activity activity, String title, String okText, String message, boolean cancelable, Runnable close, Runnable ok, Runnable cancel, String neutralText, String cancelText) {
        super(activity);
        setTitle(title);
        setMessage(message);
        setCancelable(cancelable);
        // ok is always bound, so it must not be null; a null okText falls back to OK.
        setButton(BUTTON_POSITIVE, okText != null ? okText : "OK", (dialog, which) -> ok.run());
        if (close != null) {
            setButton(BUTTON_NEUTRAL, neutralText != null ? neutralText : "Close", (dialog, which) -> close.run());
        }
        // Only cancelText decides whether a negative button exists. cancel also runs on dismissal,
        // so it must be non-null in every case.
        if (cancelText != null) {
            setButton(BUTTON_NEGATIVE, cancelText, (dialog, which) -> cancel.run());
        }
        setOnCancelListener(dialog -> cancel.run());
    }

    public static boolean canShow(Activity activity, String title) {
        return !activity.isFinishing();
    }
}
