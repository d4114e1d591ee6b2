package lists;

import android.app.Activity;

import app.callback.ArgRunnable;

import com.fenvolia.common.dialogs.list.DialogListItems;

import dialogs.OkCancelDialog;

/**
 * A ListDialog with an Add button (unless hidden) that asks for a text and hands back a new item
 * with it as id and label.
 */
public class ItemsDialog extends ListDialog {
    public ItemsDialog(Activity activity, String title, DialogListItems items, ArgRunnable<ListItem> callback, boolean hideAddButton) {
        super(activity, title, items, 0, callback);
        if (!hideAddButton) {
            setButton(BUTTON_NEUTRAL, "Add", (dialog, which) -> OkCancelDialog.show(activity, "New item", "", title, text -> callback.run(new SimpleListItem(text, text)), () -> callback.run(null)));
        }
    }

    public static void show(Activity activity, String title, DialogListItems items, ArgRunnable<ListItem> callback, boolean hideAddButton) {
        new ItemsDialog(activity, title, items, callback, hideAddButton).show();
    }
}
