/*
 * A list of common AppInfo entries. The second constructor copies the given collection.
 */
package com.fenvolia.common;

import java.util.ArrayList;
import java.util.Collection;

public class InstalledApps extends ArrayList<AppInfo> {
    public InstalledApps() {
    }

    public InstalledApps(Collection<AppInfo> apps) {
        super(apps);
    }
}
