package com.fenvolia.reactive.rx.startactivityforresult;

import kotlin.jvm.functions.Function1;

/**
 * What to start, under which request code, and how to turn the result intent into the value
 * emitted.
 */
public class StartActivityForResultArgs {
    private int requestCode;
    private StartableIntent startableIntent;
    private Function1<Object, Object> transformer;

    public StartActivityForResultArgs(int requestCode, StartableIntent startableIntent, Function1<Object, Object> transformer) {
        this.requestCode = requestCode;
        this.startableIntent = startableIntent;
        this.transformer = transformer;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public StartableIntent getStartableIntent() {
        return startableIntent;
    }

    public Function1<Object, Object> getTransformer() {
        return transformer;
    }
}
