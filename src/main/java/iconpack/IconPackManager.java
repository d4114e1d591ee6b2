/*
 * Discovers installed icon packs by querying the activities that answer two theme intent actions,
 * builds one IconPack per package and caches them by package name. getIconPacks rebuilds that
 * cache on first use or on reload, and it is synchronized, so concurrent callers wait for one
 * scan. getIconPack and getIconFromUri read through the cache without reloading. observeIconPacks
 * runs the same scan on subscription and emits each pack, or fails with NoIconPacksException when
 * none are found.
 */
package iconpack;

import rx.RxSchedulers;

import io.reactivex.Observable;

import io.reactivex.functions.Function;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvolia.common.App;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class IconPackManager{

    private static IconPackManager instance;
    private Context context;

    /**
     * Package name to IconPack; null until the first scan, and replaced by a new map on each
     * reload.
     */
    private HashMap themeCache = null;

    public static IconPackManager getInstance() {
        if( instance ==null ) {
            instance = new IconPackManager(App.getContext());
        }
        return instance;
    }

    private IconPackManager(Context context ) {
        this.context = context;
    }

    /**
     * If the package can't be found the label stays null, but the pack is still returned and
     * cached.
     */
    private static IconPack createIconPack( Context context, String packageName, IconPackManager iconPackManager ) {
        IconPack iconPack = new IconPack(iconPackManager);

        iconPack.packageName = packageName;

        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(iconPack.packageName, PackageManager.GET_META_DATA);
            iconPack.label =  context.getPackageManager().getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return iconPack;
    }


    private IconPack loadIconPack( String packageName ) {
        return createIconPack( context, packageName, this );
    }

    public static Bitmap getIconFromUri(Uri uri) {
        String authority = uri.getAuthority();
        // Drops the leading slash: a URI with authority a.b and path /icon_name loads drawable
        // icon_name from pack a.b.
        String entry = uri.getPath().substring(1);
        IconPack iconPack = IconPackManager.getInstance().getIconPack(authority);
        if(iconPack==null) {
            return null;
        }
        return iconPack.getBitmap( entry );
    }

    public static Bitmap getIconFromUriString(String uri) {
        return getIconFromUri(Uri.parse(uri));
    }

    public synchronized HashMap getIconPacks( boolean reload ) {
        // A reload builds new IconPack objects, so their parsed appfilter state is lost; maps
        // returned earlier are not modified.
        if (themeCache == null || reload ) {

            themeCache = new HashMap();

            PackageManager pm = context.getPackageManager();
            Intent themesIntent = new Intent( "org.adw.launcher.THEMES" );
            List<ResolveInfo> adwList = pm.queryIntentActivities( themesIntent, PackageManager.GET_META_DATA );

            Intent themesGau = new Intent( "com.gau.go.launcherex.theme" );
            List<ResolveInfo> gauList = pm.queryIntentActivities( themesGau, PackageManager.GET_META_DATA );

            List<ResolveInfo> combinedList = new ArrayList<ResolveInfo>();
            combinedList.addAll(adwList);
            combinedList.addAll(gauList);

            // A package matching both intents is put twice, and the later instance replaces the
            // first.
            for( ResolveInfo resolveInfo : combinedList ) {
                IconPack iconPack = loadIconPack(resolveInfo.activityInfo.packageName);
                if( iconPack != null ) {
                    themeCache.put(iconPack.packageName, iconPack);
                }
            }

        }

        return themeCache;
    }

    public Context getContext() {
        return context;
    }

    public IconPack getIconPack(String packageName) {
        return (IconPack) getIconPacks(false).get(packageName);
    }


    public Observable observeIconPacks(final boolean reload) {
        return RxSchedulers.start().flatMap(new Function() {
            @Override
            public Observable apply(Object ignored) {
                // The scan happens at subscription time; an empty result is reported as
                // NoIconPacksException rather than an empty stream.
                Collection iconPacks = getIconPacks(reload).values();
                if(iconPacks.size()>0) {
                    return Observable.fromIterable(iconPacks);
                } else {
                    return Observable.error(new NoIconPacksException());
                }
            }
        });
    }
}
