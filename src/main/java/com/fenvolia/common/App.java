package com.fenvolia.common;

import android.app.Application;
import android.content.Context;

/**
 * The application. Its instance and context are kept statically, for code that has no context of
 * its own.
 */
public class App extends Application {
    public static App instance;
    public static Context context;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
    }
}
