/*
 * An installed app stored as an Entity whose id is its package name. The launch intent is turned
 * into an intent-scheme URI string by the constructor and parsed back in launch. launch starts the
 * app and then, as options ask, shows a notification and brings the home screen forward.
 * AppsHelper's filters read the label, package name, nickname and ignored flag.
 */
package com.fenvolia.autoapps.app;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.entities.Entity;

import java.net.URISyntaxException;

import app.launcher.AppsHelper;
import app.launcher.LaunchAppOptions;

/**
 * An installed app with a launch intent, stored by package name. The launch intent is kept as a
 * URI.
 */
public class AppInfo extends Entity {
    private String packageName;
    private String label;
    private String activityName;
    private String description;
    private String nickname;
    private int iconResId;
    private String launchIntent;
    private boolean ignored;

    /**
     * Leaves every field at its default, so the launch intent URI stays null until setIntentUri is
     * called.
     */
    public AppInfo() {
    }

    public AppInfo(String packageName, String label, String activityName, String description, String nickname, int iconResId, Intent launchIntent, boolean ignored) {
        this.packageName = packageName;
        this.label = label;
        this.activityName = activityName;
        this.description = description;
        this.nickname = nickname;
        this.iconResId = iconResId;
        // launchIntent must not be null, because toUri is called on it.
        this.launchIntent = launchIntent.toUri(Intent.URI_INTENT_SCHEME);
        this.ignored = ignored;
    }

    @Override
    public String getId() {
        // The id is the package name, so two entries for one package share an id.
        return packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    /**
     * This accessor pair reads and writes the description field.
     */
    public String getIconName() {
        return description;
    }

    public void setIconName(String description) {
        this.description = description;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * This accessor pair reads and writes the iconResId field.
     */
    public int getSortOrder() {
        return iconResId;
    }

    public void setSortOrder(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getIntentUri() {
        return launchIntent;
    }

    public void setIntentUri(String launchIntent) {
        this.launchIntent = launchIntent;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public boolean hasNickname() {
        // An empty nickname counts as none, so with nickname "" and label "Maps",
        // getNicknameOrLabel gives "Maps".
        return nickname != null && nickname.length() > 0;
    }

    public String getNicknameOrLabel() {
        return hasNickname() ? nickname : label;
    }

    /**
     * Starts the app as a new task. Launching in background brings the home screen back to the
     * front right after.
     */
    public void launch(Context context, LaunchAppOptions options) {
        try {
            // A malformed URI is logged, and the method returns before the notification and
            // home-screen steps.
            Intent intent = Intent.parseUri(launchIntent, Intent.URI_INTENT_SCHEME);
            // NEW_TASK lets the start work from a non-activity context such as a service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (URISyntaxException e) {
            AppsHelper.logError(context, e);
            return;
        }
        // The option is unboxed here, so a null value throws NullPointerException.
        if (options.getShowNotification())
            AppsHelper.showNotification(context, "Launched " + getNicknameOrLabel());
        // The home intent is started after the app, which puts the home screen in front and leaves
        // the launched app behind it.
        if (options.getLaunchInBackground()) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(home);
        }
    }
}
