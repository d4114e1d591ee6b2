/*
 * Builds a YesNoDialog labelled Yes and No. Unless hideCancelButton is set, it adds a neutral
 * Cancel button that runs the same cancel action as dismissing.
 */
package dialogs;

import android.app.Activity;

/**
 * Yes, No and, unless hidden, a Cancel button.
 */
public class ChoiceDialog extends YesNoDialog {
    public ChoiceDialog(Activity activity, String title, String text, Runnable yes, Runnable no, Runnable cancel, boolean hideCancelButton) {
        super(activity, title, text, "Yes", "No", yes, no, cancel);
        if (!hideCancelButton) {
            // cancel must be non-null whenever this button is added, since the click calls it
            // directly.
            setButton(BUTTON_NEUTRAL, "Cancel", (dialog, which) -> cancel.run());
        }
    }

    public static void show(Activity activity, String title, String text, Runnable yes, Runnable no, Runnable cancel, boolean hideCancelButton) {
        new ChoiceDialog(activity, title, text, yes, no, cancel, hideCancelButton).show();
    }
}
