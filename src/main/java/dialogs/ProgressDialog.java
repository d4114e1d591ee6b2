package dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message shown while work runs; it stays until dismissed.
 */
public class ProgressDialog extends AlertDialog {
    public ProgressDialog(Context context, String text) {
        super(context);
        setMessage(text);
        setCancelable(false);
    }

    public static ProgressDialog show(Context context, String text) {
        ProgressDialog dialog = new ProgressDialog(context, text);
        dialog.show();
        return dialog;
    }
}
