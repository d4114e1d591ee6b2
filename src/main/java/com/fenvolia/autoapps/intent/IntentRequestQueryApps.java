/*
 * A Tasker action plugin that finds installed apps matching configured name, package and nickname
 * filters. It exports their labels, package names, activity names and icon paths as "al"
 * variables. fire only loads the app list asynchronously into loadedApps and reports success.
 * Matching and icon work happen in fillLocalVarsAndValues, which therefore needs fire's callback
 * to have run first. Icons come from the configured icon pack when one is set, otherwise from the
 * system. They are stored through TaskerImageProvider so that later runs reuse them.
 */
package com.fenvolia.autoapps.intent;

import iconpack.IconPack;
import iconpack.IconPackManager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.fenvolia.autoapps.R;
import com.fenvolia.autoapps.activity.ActivityConfigRequestApps;
import com.fenvolia.autoapps.app.AppInfo;
import com.fenvolia.autoapps.app.AppList;
import com.fenvolia.autoapps.service.ServiceQueryApps;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.common.tasker.TaskerImageProvider;
import com.fenvolia.common.web.ImageManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import filter.AppMatchOptions;

import app.launcher.AppsHelper;
import app.launcher.AppListVariables;
import app.callback.ArgRunnable;

public class IntentRequestQueryApps extends IntentTaskerActionPlugin implements AppMatchOptions {

    /**
     * Set inside fire's callback and null before that. fillLocalVarsAndValues reads it for both
     * search passes.
     */
    AppList loadedApps = null;

    public IntentRequestQueryApps(Context context) {
        super(context);
        setExtraStringBlurb();
    }

    public IntentRequestQueryApps(Context context, Intent intent) {
        super(context, intent);
        setExtraStringBlurb();
    }

    /**
     * Applies every configured option through AppsHelper. Both search passes in
     * fillLocalVarsAndValues use this same filter, differing only in the input list.
     */
    public AppList findApps(AppList appList) {
        return AppsHelper.filterAppsByOptions(context, this, appList, false);
    }

    /**
     * The value serves as the icon pack's package name and as part of the key for stored images.
     */
    public String getIconCacheKey() {
        return getTaskerValue(R.string.param_label_query_apps_icon_cache);
    }

    @Override
    protected void addKeysToList() {
        addStringKey(R.string.param_label_app_name);
        addStringKey(R.string.param_label_query_apps_icon_cache);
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
        PackageManager pm = context.getPackageManager();

        AppList enabledApps = AppList.filterEnabled(loadedApps);

        AppsHelper.logQueryAppsAlert(context, "Getting info for apps with filter: " + getExtraStringBlurb());
        Collection<AppInfo> nicknameMatches;
        // The nickname search covers only enabled apps.
        if (getNickname() != null) {
            nicknameMatches = findApps(enabledApps);
        } else
            nicknameMatches = new AppList();
        // The second pass covers every loaded app, including disabled ones.
        Collection<AppInfo> appNameMatches = findApps(loadedApps);
        AppList apps = new AppList();
        // Nickname matches go in first and keep their order, so they lead the exported lists.
        for (AppInfo app : nicknameMatches) {
            apps.add(app);
            AppsHelper.logQueryApps(context, "Found app: " + app.getNicknameOrLabel());
        }
        // Later matches are skipped by package name. Example: the nickname pass gives [com.a] and
        // this pass gives [com.a, com.b], so the result is [com.a, com.b].
        for (AppInfo app : appNameMatches) {
            if (!apps.containsPackage(app.getPackageName())) {
                apps.add(app);
                AppsHelper.logQueryApps(context, "Found app: " + app.getNicknameOrLabel());
            }
        }
        AppsHelper.logQueryApps(context, "Found " + apps.size() + " apps");

        List<String> names = new ArrayList<>();
        List<String> packageNames = new ArrayList<>();
        List<String> activityNames = new ArrayList<>();
        List<String> icons = new ArrayList<>();

        String iconPackPackageName = getIconCacheKey();
        IconPack iconPack = null;
        // An icon pack is looked up only for a non-empty setting. Otherwise iconPack stays null
        // and system icons are used.
        if (Util.isNotEmpty(iconPackPackageName))
            iconPack = IconPackManager.getInstance().getIconPack(iconPackPackageName);
        for (AppInfo app : apps) {
            names.add(app.getLabel());
            String packageName = app.getPackageName();
            packageNames.add(packageName);
            activityNames.add(app.getActivityName());
            String resourceName;
            // Stored images are keyed by package name, sort order and icon-pack name. Changing the
            // pack therefore produces new images instead of reusing ones made with another pack.
            if (!TaskerImageProvider.imageAlreadyPersisted(context, packageName, app.getSortOrder(), iconPackPackageName)) {
                try {
                    Bitmap bitmap = null;
                    if (iconPack == null)
                        bitmap = ImageManager.AppIconHelperV26.getAppIcon(pm, packageName);
                    else {
                        // blockingGet waits on this thread for the icon pack's result.
                        bitmap = (Bitmap) iconPack.getAppIcon(packageName).blockingGet();
                    }
                    //create local version
                    resourceName = TaskerImageProvider.addImage(context, packageName, app.getSortOrder(), true, bitmap, iconPackPackageName);
                } catch (Throwable e) {
                    AppsHelper.logAlert(context, "Error getting app icon:" + e);
                    resourceName = null;
                }
            } else {
                resourceName = TaskerImageProvider.getImagePath(context, packageName, app.getSortOrder(), iconPackPackageName);
            }
            // The placeholder keeps all four lists the same length, so index i describes the same
            // app in each exported array.
            if (resourceName == null)
                resourceName = "error";
            icons.add(resourceName);
        }

        // The arrays keep the order of apps, so the same index lines up across names, package
        // names, icons and activity names.
        AppListVariables appListVariables = new AppListVariables(names.toArray(new String[names.size()]), packageNames.toArray(new String[packageNames.size()]), icons.toArray(new String[icons.size()]), activityNames.toArray(new String[activityNames.size()]));
        locals.putAll(IntentTaskerPlugin.getLocalVarAndValues(context, "al", appListVariables));
    }

    @Override
    public void fire(final ArgRunnable<ActionFireResult> callback) {
        AppList.runWithApps(context, new ArgRunnable<AppList>() {
            @Override
            public void run(AppList apps) {
                loadedApps = apps;
                callback.run(new ActionFireResult(true));
            }
        });
    }

    @Override
    protected Class getConfigActivity() {
        return ActivityConfigRequestApps.class;
    }

    @Override
    public Class getLongRunningServiceClass() {
        return ServiceQueryApps.class;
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
        StringBuilder sb = new StringBuilder();
        appendIfNotNull(sb, "App Name", getAppName());
        appendIfNotNull(sb, getString(R.string.blurb_icon_pack_package), getIconCacheKey());

        appendIfNotNull(sb, "Exact App Name", exactAppName());
        appendIfNotNull(sb, "Regex App Name", regexAppName());
        appendIfNotNull(sb, "Contains All App Name", containsAllAppName());

        appendIfNotNull(sb, "Package Name", getPackageName());
        appendIfNotNull(sb, "Exact Package Name", exactPackageName());
        appendIfNotNull(sb, "Regex Package Name", regexPackageName());
        appendIfNotNull(sb, "Contains All Package Name", containsAllPackageName());

        appendIfNotNull(sb, "App Nickname", getNickname());
        appendIfNotNull(sb, "Exact App Nickname", exactNickname());
        appendIfNotNull(sb, "Regex App Nickname", regexNickname());
        appendIfNotNull(sb, "Contains All App Nickname", containsAllNickname());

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
