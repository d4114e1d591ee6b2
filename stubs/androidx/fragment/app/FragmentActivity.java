// Stand-in for androidx.fragment's FragmentActivity (Google's repository is not reachable here):
// this project only uses the platform fragment manager of an Activity.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
