/*
 * Background thread that builds an AppList from the installed packages. It collects application
 * info, keeps only packages with a launch intent, reuses nickname and ignored state from AppList's
 * saved snapshot, sorts by label and posts the result through the poster to AppLoadCallback.
 * Progress, and each package without a launch intent, are logged through AppsHelper.
 */
package com.fenvolia.autoapps.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.callback.ArgRunnable;
import app.launcher.AppsHelper;

import com.fenvolia.common.HandlerPoster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class AppLoader extends Thread {
    final Context context;
    final HandlerPoster poster;
    final ArgRunnable<AppList> callback;

    AppLoader(Context context, HandlerPoster poster, ArgRunnable<AppList> callback) {
        this.context = context;
        this.poster = poster;
        this.callback = callback;
    }

    public void run() {
        AppsHelper.logRefreshingApps(context,"Getting apps from system. May take a while.");
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> packages = manager.getInstalledPackages(0);
        List<ApplicationInfo> apps = new ArrayList<>();
        int i = 0;
        while (i < packages.size()) {
            PackageInfo packageInfo = packages.get(i);
            // Packages with no version name are skipped; a package that disappears before
            // getApplicationInfo throws NameNotFoundException and is dropped without notice.
            if (packageInfo.versionName != null) {
                try {
                    apps.add(manager.getApplicationInfo(packageInfo.packageName, 0));
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            i++;
        }
        AppList finalAppList = new AppList();
        for (ApplicationInfo appInfo : apps) {
            String packageName = appInfo.packageName;
            // Only the first entry per package name is kept; containsPackage scans the list, so
            // this check is linear for each app.
            if (finalAppList.containsPackage(packageName)) {
                continue;
            }
            String label = appInfo.loadLabel(manager).toString();
            int icon = appInfo.icon;
            Intent launchIntent = manager.getLaunchIntentForPackage(packageName);
            // Apps without a launch intent are logged and left out of the result.
            if (launchIntent == null) {
                AppsHelper.logRefreshingAppsAlert(context, String.format("App \"%s\" doesn't have a good launch intent:\npackage: %s", label, packageName));
            } else {
                CharSequence descriptionChar = appInfo.loadDescription(manager);
                String description = descriptionChar!=null?descriptionChar.toString():null;
                String activityName = launchIntent.getComponent().getClassName();
                // refreshApps fills this snapshot from the database before the thread starts, so
                // the nickname and ignored flag survive a reload; new packages get no nickname and
                // are not ignored.
                AppInfo appInfoCurrent = AppList.getAppList().getByPackageName(packageName);
                String nickname;
                if (appInfoCurrent!=null)
                    nickname = appInfoCurrent.getNickname();
                else
                    nickname = null;
                boolean ignored;
                if (appInfoCurrent!=null) {
                    ignored = appInfoCurrent.isIgnored();
                } else {
                    ignored = false;
                }
                AppInfo app = new AppInfo(packageName, label, activityName, description, nickname, icon, launchIntent, ignored);
                finalAppList.add(app);
                AppsHelper.logRefreshingAppsAlert(context, String.format("Found good launch intent for app %s:\npackage: %s\nactivity:%s",
                        label, launchIntent.getPackage(), launchIntent.getComponent().getClassName()));
            }
        }
        AppsHelper.logRefreshingApps(context, "Finished getting apps from system. " + finalAppList.size() + " apps found.");
        // Plain String.compareTo is case-sensitive: a label "Zoom" sorts before "alarm" because
        // 'Z' (90) is below 'a' (97).
        Collections.sort(finalAppList, new Comparator<AppInfo>() {
            public int compare(AppInfo appInfo1, AppInfo appInfo2) {
                return appInfo1.getLabel().compareTo(appInfo2.getLabel());
            }
        });
        // The list is handed over through the poster instead of calling back on this thread.
        this.poster.post(new AppLoadCallback(this, finalAppList));
    }
}
