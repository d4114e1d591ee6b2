/*
 * Tests icon-pack discovery and icon lookup with packages installed into Robolectric's package
 * manager. freshManager clears the IconPackManager singleton by reflection, so the next
 * getInstance builds a new manager. install registers a package together with a resolvable
 * activity for a given intent. The second test gives a pack a Resources subclass that answers
 * getIdentifier and getXml from a small in-memory appfilter. That way the target app's icon is
 * resolved without a real pack package.
 */
package iconpack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import com.fenvolia.autoapps.R;
import com.fenvolia.reactive.rx.util.DialogRx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class IconPackTest {
    private static final String TARGET = "com.example.target";
    private final ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

    private static IconPackManager freshManager() throws Exception {
        // The singleton field is private, so it is cleared through reflection; getInstance then
        // builds a new manager.
        Field instance = IconPackManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return IconPackManager.getInstance();
    }

    private void install(String packageName, Intent intent) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packageManager.installPackage(info);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".Main";
        // Registers the package as answering the intent, which is how pack and launcher queries
        // find it.
        packageManager.addResolveInfoForIntent(intent, resolveInfo);
    }

    @Test
    public void findsPacksAnsweringEitherThemeIntent() throws Exception {
        // With no pack installed, observing packs fails with NoIconPacksException.
        freshManager().observeIconPacks(true).test().assertError(NoIconPacksException.class);
        install("com.example.adw", new Intent("org.adw.launcher.THEMES"));
        // Packs are looked up again through a new manager after the install.
        IconPackManager manager = freshManager();
        // loadIconPacks emits the one installed pack, equal to what the manager returns for that
        // package name.
        DialogRx.loadIconPacks(null).test().assertValue(manager.getIconPack("com.example.adw"));
        install("com.example.gau", new Intent("com.gau.go.launcherex.theme"));
        // After the second install, the same manager reports both packs, one per theme intent.
        assertEquals(2, manager.getIconPacks(true).size());
        // No application label is registered, so the label here equals the package name.
        assertEquals("com.example.gau", manager.getIconPack("com.example.gau").label);
        manager.observeIconPacks(false).test().assertValueCount(2);
    }

    @Test
    public void appIconComesFromTheAppfilter() throws Exception {
        install("com.example.pack", new Intent("org.adw.launcher.THEMES"));
        // The target gets a launcher activity, TARGET.Main, whose component the appfilter names.
        install(TARGET, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(TARGET));
        packageManager.setApplicationIcon(TARGET, new ColorDrawable());
        IconPack pack = freshManager().getIconPack("com.example.pack");
        Resources base = RuntimeEnvironment.getApplication().getResources();
        HashSet<String> asked = new HashSet<>();
        // The pack's resources: its appfilter maps the target's launcher component to target_icon.
        pack.resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String packageName) {
                asked.add(name);
                // appfilter gets id 1, which getXml does not look at, and target_icon maps to a
                // drawable of this app. Any other name gets 0, meaning not found.
                return name.equals("appfilter") ? 1 : name.equals("target_icon") ? R.drawable.status_bar_icon : 0;
            }

            @Override
            public XmlResourceParser getXml(int id) {
                // Each call builds a new parser over one item mapping
                // ComponentInfo{TARGET/TARGET.Main} to the drawable target_icon.
                return parser("<resources><item component=\"ComponentInfo{" + TARGET + "/" + TARGET
                        + ".Main}\" drawable=\"target_icon\"/></resources>");
            }
        };
        assertNotNull(pack.getAppIcon(TARGET).blockingGet());
        // The lookup must have asked the pack for target_icon by name, showing the appfilter entry
        // was used.
        assertTrue(asked.contains("target_icon"));
        // getEntries yields one value for the one-item appfilter.
        pack.getEntries().test().assertValueCount(1);
        // A content URI with the pack's package as authority and the drawable name as path
        // resolves to an icon.
        assertNotNull(IconPackManager.getIconFromUri(Uri.parse("content://com.example.pack/target_icon")));
    }

    private static XmlResourceParser parser(String xml) {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            // XmlResourceParser is an interface, so a dynamic proxy forwards each call to the
            // method with the same name and parameter types on the pull parser.
            return (XmlResourceParser) Proxy.newProxyInstance(IconPackTest.class.getClassLoader(), new Class[]{XmlResourceParser.class},
                    (proxy, method, args) -> parser.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(parser, args));
        } catch (Exception e) {
            // Failures while creating the parser are rethrown unchecked, so the helper can be
            // called from the overridden getXml.
            throw new RuntimeException(e);
        }
    }
}
