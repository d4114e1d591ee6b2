/*
 * Shows selectable ListItems in a dialog, with an optional filter field above the list. The
 * adapter displays each item's toString and narrows the rows as the filter text changes. A row
 * click dismisses the dialog and passes the adapter's item at that row to the callback.
 */
package lists;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.callback.ArgRunnable;

import com.fenvolia.common.dialogs.list.DialogListItems;

/**
 * The items' labels, above them a filter field when the items can be filtered. A click hands
 * back the item; Cancel or dismissing hands back null.
 */
public class ListDialog extends AlertDialog {
    public ListDialog(Context context, String title, DialogListItems items, int position, ArgRunnable<ListItem> callback) {
        super(context);
        // Clicks read from the adapter rather than from items, so after filtering the index refers
        // to the visible filtered row.
        ArrayAdapter<ListItem> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        // position is the row scrolled into view first; ItemsDialog passes 0.
        listView.setSelection(position);
        listView.setOnItemClickListener((parent, view, index, id) -> {
            dismiss();
            callback.run(adapter.getItem(index));
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (items.getCanBeFiltered()) {
            EditText filter = new EditText(context);
            filter.setHint("Filter");
            filter.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // ArrayAdapter filters off the main thread and refreshes the list once the
                    // result is ready.
                    adapter.getFilter().filter(s);
                }
            });
            layout.addView(filter);
        }
        layout.addView(listView);
        setTitle(title);
        setView(layout);
        setButton(BUTTON_NEGATIVE, "Cancel", (dialog, which) -> callback.run(null));
        // Both the Cancel button and a back or outside-touch dismissal report null, so the
        // callback must accept null.
        setOnCancelListener(dialog -> callback.run(null));
    }

    public static void show(Context context, String title, DialogListItems items, int position, ArgRunnable<ListItem> callback) {
        new ListDialog(context, title, items, position, callback).show();
    }
}
