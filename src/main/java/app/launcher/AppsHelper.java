/*
 * Logging, notification and app-list filtering helpers for the launcher actions. Every log method
 * goes through the private log with LogCategory.E and one of the category strings below, and the
 * methods differ only in that string and the alert flag. filterApps keeps apps whose label,
 * package name and nickname each pass matches. filterAppsByOptions feeds it from AppMatchOptions
 * with case ignored for all three fields.
 */
package app.launcher;

import android.content.Context;

import com.fenvolia.autoapps.R;
import com.fenvolia.autoapps.app.AppInfo;
import com.fenvolia.autoapps.app.AppList;
import com.fenvolia.common.LogCategory;
import com.fenvolia.common.PrefStorage;
import com.fenvolia.common.Util;
import com.fenvolia.log.ActivityLogTabs;

import java.util.regex.Pattern;

import filter.AppMatchOptions;

public class AppsHelper {
    /**
     * Category names passed to ActivityLogTabs, each paired with one public log method.
     */
    private static final String CATEGORY_REFRESHING_APPS = "Refreshing Apps";
    private static final String CATEGORY_OPENING_APP = "Opening App";
    private static final String CATEGORY_QUERY_APPS = "Query Apps";
    private static final String CATEGORY_APPS = "Apps";

    private static void log(Context context, String message, boolean alert, String category) {
        ActivityLogTabs.log(context, message, alert, LogCategory.E, category);
    }

    public static void logRefreshingApps(Context context, String message) {
        log(context, message, false, CATEGORY_REFRESHING_APPS);
    }

    public static void logRefreshingAppsAlert(Context context, String message) {
        log(context, message, true, CATEGORY_REFRESHING_APPS);
    }

    public static void logOpeningApp(Context context, String message) {
        log(context, message, false, CATEGORY_OPENING_APP);
    }

    public static void logOpeningAppAlert(Context context, String message) {
        log(context, message, true, CATEGORY_OPENING_APP);
    }

    public static void logQueryApps(Context context, String message) {
        log(context, message, false, CATEGORY_QUERY_APPS);
    }

    public static void logQueryAppsAlert(Context context, String message) {
        log(context, message, true, CATEGORY_QUERY_APPS);
    }

    public static void logAlert(Context context, String message) {
        log(context, message, true, CATEGORY_APPS);
    }

    /**
     * Only e.toString() is logged, which is the exception class and message, without the stack
     * trace.
     */
    public static void logError(Context context, Throwable e) {
        ActivityLogTabs.logError(context, e.toString(), CATEGORY_APPS);
    }

    public static void showNotification(Context context, String text) {
        Util.showNotification(context, R.drawable.status_bar_icon, context.getString(R.string.app_name), text);
    }

    /**
     * The app list is refreshed on package changes unless this preference is turned off.
     */
    public static boolean isEnabled(Context context) {
        // A key that was never written reads as true.
        return PrefStorage.getBoolean(context, "enabled", true);
    }

    public static AppList limitAppList(Context context, AppList appList) {
        return appList;
    }

    /**
     * Keeps the apps that match every given field: app name against the label, package name
     * against the package, nickname against the nickname. Per field: ignore case, then exact,
     * regex or contains all (every space-separated word occurs); with none of these, contains.
     */
    public static AppList filterApps(Context context, String appName, String packageName, String nickname,
                                     boolean ignoreCaseAppName, boolean exactAppName, boolean regexAppName, boolean containsAllAppName,
                                     boolean ignoreCasePackageName, boolean exactPackageName, boolean regexPackageName, boolean containsAllPackageName,
                                     boolean ignoreCaseNickname, boolean exactNickname, boolean regexNickname, boolean containsAllNickname,
                                     AppList appList, boolean includeIgnored) {
        // Builds a new list in input order, and the given list is not changed.
        AppList result = new AppList();
        for (AppInfo app : appList) {
            // Ignored apps are dropped unless includeIgnored is set.
            if (app.isIgnored() && !includeIgnored) continue;
            // All three fields must match. A null filter always passes, so with appName "maps" and
            // the other filters null, only the label is tested.
            if (matches(app.getLabel(), appName, ignoreCaseAppName, exactAppName, regexAppName, containsAllAppName)
                    && matches(app.getPackageName(), packageName, ignoreCasePackageName, exactPackageName, regexPackageName, containsAllPackageName)
                    && matches(app.getNickname(), nickname, ignoreCaseNickname, exactNickname, regexNickname, containsAllNickname))
                result.add(app);
        }
        return result;
    }

    public static AppList filterAppsByOptions(Context context, AppMatchOptions options, AppList appList, boolean includeIgnored) {
        // Case is always ignored here, whatever the options hold.
        return filterApps(context, options.getAppName(), options.getPackageName(), options.getNickname(),
                true, options.exactAppName(), options.regexAppName(), options.containsAllAppName(),
                true, options.exactPackageName(), options.regexPackageName(), options.containsAllPackageName(),
                true, options.exactNickname(), options.regexNickname(), options.containsAllNickname(),
                appList, includeIgnored);
    }

    private static boolean matches(String value, String filter, boolean ignoreCase, boolean exact, boolean regex, boolean containsAll) {
        // A null filter matches any value, null included. A null value fails every non-null
        // filter.
        if (filter == null) return true;
        if (value == null) return false;
        // The flags are checked in the order exact, regex, contains-all, and the first one set
        // wins.
        if (exact) return ignoreCase ? value.equalsIgnoreCase(filter) : value.equals(filter);
        // find() lets the pattern match anywhere in the value, so anchors are needed for a
        // whole-value match. The pattern is compiled again for each app, and an invalid one throws
        // PatternSyntaxException.
        if (regex) return Pattern.compile(filter, ignoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(value).find();
        if (ignoreCase) {
            // toLowerCase uses the default locale.
            value = value.toLowerCase();
            filter = filter.toLowerCase();
        }
        // Plain substring test. An empty filter matches every non-null value.
        if (!containsAll) return value.contains(filter);
        // Splits on single spaces, so "big maps" needs both "big" and "maps" in any order. A
        // double space yields an empty word, which every value contains.
        for (String word : filter.split(" ")) {
            if (!value.contains(word)) return false;
        }
        return true;
    }
}
