package filter;

/**
 * The filter values of an action: a text per field and how to match it.
 */
public interface AppMatchOptions {
    String getAppName();

    Boolean exactAppName();

    Boolean regexAppName();

    Boolean containsAllAppName();

    String getPackageName();

    Boolean exactPackageName();

    Boolean regexPackageName();

    Boolean containsAllPackageName();

    String getNickname();

    Boolean exactNickname();

    Boolean regexNickname();

    Boolean containsAllNickname();
}
