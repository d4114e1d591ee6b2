/*
 * Enumerates two thread choices, Main and Background, and exposes them as a Kotlin EnumEntries
 * list built once.
 */
package com.fenvolia.reactive.rx;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ThreadMode {
    Main,
    Background;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
