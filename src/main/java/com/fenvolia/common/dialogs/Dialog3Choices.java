/*
 * A dialog with three stacked buttons and a cancel button, each running its own callback; show()
 * builds and displays it in one call.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Three choices as buttons in the content; the fourth text labels the cancel button.
 */
public class Dialog3Choices extends AlertDialog {
    public Dialog3Choices(Context context, String title, String choice1, String choice2, String choice3, String choice4, Runnable one, Runnable two, Runnable three, Runnable cancel) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        String[] labels = {choice1, choice2, choice3};
        Runnable[] choices = {one, two, three};
        for (int i = 0; i < 3; i++) {
            Runnable choice = choices[i];
            Button button = new Button(context);
            button.setText(labels[i]);
            button.setOnClickListener(view -> {
                // dismiss() does not fire the cancel listener, so choosing a button runs only that
                // button's runnable.
                dismiss();
                choice.run();
            });
            layout.addView(button);
        }
        setTitle(title);
        setView(layout);
        setButton(BUTTON_NEGATIVE, choice4, (dialog, which) -> cancel.run());
        // Back, or any other cancel, also runs the cancel callback, just as the negative button
        // does.
        setOnCancelListener(dialog -> cancel.run());
    }

    public static void show(Context context, String title, String choice1, String choice2, String choice3, String choice4, Runnable one, Runnable two, Runnable three, Runnable cancel) {
        new Dialog3Choices(context, title, choice1, choice2, choice3, choice4, one, two, three, cancel).show();
    }
}
