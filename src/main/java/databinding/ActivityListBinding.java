package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout activity_list: its root view and nothing bound in it.
 */
public class ActivityListBinding extends ViewDataBinding {
    public ActivityListBinding(DataBindingComponent component, View root) {
        super(component, root);
    }
}
