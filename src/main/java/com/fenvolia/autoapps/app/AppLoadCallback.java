package com.fenvolia.autoapps.app;

import app.launcher.AppsHelper;

class AppLoadCallback implements Runnable {
    final AppList appListFinal;
    final AppLoader loader;

    AppLoadCallback(AppLoader loader, AppList appListFinal) {
        this.loader = loader;
        this.appListFinal = appListFinal;
    }

    public void run() {
        // The callback gets the list after AppsHelper.limitAppList, not the full loaded list.
        loader.callback.run(AppsHelper.limitAppList(loader.context, appListFinal));
    }
}
