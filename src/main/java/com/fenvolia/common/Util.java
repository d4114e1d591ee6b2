/*
 * Static helpers used across the app: UTF-8 conversion, package and permission queries, toasts and
 * notifications, separator-joined lists, and a permission request that returns its answer as an
 * RxJava Single. The request path checks hasPermissions first. Only when a permission is missing
 * does it add a headless PermissionsFragment, whose subject emits once the system replies.
 * getArrayListFromCsv and getCsvFromArrayListObject reverse each other when no item text contains
 * the separator.
 */
package com.fenvolia.common;

import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.fenvolia.common8.SdkLevel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.callback.ArgCallable;
import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;
import notifications.NotificationChannelFactory;

public class Util {
    public static byte[] getBytes(String text) {
        // Uses UTF-8, the same charset bytesToString decodes with.
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static String getAppLabel(Context context, String packageName, String defaultLabel) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 asks for no extra package data, and an unknown package gives defaultLabel
            // instead of an exception.
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return defaultLabel;
        }
    }

    public static boolean checkBooleanString(String text) {
        // The check ignores case, and null or any other text gives false: "TRUE" is true and "yes"
        // is false.
        return "true".equalsIgnoreCase(text);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Stops at the first permission not granted; with no permissions at all the loop is
        // skipped and the answer is true.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean canDrawOverlays() {
        // Below Android 6 (M) there is no runtime overlay permission, so the settings check is
        // skipped and true is returned.
        return SdkLevel.isBelow(Build.VERSION_CODES.M) || Settings.canDrawOverlays(App.getContext());
    }

    public static void showNotification(Context context, int icon, String title, String text) {
        String channelId = NotificationChannelFactory.create("Notifications", "App notifications", NotificationManager.IMPORTANCE_DEFAULT).getId();
        Notification notification = new Notification.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .build();
        // The id is the hash of title plus text, so posting the same title and text again replaces
        // the earlier notification.
        context.getSystemService(NotificationManager.class).notify((title + text).hashCode(), notification);
    }

    public static String getCsvFromArrayListObject(List<?> list, String separator, ArgCallable toString) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Object item : list) {
            // A separator goes only between items: [a, b] with ", " gives "a, b", and an empty
            // list gives an empty string.
            if (sb.length() > 0) sb.append(separator);
            sb.append(toString.call(item));
        }
        return sb.toString();
    }

    /**
     * With trim set, each entry is trimmed. Null or empty text gives an empty list.
     */
    public static ArrayList<String> getArrayListFromCsv(String csv, String separator, boolean trim) {
        ArrayList<String> result = new ArrayList<>();
        if (isNullOrEmpty(csv)) return result;
        // Pattern.quote makes the separator literal, so "." or "|" split as plain text; limit -1
        // keeps trailing empty entries, so "a,,b," with "," gives [a, , b, ].
        for (String item : csv.split(Pattern.quote(separator), -1)) {
            result.add(trim ? item.trim() : item);
        }
        return result;
    }

    public static boolean isNotEmpty(String text) {
        return !isNullOrEmpty(text);
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static Intent createIntent(Object prototype) {
        // Anything other than an Intent, null included, yields a new empty Intent; an Intent is
        // copied, so later changes leave the prototype alone.
        return prototype instanceof Intent ? new Intent((Intent) prototype) : new Intent();
    }

    public static void runWithControlPref(Context context, String controlPref, Runnable runnable) {
        // A missing preference reads as false, so the runnable runs only when the preference is
        // true.
        if (PrefStorage.getBoolean(context, controlPref, false)) {
            runnable.run();
        }
    }

    /**
     * Emits whether every permission was granted. Call it on the main thread.
     */
    public static Single<Boolean> requestPermissions(Activity activity, String... permissions) {
        // When every permission is already held, no fragment is added and true is emitted at once.
        if (hasPermissions(activity, permissions)) return Single.just(true);
        PermissionsFragment fragment = new PermissionsFragment();
        fragment.permissions = permissions;
        // Adding the fragment triggers its onAttach, which starts the system request.
        activity.getFragmentManager().beginTransaction().add(fragment, PermissionsFragment.TAG).commitAllowingStateLoss();
        return fragment.result;
    }

    public static class PermissionsFragment extends Fragment {
        public static final String TAG = "RequestPermissions";
        /**
         * Emits once with the combined answer; requestPermissions hands it to the caller before
         * the system replies.
         */
        final SingleSubject<Boolean> result = SingleSubject.create();
        /**
         * Set by requestPermissions before the fragment is added, because onAttach reads it.
         */
        String[] permissions;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
            // Starts false if the system returned a different number of results than permissions;
            // each denial then clears it.
            boolean granted = grantResults.length == requested.length;
            for (int grantResult : grantResults) {
                granted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            // The fragment removes itself before emitting, so it does not stay attached to the
            // activity.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            result.onSuccess(granted);
        }
    }

    public static InstalledApps getInstalledApps(Context context, boolean userApps, boolean systemApps) {
        PackageManager pm = context.getPackageManager();
        InstalledApps apps = new InstalledApps();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            // Each app falls into exactly one group by FLAG_SYSTEM; with both flags false the
            // result is empty.
            if (system ? systemApps : userApps) {
                apps.add(new AppInfo(info.packageName, info.loadLabel(pm).toString()));
            }
        }
        return apps;
    }
}
