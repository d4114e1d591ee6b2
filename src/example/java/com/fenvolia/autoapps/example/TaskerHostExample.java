/*
 * Drives both plugin actions end to end the way Tasker would, with Robolectric standing in for
 * Android. main runs the single test through JUnitCore. playTasker installs three launcher apps
 * and registers a receiver that stores any completion broadcast in the shared completion field.
 * configure fills a settings screen and returns the intent it finishes with. fire sends that
 * intent's bundle in a FIRE_SETTING broadcast, runs by hand the service the plugin's receiver
 * started, then polls the main looper until completion is set.
 */
package com.fenvolia.autoapps.example;

import static com.fenvolia.common.tasker.IntentTaskerActionPlugin.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

import com.fenvolia.autoapps.activity.ActivityConfigLaunchApp;
import com.fenvolia.autoapps.activity.ActivityConfigRequestApps;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.TreeSet;

/**
 * Plays Tasker's part under Robolectric: installs apps, configures both actions through their
 * screens, fires them and prints what comes back. Run: mvn -q -B test-compile exec:java
 * -Dexec.classpathScope=test -Dexec.mainClass=com.fenvolia.autoapps.example.TaskerHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class TaskerHostExample {
    /**
     * Both the completion URI that fire builds and the receiver registered in playTasker use this
     * action, so the two must stay equal for the poll loop to end.
     */
    static final String DONE = "example.tasker.ACTION_DONE";
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The receiver writes this on the main looper. fire resets it before starting each service and
     * reads it after polling, and null there means no completion has arrived yet.
     */
    Intent completion;

    public static void main(String[] args) {
        // The default is set only when the property is absent, so a value given on the command
        // line takes precedence.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null)
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(TaskerHostExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit status is 0 only when every test passed, so a shell script can check the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void playTasker() throws Exception {
        // Two labels contain "Maps" and one does not, so the app-name filters set in configure
        // have a near match and a non-match to tell apart.
        install(context, "com.example.maps", "Maps", 0xff00ff00);
        install(context, "com.example.bigmaps", "Big Maps", 0xff0000ff);
        install(context, "com.example.mail", "Mail", 0xff000000);
        // Grants the draw-over-other-apps permission in Robolectric's settings shadow before
        // anything is fired, so any check of it sees the permission as granted.
        ShadowSettings.setCanDrawOverlays(true);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                completion = intent;
            }
        }, new IntentFilter(DONE), Context.RECEIVER_EXPORTED);

        // Robolectric records activity starts rather than performing them, so the launched app is
        // read back from the shadow application's queue of started activities.
        fire("Launch App", configure(ActivityConfigLaunchApp.class, "Maps"));
        System.out.println("Started: " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The lower-case "maps" is matched against labels written as "Maps" and "Big Maps".
        fire("Query Apps", configure(ActivityConfigRequestApps.class, "maps"));
    }

    /** Installs an app with a launcher activity and an icon of the given colour. */
    public static ComponentName install(Context context, String pkg, String label, int iconColor) {
        // The PackageInfo is built by hand, and the label goes in nonLocalizedLabel so that no
        // string resources are needed to show it.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.installPackage(info);
        pm.setApplicationIcon(pkg, new ColorDrawable(iconColor));
        // The launcher activity is named after the package, so "com.example.maps" gives
        // "com.example.maps.Main".
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity and its MAIN/LAUNCHER filter are registered with the shadow package
        // manager, which lets launcher-intent queries find the app.
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, filter);
        return main;
    }

    Intent configure(Class<? extends PreferenceActivity> screen, String appName) {
        // setup() takes the screen through create, start and resume with an EDIT_SETTING intent.
        // The app-name text must be set before finish(), because finishing is what makes the
        // screen produce its result intent.
        PreferenceActivity activity = Robolectric.buildActivity(screen,
                new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")).setup().get();
        ((EditTextPreference) activity.findPreference("param_label_app_name")).setText(appName);
        activity.finish();
        // The result intent carries the blurb and the settings bundle that fire reads.
        return shadowOf(activity).getResultIntent();
    }

    /** Sends FIRE_SETTING, runs the service the receiver started, waits for the completion intent. */
    void fire(String name, Intent config) throws Exception {
        System.out.println("== " + name + "\nBlurb: " + config.getStringExtra(EXTRA_STRING_BLURB));
        // The broadcast is limited to this app's own package. The completion intent travels as an
        // intent-scheme URI string, which Intent.parseUri can rebuild.
        Intent fire = new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_BUNDLE, config.getBundleExtra(EXTRA_BUNDLE))
                .putExtra(EXTRA_COMPLETION_INTENT, new Intent(DONE).toUri(Intent.URI_INTENT_SCHEME));
        // The final receiver of the ordered broadcast prints the result code that the plugin's
        // receiver left set.
        context.sendOrderedBroadcast(fire, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                System.out.println("Receiver answered: " + getResultCode());
            }
        }, null, 0, null, null);
        // Idling the main looper delivers the broadcast, and the plugin's receiver can then start
        // its service.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records service starts. If the receiver started no service, this is
        // null and the next line throws.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Resetting completion before the service runs stops the result of an earlier fire from
        // being read as this one's.
        completion = null;
        // The service class is loaded by name from the recorded intent, and startCommand(0, 1)
        // passes flags 0 and start id 1.
        Robolectric.buildService((Class<android.app.Service>) Class.forName(service.getComponent().getClassName()), service)
                .create().startCommand(0, 1);
        // Polls up to 5000 times with 2 ms sleeps, about 10 s plus idle time, and each idle can
        // deliver the completion broadcast. If none arrives, completion stays null and the read
        // below throws, which the test reports as a failure.
        for (int i = 0; i < 5000 && completion == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        System.out.println("Result code: " + completion.getIntExtra(EXTRA_RESULT_CODE, 0));
        // A TreeSet sorts the variable names so the printout order stays the same from run to run.
        for (String key : new TreeSet<>(completion.getBundleExtra(EXTRA_VARIABLES).keySet()))
            System.out.println("  " + key + " = " + completion.getBundleExtra(EXTRA_VARIABLES).getString(key));
    }
}
