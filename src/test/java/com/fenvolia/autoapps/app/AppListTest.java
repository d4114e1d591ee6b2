/*
 * Exercises the app list that is loaded from the package manager under Robolectric. It checks the
 * in-memory cache, the SQLite copy, per-package nickname and ignored flags, a schema upgrade and
 * the package-added broadcast. Each test starts with the static list, cache and database fields
 * set to null, and tearDown closes the database helper, so nothing carries over from one test to
 * the next. Fake packages are installed through the shadow package manager. Asynchronous loads are
 * driven by pumping the main looper until a result appears, and the assertions then read the list,
 * the cache path or the database directly.
 */
package com.fenvolia.autoapps.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvolia.common.PrefStorage;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // AppList and AppDatabase hold these as static fields that live for the whole test
        // process. Nulling them gives each test an empty store and a newly built database helper.
        clear(AppList.class, "apps");
        clear(AppList.class, "cachedApps");
        clear(AppDatabase.class, "instance");
    }

    @After
    public void tearDown() {
        // setUp only drops the reference to the helper, so without this close the previous test's
        // connection would stay open on the same file.
        AppDatabase.getInstance(context).close();
    }

    /**
     * Passing null as the target means this only works for static fields.
     */
    private static void clear(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * A launchable package gets an activity named the package plus ".Main" with a MAIN/LAUNCHER
     * filter. For example, "pkg.zeta" gets "pkg.zeta.Main", which the first test reads back as the
     * activity name.
     */
    private void install(String pkg, String label, String version, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        // A package that stops here is installed but has no launcher activity.
        if (!launchable) return;
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /**
     * Four packages are installed, but the first test expects only two in the list. Alpha is first
     * and zeta is second, so "pkg.nolaunch" (no launcher activity) and "pkg.noversion" (null
     * version name) are both left out.
     */
    private void installFour() {
        install("pkg.zeta", "Zeta", "1", true);
        install("pkg.alpha", "Alpha", "1", true);
        install("pkg.nolaunch", "NoLaunch", "1", false);
        install("pkg.noversion", "NoVersion", null, true);
    }

    /**
     * Polls at most 2500 times, about five seconds of sleeping, and idles the main looper between
     * checks so that results posted there get dispatched. It returns the last value, which can
     * still be null if the time runs out.
     */
    private static <T> T await(Callable<T> result) throws Exception {
        for (int i = 0; i < 2500 && result.call() == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(2);
        }
        return result.call();
    }

    private AppList load() throws Exception {
        AppList[] box = new AppList[1];
        // The lambda cannot assign a local variable, so the emitted list is stored in a
        // one-element array.
        AppList.getAppsAsync(context).subscribe(list -> box[0] = list);
        return await(() -> box[0]);
    }

    @Test
    public void emptyStoreReloadsFromSystemThenAnswersFromCacheOrDatabase() throws Exception {
        installFour();
        assertFalse(AppList.hasApps(context));
        AppList apps = load();
        // The list is sorted by label, so Alpha comes before Zeta even though zeta was installed
        // first.
        assertEquals(2, apps.size());
        assertEquals("Alpha", apps.get(0).getLabel());
        assertEquals("pkg.zeta.Main", apps.get(1).getActivityName());
        // Loading also writes the two listed apps into the database.
        assertEquals(2, AppDatabase.getInstance(context).getCount());

        AppList[] box = new AppList[1];
        // A true result with box already filled means the callback ran before runWithApps
        // returned.
        assertTrue(AppList.runWithApps(context, list -> box[0] = list));
        assertEquals(2, box[0].size());
        // With the cache dropped, the call still succeeds, so the list now comes from the rows
        // that load() wrote.
        clear(AppList.class, "cachedApps");
        assertTrue(AppList.runWithApps(context, list -> box[0] = list));
        assertEquals("pkg.alpha", box[0].get(0).getPackageName());
    }

    @Test
    public void nicknameAndIgnoredCarryOverReload() throws Exception {
        installFour();
        load();
        AppList.setNicknameForPackage(context, "pkg.zeta", "zz");
        // A nickname for a package that is not installed is accepted without throwing.
        AppList.setNicknameForPackage(context, "pkg.missing", "mm");
        AppList.setIgnoredForPackage(context, "pkg.alpha", true);
        // The reload keeps both flags: filterEnabled drops the ignored alpha and leaves zeta with
        // its nickname. A null input yields an empty list, not null.
        AppList enabled = AppList.filterEnabled(load());
        assertEquals(1, enabled.size());
        assertEquals("zz", enabled.get(0).getNickname());
        assertEquals(0, AppList.filterEnabled(null).size());

        AppList[] box = new AppList[1];
        // refreshApps reloads from the system, and the flags set earlier must still be attached to
        // the new entries.
        AppList.refreshApps(context, list -> box[0] = list);
        AppList apps = await(() -> box[0]);
        assertEquals("zz", apps.getByPackageName("pkg.zeta").getNickname());
        assertTrue(apps.getByPackageName("pkg.alpha").isIgnored());
        assertFalse(apps.getByPackageName("pkg.zeta").isIgnored());
    }

    @Test
    public void upgradeFromVersion4AddsColumnsAndResetsIgnored() {
        // Builds a version-4 file by hand with the old four-column table and one row, so the
        // helper has to run its upgrade path on open.
        SQLiteDatabase old = context.openOrCreateDatabase("apps.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE App (id TEXT PRIMARY KEY, label TEXT, activity TEXT, launchintent TEXT)");
        old.execSQL("INSERT INTO App (id, label) VALUES ('pkg.old', 'Old')");
        old.setVersion(4);
        old.close();

        // Opening through the helper upgrades the file to version 11. The old row must gain the
        // new columns, get 0 rather than null in ignored, and keep its label.
        SQLiteDatabase db = AppDatabase.getInstance(context).getReadableDatabase();
        assertEquals(11, db.getVersion());
        try (Cursor cursor = db.rawQuery("SELECT * FROM App", null)) {
            for (String column : new String[]{"description", "nick", "iconresid", "ignored"})
                assertTrue(column, cursor.getColumnIndex(column) >= 0);
            cursor.moveToFirst();
            assertFalse(cursor.isNull(cursor.getColumnIndex("ignored")));
            assertEquals(0, cursor.getInt(cursor.getColumnIndex("ignored")));
        }
        assertEquals("Old", AppDatabase.getInstance(context).getAllSortedByLabel().get(0).getLabel());
    }

    @Test
    public void packageAddedReloadsOnlyWhenEnabled() throws Exception {
        install("pkg.new", "New", "1", true);
        // Robolectric registers manifest receivers with their actions only, so the intent has no data.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED);
        // With the preference off, the receiver must not load anything. The loop only gives it
        // time to act before the check.
        PrefStorage.setBoolean(context, "enabled", false);
        context.sendBroadcast(added);
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(2);
        }
        assertFalse(AppList.hasApps(context));

        PrefStorage.setBoolean(context, "enabled", true);
        context.sendBroadcast(added);
        // The await callback returns null to mean "not loaded yet", so the loop keeps going until
        // hasApps turns true.
        assertNotNull(await(() -> AppList.hasApps(context) ? true : null));
        assertEquals("New", AppDatabase.getInstance(context).getAllSortedByLabel().get(0).getLabel());
    }
}
