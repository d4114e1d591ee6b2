/*
 * Compares the device's API level, Build.VERSION.SDK_INT, with a given level, inclusively or
 * strictly.
 */
package com.fenvolia.common8;

import android.os.Build;

public class SdkLevel {
    public static boolean isAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    public static boolean isBelow(int level) {
        return Build.VERSION.SDK_INT < level;
    }
}
