package app.launcher;

/**
 * The apps Query Apps found, index i of each array being the same app. The field names become the
 * Tasker variable names.
 */
public class AppListVariables {
    private final String[] names;
    private final String[] packageNames;
    private final String[] icons;
    private final String[] activityNames;

    public AppListVariables(String[] names, String[] packageNames, String[] icons, String[] activityNames) {
        this.names = names;
        this.packageNames = packageNames;
        this.icons = icons;
        this.activityNames = activityNames;
    }
}
