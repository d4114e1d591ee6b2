/*
 * Java entry point that forwards API level checks to SdkLevel.
 */
package com.fenvolia.common8;

public class ApiLevel {
    public static boolean isBelow(int level) {
        return SdkLevel.isBelow(level);
    }
}
