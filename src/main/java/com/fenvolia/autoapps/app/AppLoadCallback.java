/*
 * Posted by AppLoader; calls the loader's callback with the result of AppsHelper.limitAppList
 * applied to the loaded list.
 */
package com.fenvolia.autoapps.app;

import app.launcher.AppsHelper;

class AppLoadCallback implements Runnable {
    final AppList appList;
    final AppLoader loader;

    AppLoadCallback(AppLoader loader, AppList appList) {
        this.loader = loader;
        this.appList = appList;
    }

    public void run() {
        loader.callback.run(AppsHelper.limitAppList(loader.context, appList));
    }
}
