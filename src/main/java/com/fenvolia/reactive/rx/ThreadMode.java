package com.fenvolia.reactive.rx;

import u3.a_2;
import u3.b_2;

public enum ThreadMode {
    Main,
    Background;

    /**
     * Built once from values() at class load, so getEntries always returns this same object.
     */
    private static final a_2 ENTRIES = b_2.a(values());

    public static a_2 getEntries() {
        return ENTRIES;
    }
}
