package com.fenvolia.autoapps.app;

import app.callback.ArgRunnable;

import com.fenvolia.common.HandlerPoster;

class AppCacheWriter extends Thread {
    final AppDatabase database;
    final AppList appList;
    final HandlerPoster poster;
    final ArgRunnable<AppList> callback;

    AppCacheWriter(AppDatabase database, AppList appList, HandlerPoster poster, ArgRunnable<AppList> callback) {
        this.database = database;
        this.appList = appList;
        this.poster = poster;
        this.callback = callback;
    }

    public void run() {
        // Stored rows are fully replaced. Until the loop ends, getCachedApps holds only the apps
        // inserted so far.
        database.deleteAll();
        AppList.setCachedApps(new AppList());
        for (AppInfo app : appList) {
            database.insert(app);
            AppList.getCachedApps().add(app);
        }
        // Posted only after every insert, and with the full list.
        poster.post(()->callback.run(appList));
    }
}
