/*
 * Builds an android.resource URI that names a drawable by its package and resource name.
 */
package lists;

import android.net.Uri;

public class ResourceNames {
    /**
     * android.resource://package/drawable/name
     */
    public static Uri getDrawableUri(String packageName, String name) {
        return Uri.parse("android.resource://" + packageName + "/drawable/" + name);
    }
}
