/*
 * Exposes the launcher icon resource id as the common default icon.
 */
package com.fenvolia.common;

import com.fenvolia.autoapps.R;

public class Drawables {
    public static final int defaultIcon = R.drawable.ic_launcher;
}
