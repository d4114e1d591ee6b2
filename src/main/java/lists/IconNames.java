/*
 * Looks up an installed package's icon resource id and forms its android.resource URI; an unknown
 * package throws NameNotFoundException from the lookup.
 */
package lists;

import android.content.pm.PackageManager;
import android.net.Uri;

import com.fenvolia.common.App;

public class IconNames {
    /**
     * android.resource://package/id of the app's icon
     */
    public static Uri getAppIconUri(String packageName) throws PackageManager.NameNotFoundException {
        int icon = App.getContext().getPackageManager().getApplicationInfo(packageName, 0).icon;
        return Uri.parse("android.resource://" + packageName + "/" + icon);
    }
}
