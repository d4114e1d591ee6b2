/*
 * Robolectric tests that run a fixed three-app list through AppsHelper's filters and compare the
 * surviving package names in order.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.fenvolia.autoapps.app.AppInfo;
import com.fenvolia.autoapps.app.AppList;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import filter.AppMatchOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Two labels contain Maps, only Camera is marked ignored, and Maps Lite has no nickname. The
     * assertions below rely on these facts.
     */
    private final AppList apps = new AppList(Arrays.asList(
            app("com.google.maps", "Google Maps", "nav", false),
            app("org.maps.lite", "Maps Lite", null, false),
            app("com.android.camera", "Camera", "cam", true)));

    private static AppInfo app(String pkg, String label, String nickname, boolean ignored) {
        return new AppInfo(pkg, label, pkg + ".Main", null, nickname, 0, new Intent(Intent.ACTION_MAIN).setPackage(pkg), ignored);
    }

    private static List<String> packages(AppList list) {
        List<String> result = new ArrayList<>();
        for (AppInfo app : list) result.add(app.getPackageName());
        return result;
    }

    /**
     * Filters on app name alone. The four flags fill the slots right after the three filter
     * strings, and all remaining flags are false.
     */
    private List<String> byName(String name, boolean ignoreCase, boolean exact, boolean regex, boolean containsAll) {
        return packages(AppsHelper.filterApps(context, name, null, null, ignoreCase, exact, regex, containsAll,
                false, false, false, false, false, false, false, false, apps, false));
    }

    @Test
    public void appNameRules() {
        // Plain matching is a case-sensitive substring test: Maps is in both map labels, and
        // lowercase maps finds nothing until case is ignored.
        assertEquals(Arrays.asList("com.google.maps", "org.maps.lite"), byName("Maps", false, false, false, false));
        assertEquals(Arrays.asList(), byName("maps", false, false, false, false));
        assertEquals(Arrays.asList("com.google.maps", "org.maps.lite"), byName("maps", true, false, false, false));
        // Exact matching needs the whole label, so maps lite equals Maps Lite only when case is
        // ignored.
        assertEquals(Arrays.asList("org.maps.lite"), byName("maps lite", true, true, false, false));
        assertEquals(Arrays.asList(), byName("maps lite", false, true, false, false));
        // With regex on, ^maps anchors at the start of the label, so only Maps Lite matches.
        assertEquals(Arrays.asList("org.maps.lite"), byName("^maps", true, false, true, false));
        // With containsAll the words may appear in any order, so maps google finds the one label
        // that holds both, which the plain search below misses.
        assertEquals(Arrays.asList("com.google.maps"), byName("maps google", true, false, false, true));
        assertEquals(Arrays.asList(), byName("maps google", true, false, false, false));
    }

    @Test
    public void severalFieldsAndIgnoredApps() {
        // The name and package filters combine. The true flag in the later group must make the
        // package filter a regex, since no package contains ^com\. literally.
        assertEquals(Arrays.asList("com.google.maps"), packages(AppsHelper.filterApps(context, "maps", "^com\\.", null,
                true, false, false, false, false, false, true, false, false, false, false, false, apps, false)));
        // Nickname a fits both nav and cam, but Camera is ignored and dropped while the last
        // argument is false.
        assertEquals(Arrays.asList("com.google.maps"), packages(AppsHelper.filterApps(context, null, null, "a",
                false, false, false, false, false, false, false, false, false, false, false, false, apps, false)));
        // With the last argument true the ignored Camera app is kept, so package text com. matches
        // both com packages.
        assertEquals(Arrays.asList("com.google.maps", "com.android.camera"), packages(AppsHelper.filterApps(context, null, "com.", null,
                false, false, false, false, false, false, false, false, false, false, false, false, apps, true)));
    }

    @Test
    public void filterByOptionsIgnoresCase() {
        // App name "MAPS LITE" exact, package name "ORG", every other getter null or false.
        AppMatchOptions options = (AppMatchOptions) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{AppMatchOptions.class},
                (proxy, method, args) -> method.getName().equals("getAppName") ? "MAPS LITE" : method.getName().equals("getPackageName") ? "ORG"
                        : method.getReturnType() == Boolean.class ? (Object) method.getName().equals("exactAppName") : null);
        // Maps Lite passes although the proxy answers true only for exactAppName: its label equals
        // MAPS LITE and its package contains ORG only when case is ignored.
        assertEquals(Arrays.asList("org.maps.lite"), packages(AppsHelper.filterAppsByOptions(context, options, apps, false)));
    }
}
