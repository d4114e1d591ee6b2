/*
 * End-to-end Robolectric tests of the automation plugin. Each test opens a configuration screen
 * with the host's edit action, fills or picks fields, checks the result bundle and blurb, then
 * fires the bundle through the broadcast receiver. It then runs the started service by hand and
 * inspects the completion broadcast's result code and variables. Icon tests read pixel colours
 * back through content URIs.
 */
package com.fenvolia.autoapps;

import static android.os.Looper.getMainLooper;
import static com.fenvolia.common.tasker.IntentTaskerActionPlugin.*;
import static com.fenvolia.common.tasker.IntentTaskerPlugin.EXTRA_BUNDLE;
import static com.fenvolia.common.tasker.IntentTaskerPlugin.EXTRA_STRING_BLURB;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvolia.autoapps.activity.ActivityConfigLaunchApp;
import com.fenvolia.autoapps.activity.ActivityConfigRequestApps;
import com.fenvolia.autoapps.app.AppDatabase;
import com.fenvolia.autoapps.app.AppList;
import com.fenvolia.autoapps.example.TaskerHostExample;
import com.fenvolia.autoapps.broadcastreceiver.BroadcastReceiverFire;
import com.fenvolia.autoapps.service.ServiceLaunchApp;
import com.fenvolia.autoapps.service.ServiceQueryApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.io.InputStream;
import java.lang.reflect.Field;

import iconpack.IconPackManager;

/**
 * Plays Tasker's part: configures the actions through their screens and fires them through the
 * receiver and the services.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskerPluginTest {
    /**
     * Action of the completion intent passed to the plugin; fire polls sent broadcasts for it.
     */
    static final String DONE = "test.tasker.DONE";
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Nulls the static caches by reflection before each test; otherwise the app list, database
        // and icon-pack manager from an earlier test would survive.
        for (String f : new String[]{"apps", "cachedApps"}) clear(AppList.class, f);
        clear(AppDatabase.class, "instance");
        clear(IconPackManager.class, "instance");
        // Grants overlay permission by default; the permission test turns it off again.
        ShadowSettings.setCanDrawOverlays(true);
        // Installs three apps with distinct solid icon colours. Big Maps and Maps both contain
        // maps, which the query tests rely on.
        install("com.example.bigmaps", "Big Maps", 0xff0000ff);
        install("com.example.maps", "Maps", 0xff00ff00);
        install("com.example.mail", "Mail", 0xff000000);
    }

    /**
     * Sets a static field to null, so it works only on static fields; setAccessible lets it reach
     * private ones.
     */
    static void clear(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    ComponentName install(String pkg, String label, int iconColor) {
        return TaskerHostExample.install(context, pkg, label, iconColor);
    }

    /**
     * Runs everything queued on the main looper, then sleeps briefly so background work can
     * advance before the next check.
     */
    static void idle() throws InterruptedException {
        shadowOf(getMainLooper()).idle();
        Thread.sleep(2);
    }

    /**
     * A non-null saved bundle is passed as the bundle extra so the screen loads earlier settings.
     */
    PreferenceActivity open(Class<? extends PreferenceActivity> cls, Bundle saved) {
        Intent edit = new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING");
        if (saved != null) edit.putExtra(EXTRA_BUNDLE, saved);
        return Robolectric.buildActivity(cls, edit).setup().get();
    }

    static EditTextPreference field(PreferenceActivity activity, String key) {
        return (EditTextPreference) activity.findPreference(key);
    }

    /**
     * Finishing must yield RESULT_OK. The returned intent holds the configured bundle and blurb.
     */
    static Intent leave(PreferenceActivity activity) {
        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /** Fires the configured bundle as Tasker does and returns the completion intent. */
    Intent fire(Intent config, Class<? extends android.app.Service> service) throws Exception {
        // Addressed explicitly to the receiver, it carries the saved bundle and a completion
        // intent serialized as an intent URI.
        Intent fire = new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
                .setClass(context, BroadcastReceiverFire.class)
                .putExtra(EXTRA_BUNDLE, config.getBundleExtra(EXTRA_BUNDLE))
                .putExtra(EXTRA_COMPLETION_INTENT, new Intent(DONE).toUri(Intent.URI_INTENT_SCHEME));
        int[] code = {0};
        // Sent as an ordered broadcast with a final receiver, so the receiver's result code can be
        // read after it runs.
        context.sendOrderedBroadcast(fire, null, new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                code[0] = getResultCode();
            }
        }, null, 0, null, null);
        idle();
        // The receiver must set result code 3 and must have started the expected service class.
        assertEquals(3, code[0]);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services, so the test builds the service from the
        // captured intent and delivers one start command itself.
        Robolectric.buildService(service, started).create().startCommand(0, 1);
        // Polls up to 5000 rounds, idling between them, rescanning all broadcasts sent so far for
        // one with the DONE action.
        for (int i = 0; i < 5000; i++, idle())
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
                if (DONE.equals(sent.getAction())) return sent;
        throw new AssertionError("no completion");
    }

    static Bundle vars(Intent done) {
        return done.getBundleExtra(EXTRA_VARIABLES);
    }

    /**
     * Configures a launch action with only the app name and package name fields set, and returns
     * the activity's result intent.
     */
    Intent configureLaunch(String appName, String packageName) {
        PreferenceActivity activity = open(ActivityConfigLaunchApp.class, null);
        field(activity, "param_label_app_name").setText(appName);
        field(activity, "param_label_package_name").setText(packageName);
        return leave(activity);
    }

    @Test
    public void configureLaunchAppShowsLabelledFieldsPicksAppAndReturnsBundle() throws Exception {
        Bundle saved = new Bundle();
        saved.putString("param_label_nickname", "nav");
        PreferenceActivity activity = open(ActivityConfigLaunchApp.class, saved);
        // Counts every preference on the screen, so adding or removing one breaks this assertion.
        assertEquals(17 + 2, activity.getPreferenceScreen().getPreferenceCount());
        assertEquals("Ignore Case App Name", activity.findPreference("param_label_ignore_case_app_name").getTitle());
        assertEquals("Launch In Background", activity.findPreference("param_label_launch_in_background").getTitle());
        // A saved value reaches its field, which shows the screen reads the incoming bundle.
        assertEquals("nav", field(activity, "param_label_nickname").getText());

        EditTextPreference appName = field(activity, "param_label_app_name");
        pickApp(activity, appName, "Maps");
        assertEquals("Maps", appName.getText());
        Intent result = leave(activity);
        assertEquals("Maps", result.getBundleExtra(EXTRA_BUNDLE).getString("param_label_app_name"));
        // The blurb puts the nickname line before the app name line, quotes each value and joins
        // the lines with a newline.
        assertEquals("Name or Nickname: \"nav\"\nApp Name: \"Maps\"", result.getStringExtra(EXTRA_STRING_BLURB));
    }

    /**
     * Finds the Select App preference by its order, one past the target field, and clicks it. It
     * then waits up to 1000 idle rounds for the list dialog and clicks the row whose text equals
     * label.
     */
    void pickApp(PreferenceActivity activity, EditTextPreference target, String label) throws Exception {
        Preference browse = null;
        for (int i = 0; i < activity.getPreferenceScreen().getPreferenceCount(); i++)
            if (activity.getPreferenceScreen().getPreference(i).getOrder() == target.getOrder() + 1)
                browse = activity.getPreferenceScreen().getPreference(i);
        assertEquals("Select App", browse.getTitle());
        browse.getOnPreferenceClickListener().onPreferenceClick(browse);
        ListView list = null;
        for (int i = 0; i < 1000 && list == null; i++, idle())
            if (ShadowAlertDialog.getLatestAlertDialog() instanceof lists.ListDialog) {
                ViewGroup content = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
                // The list view is taken to be the dialog view's last child.
                list = (ListView) content.getChildAt(content.getChildCount() - 1);
            }
        int index = 0;
        while (!list.getAdapter().getItem(index).toString().equals(label)) index++;
        list.performItemClick(null, index, index);
        idle();
    }

    @Test
    public void configureQueryAppsPicksPackage() throws Exception {
        PreferenceActivity activity = open(ActivityConfigRequestApps.class, null);
        // This screen has one preference fewer than the launch screen.
        assertEquals(16 + 2, activity.getPreferenceScreen().getPreferenceCount());
        assertEquals("Icon Pack Package", activity.findPreference("param_label_query_apps_icon_cache").getTitle());
        EditTextPreference pkg = field(activity, "param_label_package_name");
        pickApp(activity, pkg, "Mail");
        Intent result = leave(activity);
        // Picking Mail stores its package name, not its label, and this blurb shows the value
        // without quotes, unlike the launch blurb.
        assertEquals("com.example.mail", result.getBundleExtra(EXTRA_BUNDLE).getString("param_label_package_name"));
        assertEquals("Package Name: com.example.mail", result.getStringExtra(EXTRA_STRING_BLURB));
    }

    @Test
    public void launchAppStartsExactMatchAndReturnsVariables() throws Exception {
        // Both Maps and Big Maps contain Maps, yet only com.example.maps is launched, using the
        // .Main component that install created.
        Intent done = fire(configureLaunch("Maps", null), ServiceLaunchApp.class);
        assertEquals(RESULT_CODE_OK, done.getIntExtra(EXTRA_RESULT_CODE, 0));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.maps", "com.example.maps.Main"), started.getComponent());
        assertEquals("com.example.maps", vars(done).getString("%alpackagename"));
        assertEquals("Maps", vars(done).getString("%allabel"));
    }

    @Test
    public void launchAppBlankNameUsesPackage() throws Exception {
        // A blank app name falls back to the package name, and the blurb leaves the empty app name
        // out.
        Intent config = configureLaunch("", "com.example.mail");
        assertEquals("Package Name: \"com.example.mail\"", config.getStringExtra(EXTRA_STRING_BLURB));
        Intent done = fire(config, ServiceLaunchApp.class);
        assertEquals("Mail", vars(done).getString("%allabel"));
    }

    @Test
    public void launchAppWithoutMatchFails() throws Exception {
        // No installed label matches, so the completion carries the failed code and an error
        // message variable.
        Intent done = fire(configureLaunch("Nothing", null), ServiceLaunchApp.class);
        assertEquals(RESULT_CODE_FAILED, done.getIntExtra(EXTRA_RESULT_CODE, 0));
        assertEquals("No matches found", vars(done).getString("%errmsg"));
    }

    @Test
    public void launchAppWithoutOverlayPermissionNotifies() throws Exception {
        // Without overlay permission the action fails, posts a notification and starts no
        // activity.
        ShadowSettings.setCanDrawOverlays(false);
        Intent done = fire(configureLaunch("Maps", null), ServiceLaunchApp.class);
        assertEquals(RESULT_CODE_FAILED, done.getIntExtra(EXTRA_RESULT_CODE, 0));
        assertEquals("Can´t run action. Check notifications.", vars(done).getString("%errmsg"));
        assertEquals("Need overlay permission", shadowOf(context.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0).extras.getString("android.title"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Queries for maps with the given icon pack and checks that exactly two apps come back, Big
     * Maps first and then Maps, with no third entry.
     */
    Bundle query(String iconPack) throws Exception {
        PreferenceActivity activity = open(ActivityConfigRequestApps.class, null);
        field(activity, "param_label_app_name").setText("maps");
        field(activity, "param_label_nickname").setText("");
        field(activity, "param_label_query_apps_icon_cache").setText(iconPack);
        Intent done = fire(leave(activity), ServiceQueryApps.class);
        assertEquals(RESULT_CODE_OK, done.getIntExtra(EXTRA_RESULT_CODE, 0));
        Bundle vars = vars(done);
        assertEquals("Big Maps", vars.getString("%alnames1"));
        assertEquals("com.example.bigmaps", vars.getString("%alpackagenames1"));
        assertEquals("com.example.bigmaps.Main", vars.getString("%alactivitynames1"));
        assertEquals("Maps", vars.getString("%alnames2"));
        assertEquals("com.example.maps", vars.getString("%alpackagenames2"));
        assertNull(vars.getString("%alnames3"));
        return vars;
    }

    /**
     * Opens the icon URI for a 1-based index, checks the PNG signature, decodes the image and
     * returns the colour of its top-left pixel.
     */
    int pixel(Bundle vars, int index) throws Exception {
        // Left open: closing needs java.io opened to Robolectric (--add-opens).
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(vars.getString("%alicons" + index)));
        byte[] png = in.readAllBytes();
        // In a PNG file, bytes 1 to 3 spell PNG after the leading signature byte.
        assertEquals("PNG", new String(png, 1, 3));
        return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0);
    }

    @Test
    public void queryAppsReturnsListsAndIcons() throws Exception {
        Bundle vars = query(null);
        assertTrue(vars.getString("%alicons2").startsWith("content://com.fenvolia.autoapps.imageprovider/"));
        // Each icon keeps the solid colour its app was installed with: Big Maps' colour first,
        // then Maps'.
        assertEquals(0xff0000ff, pixel(vars, 1));
        assertEquals(0xff00ff00, pixel(vars, 2));
    }

    @Test
    public void queryAppsTakesIconsFromIconPack() throws Exception {
        // Installs a package whose activity answers the themes intent action, so it can be found
        // as an icon pack.
        ComponentName pack = install("com.example.iconpack", "Pack", 0);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(pack, new IntentFilter("org.adw.launcher.THEMES"));
        Resources own = context.getResources();
        // The pack draws the green app's icon as red: drawable "com_example_maps_com_example_maps_main".
        ShadowPackageManager.resources.put("com.example.iconpack", new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return name.equals("com_example_maps_com_example_maps_main") ? 1 : 0;
            }

            @Override
            public android.graphics.drawable.Drawable getDrawable(int id) {
                return new ColorDrawable(0xffff0000);
            }
        });
        Bundle vars = query("com.example.iconpack");
        // With a pack set, the second icon's URI ends with the pack's package name plus .png.
        assertTrue(vars.getString("%alicons2").endsWith("com.example.iconpack.png"));
        // Big Maps has no drawable in the pack, so it keeps its own colour, while Maps takes the
        // pack's red.
        assertEquals(0xff0000ff, pixel(vars, 1));
        assertEquals(0xffff0000, pixel(vars, 2));
    }
}
