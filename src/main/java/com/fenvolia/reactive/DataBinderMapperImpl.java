/*
 * Maps a layout resource id to its generated binding for the one layout this module registers, and
 * names dependency mappers whose bindings are also consulted. getDataBinder looks the id up in a
 * sparse table, and an unknown id returns null so another mapper can answer. A known id needs a
 * tagged root view whose tag matches the expected layout tag; otherwise it throws.
 */
package com.fenvolia.reactive;

import res.Layouts;

import databinding.ActivityListBinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_ACTIVITYLIST = 1;
    /**
     * Maps resource ids to small local constants. SparseIntArray.get returns 0 for a missing key,
     * so the constants start at 1 and 0 means "not this module's layout".
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(1);
    static {
        layoutIds.put(Layouts.activityList, LAYOUT_ACTIVITYLIST);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.fenvolia.common.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
                                         int layoutId) {
        // Example: an id not in the table reads as 0, skips the block and returns null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYLIST: {
                    // The tag must match the layout's tag exactly; any other tag on an
                    // activity_list view is rejected with an exception rather than returning null.
                    if("layout/activity_list_0".equals(tag)) {
                        return new ActivityListBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_list is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
                                         int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first view's tag is checked. With no switch after the check, a known id
            // with a tagged first view still returns null.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
