/*
 * Options read by AppInfo.launch. Both are boxed Booleans, and launch unboxes them, so a null
 * option throws there.
 */
package app.launcher;

public class LaunchAppOptions {
    private final Boolean showNotification;
    private final Boolean launchInBackground;

    public LaunchAppOptions(Boolean showNotification, Boolean launchInBackground) {
        this.showNotification = showNotification;
        this.launchInBackground = launchInBackground;
    }

    public Boolean getShowNotification() {
        return showNotification;
    }

    public Boolean getLaunchInBackground() {
        return launchInBackground;
    }
}
