/*
 * Exposes the list activity's layout resource id as a plain constant.
 */
package res;

import com.fenvolia.autoapps.R;

public class Layouts {
    public static final int activityList = R.layout.activity_list;
}
