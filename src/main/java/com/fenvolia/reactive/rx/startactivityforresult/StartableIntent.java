/*
 * Wraps one Intent, set when constructed, and returns that same reference from its getter.
 */
package com.fenvolia.reactive.rx.startactivityforresult;

import android.content.Intent;

/**
 * The intent a StartActivityForResultFragment starts.
 */
public class StartableIntent {
    private Intent intent;

    public StartableIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
