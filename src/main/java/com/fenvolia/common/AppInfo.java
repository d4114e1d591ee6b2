package com.fenvolia.common;

/**
 * An installed app: its package name and its app name.
 */
public class AppInfo {
    private String packageName;
    private String appName;

    public AppInfo(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getName() {
        return appName;
    }
}
