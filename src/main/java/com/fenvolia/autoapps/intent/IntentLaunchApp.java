/*
 * A Tasker action plugin that picks one installed app using configured name, package and nickname
 * filters, then launches it. Settings are read through getTaskerValue, with blank text turned into
 * null, and the AppMatchOptions getters feed AppsHelper's filtering. fire searches enabled apps
 * first and then all apps. The chosen app is kept in matchedApp, which fillLocalVarsAndValues
 * exports as "al" variables, so a match must run before variables are filled. The blurb built in
 * the constructors summarises the filter for the log and the notification.
 */
package com.fenvolia.autoapps.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autoapps.R;
import com.fenvolia.autoapps.activity.ActivityConfigLaunchApp;
import com.fenvolia.autoapps.app.AppInfo;
import com.fenvolia.autoapps.app.AppList;
import com.fenvolia.autoapps.service.ServiceLaunchApp;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.common.tasker.UtilKt;

import java.util.HashMap;

import filter.AppMatchOptions;

import app.launcher.AppsHelper;
import app.launcher.LaunchAppOptions;

public class IntentLaunchApp extends IntentTaskerActionPlugin implements AppMatchOptions {

    /**
     * The result of the most recent findMatchingApp call. It is reset to null at the start of each
     * call and read only by fillLocalVarsAndValues.
     */
    AppInfo matchedApp;

    public IntentLaunchApp(Context context) {
        super(context);
        // setExtraStringBlurb reads settings through getTaskerValue, so it runs after the
        // superclass constructor has finished.
        setExtraStringBlurb();
    }

    public IntentLaunchApp(Context context, Intent intent) {
        super(context, intent);
        setExtraStringBlurb();
    }

    /**
     * Narrows appList by every configured option. It then runs a second, exact-match filter over
     * that narrowed list. The first exact hit wins; otherwise the first app of the narrowed list
     * is used; if the list is empty, the result is null. Example: the narrowed list is [Maps Go,
     * Maps], and the exact pass returns [Maps], so Maps is chosen even though it comes second.
     */
    public AppInfo findMatchingApp(AppList appList) {
        AppsHelper.logOpeningApp(context, "Trying to open app with filter: " + getExtraStringBlurb());
        appList = AppsHelper.filterAppsByOptions(context, this, appList, false);

        matchedApp = null;
        AppsHelper.logOpeningAppAlert(context, "Looking for exact matches first...");
        // The exact pass works on the already narrowed list, so it can only choose an app that the
        // general filter accepted.
        AppList exactAppNameMatch = AppsHelper.filterApps(context, getAppName(), getPackageName(), getNickname(), true, true, false, false, true, true, false, false, true, true, false, false, appList, false);
        if (exactAppNameMatch.size() > 0) {
            matchedApp = exactAppNameMatch.get(0);
            AppsHelper.logOpeningAppAlert(context, "Found exact match. Prioritizing it!");
        } else
            AppsHelper.logOpeningAppAlert(context, "Didn't find exact match. Looking at at other matches");
        // The null check keeps an exact match from being replaced by list order.
        if (appList.size() > 0 && matchedApp == null) {
            matchedApp = appList.get(0);
        }

        return matchedApp;
    }

    public Boolean getLaunchInBackground() {
        return getTaskerValue(R.string.param_label_launch_in_background, false);
    }

    public Boolean getShowNotification() {
        return getTaskerValue(R.string.param_label_show_notification, false);
    }

    @Override
    protected void addKeysToList() {
        addStringKey(R.string.param_label_app_name);
        addBooleanKey(R.string.param_label_ignore_case_app_name);
        addBooleanKey(R.string.param_label_exact_app_name);
        addBooleanKey(R.string.param_label_regex_app_name);
        addBooleanKey(R.string.param_label_contains_all_app_name);
        addStringKey(R.string.param_label_package_name);
        addBooleanKey(R.string.param_label_ignore_case_package_name);
        addBooleanKey(R.string.param_label_exact_package_name);
        addBooleanKey(R.string.param_label_regex_package_name);
        addBooleanKey(R.string.param_label_contains_all_package_name);
        addStringKey(R.string.param_label_nickname);
        addBooleanKey(R.string.param_label_ignore_case_nickname);
        addBooleanKey(R.string.param_label_exact_nickname);
        addBooleanKey(R.string.param_label_regex_nickname);
        addBooleanKey(R.string.param_label_contains_all_nickname);
        addBooleanKey(R.string.param_label_show_notification);
        addBooleanKey(R.string.param_label_launch_in_background);
    }

    @Override
    public Boolean exactAppName() {
        return getTaskerValue(R.string.param_label_exact_app_name, false);
    }

    @Override
    public Boolean containsAllAppName() {
        return getTaskerValue(R.string.param_label_contains_all_app_name, false);
    }

    @Override
    public Boolean isValid() {
        return true;
    }

    @Override
    public void fillLocalVarsAndValues(HashMap locals) {
        // Nothing is added when no app matched, including when no match has run on this instance
        // yet.
        if (matchedApp != null)
            locals.putAll(IntentTaskerPlugin.getLocalVarAndValues(context, "al", matchedApp));
    }

    @Override
    public ActionFireResult fire() {
        // Without overlay permission, the action stops before loading any apps, posts a
        // notification and returns a failure message.
        if (!Util.canDrawOverlays()) {
            UtilKt.notifyMissingAndroid10OverlayPermission(context);
            return new ActionFireResult("Can´t run action. Check notifications.");
        }

        // blockingGet waits on the calling thread until the app list is loaded. allApps is kept
        // for the fallback pass, and appList holds only enabled apps.
        AppList allApps = AppList.getAppsAsync(context).blockingGet();
        AppList appList = AppList.filterEnabled(allApps);

        if (getNickname() != null)
            AppsHelper.logOpeningAppAlert(context, "Looking in apps with nicknames...");
        String filter = getExtraStringBlurb();

        AppsHelper.showNotification(context, "AutoLaunch launching app!\n\n" + filter);

        AppsHelper.logOpeningApp(context, "Trying to open app with filter: " + filter);

        // The first pass covers enabled apps only, and it also sets matchedApp.
        AppInfo appToLaunch = findMatchingApp(appList);
        // A first-pass hit counts only when a nickname is configured. Example: with no nickname
        // and app name "Maps", an enabled match gives wasMatched false, so the search repeats over
        // allApps and that result replaces the first one.
        boolean wasMatched = getNickname() != null && appToLaunch != null;
        if (!wasMatched) {
            AppsHelper.logOpeningAppAlert(context, "No match found in nicknames. Looking in all apps.");
            // The second call overwrites matchedApp, so the exported variables describe the app
            // actually launched.
            appToLaunch = findMatchingApp(allApps);
            wasMatched = appToLaunch != null;
            if (!wasMatched) {
                // The trailing-space hints appear only when both passes found nothing.
                if (getAppName() != null && getAppName().endsWith(" "))
                    Util.showNotification(context, R.drawable.ic_info_white_24dp, "Is the app name right?", "You have a space after \"" + getAppName() + "\"");
                if (getNickname() != null && getNickname().endsWith(" "))
                    Util.showNotification(context, R.drawable.ic_info_white_24dp, "Is the app name right?", "You have a space after \"" + getNickname() + "\"");
            }
        }

        // Launch uses the notification and background settings, which both default to false.
        if (appToLaunch != null) {
            LaunchAppOptions launchOptions = new LaunchAppOptions(getShowNotification(), getLaunchInBackground());
            appToLaunch.launch(context, launchOptions);
        }
        // Success is reported only when some app was found; the failure result is returned after
        // the launch step, which is skipped here because appToLaunch is null.
        if (!wasMatched) {
            return new ActionFireResult("No matches found");
        }

        return new ActionFireResult();
    }

    @Override
    protected Class getConfigActivity() {
        return ActivityConfigLaunchApp.class;
    }

    @Override
    public Class getLongRunningServiceClass() {
        return ServiceLaunchApp.class;
    }

    @Override
    public Boolean isLaunchable() {
        return true;
    }

    @Override
    public Boolean regexAppName() {
        return getTaskerValue(R.string.param_label_regex_app_name, false);
    }

    @Override
    public Boolean isAvailable() {
        return true;
    }

    @Override
    public String getAppName() {
        String appName = getTaskerValue(R.string.param_label_app_name);
        // An empty setting is turned into null so that the filters and the blurb treat it as
        // unset; the same rule applies to nickname and package name.
        return "".equals(appName) ? null : appName;
    }

    @Override
    public Boolean exactNickname() {
        return getTaskerValue(R.string.param_label_exact_nickname, false);
    }

    @Override
    public Boolean exactPackageName() {
        return getTaskerValue(R.string.param_label_exact_package_name, false);
    }

    @Override
    public Boolean containsAllNickname() {
        return getTaskerValue(R.string.param_label_contains_all_nickname, false);
    }

    @Override
    public Boolean containsAllPackageName() {
        return getTaskerValue(R.string.param_label_contains_all_package_name, false);
    }

    @Override
    public Boolean regexNickname() {
        return getTaskerValue(R.string.param_label_regex_nickname, false);
    }

    @Override
    public void setExtraStringBlurb() {
        // The nickname entry comes first, then the launch flags, then the app-name and
        // package-name groups. Blank text settings reach appendIfNotNull as null through the
        // getters.
        StringBuilder sb = new StringBuilder();
        appendIfNotNull(sb, "Name or Nickname", getNickname(), true);
        appendIfNotNull(sb, getString(R.string.blurb_show_notification), getShowNotification());
        appendIfNotNull(sb, getString(R.string.blurb_launch_in_background), getLaunchInBackground());
        appendIfNotNull(sb, "Exact Name or Nickname", exactNickname());
        appendIfNotNull(sb, "Regex Name or Nickname", regexNickname());
        appendIfNotNull(sb, "Contains All Name or Nickname", containsAllNickname());

        appendIfNotNull(sb, "App Name", getAppName(), true);
        appendIfNotNull(sb, "Exact App Name", exactAppName());
        appendIfNotNull(sb, "Regex App Name", regexAppName());
        appendIfNotNull(sb, "Contains All App Name", containsAllAppName());

        appendIfNotNull(sb, "Package Name", getPackageName(), true);
        appendIfNotNull(sb, "Exact Package Name", exactPackageName());
        appendIfNotNull(sb, "Regex Package Name", regexPackageName());
        appendIfNotNull(sb, "Contains All Package Name", containsAllPackageName());


        super.setExtraStringBlurb(sb.toString());
    }

    @Override
    public String getNickname() {
        String nickname = getTaskerValue(R.string.param_label_nickname);
        return "".equals(nickname) ? null : nickname;
    }

    @Override
    public String getPackageName() {
        String pkg = getTaskerValue(R.string.param_label_package_name);
        return "".equals(pkg) ? null : pkg;
    }

    @Override
    public Boolean regexPackageName() {
        return getTaskerValue(R.string.param_label_regex_package_name, false);
    }

}
