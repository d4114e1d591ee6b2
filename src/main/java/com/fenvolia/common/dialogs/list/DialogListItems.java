package com.fenvolia.common.dialogs.list;

import lists.ListItem;

import java.util.ArrayList;

/**
 * The items of a list dialog, and whether the dialog offers a filter field.
 */
public class DialogListItems extends ArrayList<ListItem> {
    private boolean canBeFiltered;

    public boolean getCanBeFiltered() {
        return canBeFiltered;
    }

    public void setCanBeFiltered(boolean canBeFiltered) {
        this.canBeFiltered = canBeFiltered;
    }
}
