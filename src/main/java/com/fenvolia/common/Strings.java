/*
 * Exposes the browse_app title and description string resource ids under shorter names.
 */
package com.fenvolia.common;

import com.fenvolia.autoapps.R;

public class Strings {
    public static final int browseAppTitle = R.string.browse_app_title;
    public static final int browseAppDescription = R.string.browse_app_description;
}
