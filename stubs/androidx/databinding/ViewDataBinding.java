// Stand-in for androidx.databinding's ViewDataBinding (Google's repository is not reachable here):
// a binding holds the component it was made with and the root view of its layout.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final DataBindingComponent component;
    private final View root;

    protected ViewDataBinding(DataBindingComponent component, View root) {
        this.component = component;
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public DataBindingComponent getComponent() {
        return component;
    }
}
