/*
 * Background thread that replaces every stored app row with a freshly loaded list, publishes that
 * list as the shared cache, then hands the loaded list to the callback through the poster.
 */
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
        // Stored rows are fully replaced. getCachedApps keeps the previous list until the new one
        // is complete.
        database.deleteAll();
        AppList cachedApps = new AppList();
        for (AppInfo app : appList) {
            database.insert(app);
            cachedApps.add(app);
        }
        // The cache is published only after the loop, so readers of it never see a half-filled
        // list.
        AppList.setCachedApps(cachedApps);
        poster.post(()->callback.run(appList));
    }
}
