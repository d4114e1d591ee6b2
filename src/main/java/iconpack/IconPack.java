/*
 * Reads an installed icon-pack application's appfilter, from its compiled XML resource or else its
 * assets, into a map from launcher component strings to drawable names, plus background, mask,
 * overlay and scale settings. loadEntries runs that parse on subscription and emits one IconEntry
 * per mapping, and the loaded flag keeps later calls from parsing again unless reload is
 * requested. getAppIcon and getIconOrDefault find a package's launch component and look it up in
 * those entries. If the pack has a matching drawable it is returned as a bitmap; otherwise
 * composeIcon draws the app's own bitmap onto a pack background. The pack's Resources are fetched
 * once and cached, and packageName must be set before any lookup because every resource is
 * resolved against it.
 */
package iconpack;

import lists.ResourceNames;

import rx.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fenvolia.common.App;
import com.fenvolia.common.Drawables;
import com.fenvolia.common.Util;
import com.fenvolia.common.web.ImageManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IconPack {
	/**
	 * Package of the icon-pack application; resources, identifiers and entry URIs are all resolved
	 * against it, so it must be set before loading.
	 */
	public String packageName;
    public String label;
    /**
     * Set only after an appfilter pass finishes without an exception; while false, every
     * loadEntries call parses again.
     */
    private boolean loaded;

    /**
     * Cached by getPackResources and null until the pack's resources are first requested.
     */
    Resources resources = null;

    /**
     * Maps a component string from appfilter items to a drawable name in the pack; the first
     * mapping read for a component wins.
     */
    private HashMap componentToDrawable = new HashMap();
    /**
     * Bitmaps from iconback img attributes; composeIcon picks one at random, and with none it
     * returns the app bitmap unchanged.
     */
    private List backgrounds = new ArrayList();
    private Bitmap iconMask = null;
    private Bitmap iconUpon = null;
    /**
     * Factor from the scale element, applied only when an app bitmap is larger than the chosen
     * background.
     */
    private float scale = 1.0f;

    private int entryCount;
    private IconPackManager manager;

    public IconPack(IconPackManager iconPackManager) {
    	manager = iconPackManager;
    }

    /**
     * Builds an icon the size of a random background: the app bitmap is centered on it, then cut
     * by the mask (or by the background's own alpha when there is no mask), then the overlay is
     * drawn on top.
     */
    private Bitmap composeIcon(String key, Bitmap appBitmap) {
        if ( this.backgrounds.size() == 0 ) {
            return appBitmap;
        }

        int i = new Random().nextInt(this.backgrounds.size());
        Bitmap image = (Bitmap)this.backgrounds.get(i);

        int w = image.getWidth();
        int h = image.getHeight();

        Bitmap result = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap( image, 0, 0, null);

        Bitmap appIcon;
        // Oversized app bitmaps shrink to background times scale: a 256x256 icon on a 192x192
        // background with scale 0.8 becomes 153x153 (153.6 truncated) and is drawn at offset
        // (192-153)/2 = 19.
        if ((appBitmap.getWidth() > w) || (appBitmap.getHeight() > h)) {
            appIcon = Bitmap.createScaledBitmap( appBitmap, (int)(w * this.scale), (int)(h * this.scale), false);
        } else {
            // Icons that fit are copied at their own size and only centered, never enlarged.
            appIcon = Bitmap.createBitmap( appBitmap);
        }

        if ( this.iconMask != null ) {
            Bitmap workingBitmap = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(workingBitmap);
            maskCanvas.drawBitmap( this.iconMask, 0, 0, new Paint());

            Paint maskPaint = new Paint( Paint.ANTI_ALIAS_FLAG);
            // DST_OUT erases the background and app icon already drawn wherever the mask is
            // opaque; the mask is drawn at its own size from the top-left corner.
            maskPaint.setXfermode(new PorterDuffXfermode( PorterDuff.Mode.DST_OUT));

            canvas.drawBitmap( appIcon, (w - appIcon.getWidth()) / 2, (h - appIcon.getHeight()) / 2, null);
            canvas.drawBitmap( workingBitmap, 0, 0, maskPaint);
            maskPaint.setXfermode(null);
        } else {
            Bitmap workingBitmap = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(workingBitmap);
            maskCanvas.drawBitmap( image, 0, 0, new Paint());

            Paint maskPaint = new Paint( Paint.ANTI_ALIAS_FLAG);
            // With no mask, DST_IN keeps the composed pixels only where the background itself is
            // opaque, clipping the app icon to the background's shape.
            maskPaint.setXfermode(new PorterDuffXfermode( PorterDuff.Mode.DST_IN));

            canvas.drawBitmap( appIcon, (w - appIcon.getWidth()) / 2, (h - appIcon.getHeight()) / 2, null);
            canvas.drawBitmap( workingBitmap, 0, 0, maskPaint);
            maskPaint.setXfermode(null);
        }

        // The overlay goes on last, so the mask never cuts it.
        if ( this.iconUpon != null ) {
            canvas.drawBitmap(this.iconUpon, 0, 0, null);
        }

        return result;
    }

    /**
     * Shared by every pack and loaded once from the app's resources; pickIcon compares against it
     * by identity to tell that no pack drawable was found.
     */
    private static Drawable defaultIcon;
    private static Drawable getDefaultIcon() {
        if(defaultIcon ==null) {
            defaultIcon = App.getContext().getResources().getDrawable(Drawables.defaultIcon);
        }
        return defaultIcon;
    }

    /**
     * Throws NameNotFoundException when the pack package is not installed; once obtained, the
     * result is reused for all later lookups.
     */
    private Resources getPackResources() throws PackageManager.NameNotFoundException {
        if(resources ==null) {
            resources = manager.getContext().getPackageManager().getResourcesForApplication(packageName);
        }
        return resources;
    }

    /**
     * Parses on first use or when reload is true; on reload neither collection is cleared, so
     * existing mappings stay and iconback bitmaps are appended again.
     */
    private Observable loadAppFilter(boolean reload, Object param) {
        if(reload|| !loaded) {
            InputStream open = null;
            try {
                Resources resources = getPackResources();
                // A compiled res/xml/appfilter is preferred; identifier 0 means it is absent, and
                // then assets/appfilter.xml is parsed instead.
                int appFilterId = resources.getIdentifier("appfilter", "xml", packageName);
                XmlPullParser parser = null;
                if (appFilterId > 0) {
                    parser = resources.getXml(appFilterId);
                } else {
                    try {
                        // If the asset cannot be opened the parser stays null and nothing is read,
                        // yet loaded is still set to true.
                        open = resources.getAssets().open("appfilter.xml");
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        factory.setNamespaceAware(true);
                        parser = factory.newPullParser();
                        parser.setInput(open, "utf-8");
                    } catch (IOException ignored) {
                    }
                }
                if (parser != null) {
                    for (int eventType = parser.getEventType();
                         eventType != XmlPullParser.END_DOCUMENT;
                         eventType = parser.next()) {
                        if (eventType != XmlPullParser.START_TAG)
                            continue;
                        if (parser.getName().equals("iconback")) {
                            // Every attribute whose name starts with img adds one background;
                            // names that don't resolve to a bitmap are skipped.
                            for (int i = 0; i < parser.getAttributeCount(); ++i)
                                if (parser.getAttributeName(i).startsWith("img")) {
                                    Bitmap icon = getBitmap(parser.getAttributeValue(i));
                                    if (icon != null)
                                        backgrounds.add(icon);
                                }
                        } else if (parser.getName().equals("iconmask")) {
                            // Only the first attribute is checked, and only when it is named img1;
                            // a later occurrence of the element overwrites the earlier bitmap.
                            if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equals("img1"))
                                iconMask = getBitmap(parser.getAttributeValue(0));
                        } else if (parser.getName().equals("iconupon")) {
                            if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equals("img1"))
                                iconUpon = getBitmap(parser.getAttributeValue(0));
                        } else if (parser.getName().equals("scale")) {
                            // A non-numeric factor makes Float.valueOf throw; the generic catch
                            // prints it, and loaded stays false.
                            if (parser.getAttributeCount() > 0 && parser.getAttributeName(0).equals("factor"))
                                scale = Float.valueOf(parser.getAttributeValue(0));
                        } else if(parser.getName().equals("item")) {
                            String component = null;
                            String drawable = null;
                            for(int i=0; i<parser.getAttributeCount(); i++) {
                                if( parser.getAttributeName(i).equals("component") ) {
                                    component = parser.getAttributeValue(i);
                                } else if( parser.getAttributeName(i).equals("drawable") ) {
                                    drawable = parser.getAttributeValue(i);
                                }
                            }
                            // A duplicate component keeps its first drawable, and an item without
                            // a component attribute is stored under a null key; entryCount counts
                            // distinct components.
                            if(!componentToDrawable.containsKey(component)) {
                                componentToDrawable.put(component,drawable);
                                entryCount++;
                            }
                        }
                    }
                }

                // Reached only when no exception escaped the parse; entries added by a failed pass
                // stay in the collections.
                loaded= true;
            }  catch (PackageManager.NameNotFoundException e) {
            } catch (XmlPullParserException ignored) {
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // The asset stream, if it was opened, is closed whatever happened in the
                    // parse.
                    if (open != null) open.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Emits whatever mappings are present, even after a failed or skipped parse.
        return toEntryList();
    }

    private Observable toEntryList() {
        // Each map entry becomes an IconEntry owned by this pack; the entry set is read when the
        // stream is subscribed.
        return Observable.fromIterable(componentToDrawable.entrySet()).map(o -> toEntry((Map.Entry) o));
    }

    /**
     * Any lookup failure, including firstOrError finding no match, becomes an entry with null
     * fields so drawable resolution still runs.
     */
    private SingleSource errorResult(Throwable ignored) {
        return Single.just(new IconEntry(null, null, null));
    }

    /**
     * Tries the exact appfilter mapping first, then a pack drawable named after the text inside
     * the braces, so {a.b/a.b.Main} becomes a_b_a_b_main; failing both, it returns the given
     * default.
     */
    private Drawable resolveDrawable(String packageName, Drawable defaultIcon, IconEntry t) throws PackageManager.NameNotFoundException {
        String drawableName = (String)componentToDrawable.get(packageName);

        if( drawableName !=null ) {
            // May be null when the pack's resources can't be obtained; pickIcon then composes the
            // icon.
            return getDrawable(drawableName);
        }

        int start = packageName.indexOf("{") + 1;
        int end = packageName.indexOf("}", start);

        // When '{' is missing, start is 0; when no '}' follows it, end is -1 and the name fallback
        // is skipped.
        if( end>start ) {
            String iconName = packageName.substring(start,end).toLowerCase(Locale.getDefault()).replace(".","_").replace("/","_");
            Resources resources = getPackResources();
            int id = resources.getIdentifier( iconName, "drawable", this.packageName);
            if( id>0 ) {
                return getDrawable(iconName);
            }
        }
        return defaultIcon;
    }

    /**
     * A resolved pack drawable wins; null or the identical default drawable sends every miss to
     * composeIcon.
     */
    private Bitmap pickIcon(Drawable defaultIcon, String packageName, Bitmap appIcon, Drawable drawable) {
            if( drawable != null && defaultIcon != drawable ) {
                return ImageManager.drawableToBitmap(drawable);
            } else {
                return composeIcon(packageName, appIcon);
            }
    }

    private IconEntry toEntry(Map.Entry entry) {
        return new IconEntry(this,(String) entry.getKey(), (String) entry.getValue());
    }

    public Single loadIconForPackage( String packageName, Drawable defaultIcon) {
        PackageManager packageManager = manager.getContext().getPackageManager();
        // The launch activity's ComponentName string is the key matched against appfilter
        // components.
        String component = packageManager.getLaunchIntentForPackage(packageName) != null ? packageManager.getLaunchIntentForPackage(packageName).getComponent().toString() : null;
        if (Util.isNullOrEmpty(component)) {
            // Packages without a launch intent get defaultIcon directly, which pickIcon later
            // turns into a composed icon.
            return Single.just(defaultIcon);
        } else {
            // Loads entries (parsing if needed), keeps the first one with the same component, and
            // resolves its drawable.
            return this.loadEntries(false).filter((entry) -> {
                return component.equals(((IconEntry)entry).getComponentName());
            }).firstOrError().onErrorResumeNext((t) -> this.errorResult((Throwable)t)).map((t) -> this.resolveDrawable(component, defaultIcon, (IconEntry)t));
        }
    }

    public Single getAppIcon( String packageName) {
        if (packageName == null) {
            // A null package is reported through the Single rather than thrown.
            return Single.error(new NullPointerException());
        } else {
            // The app's own bitmap is fetched at call time, before the returned Single is
            // subscribed.
            return this.getIconOrDefault(packageName, ImageManager.AppIconHelperV26.getAppIcon(App.getContext().getPackageManager(), packageName));
        }
    }

    public Single getIconOrDefault(String packageName, Bitmap appIcon) {
        Drawable defaultIcon = IconPack.getDefaultIcon();
        // Chains lookup and fallback: loadIconForPackage yields a pack drawable or the default,
        // and pickIcon turns either into the final bitmap.
        return this.loadIconForPackage(packageName, defaultIcon).map((t) -> this.pickIcon(defaultIcon, packageName, appIcon, (Drawable)t));
    }

    /**
     * One appfilter mapping; owner is kept so the drawable URI names the pack it comes from.
     */
    public class IconEntry{
        private IconPack owner;
        private String componentName;
        private String drawableName;

        public IconEntry(IconPack iconPack, String componentName, String drawableName) {
            this.owner = iconPack;
            this.componentName = componentName;
            this.drawableName = drawableName;
        }

        public String getComponentName() {
            return componentName;
        }

        public String getDrawableName() {
            return drawableName;
        }
        public String getDrawableId() {
            // Built by ResourceNames from the owning pack's package name and this entry's drawable
            // name.
            return ResourceNames.getDrawableUri(owner.packageName, this.drawableName).toString();
        }
    }

    public Observable getEntries() {
        return loadEntries(false);
    }

    public Observable loadEntries(boolean reload) {
        // Parsing runs inside flatMap for each item RxSchedulers.start emits, so nothing is read
        // until subscription.
        return RxSchedulers.start().flatMap(o -> loadAppFilter(reload, o));
    }

    /**
     * Returns a mutable copy of a BitmapDrawable from the pack, or null when the pack is missing,
     * the name is unknown or the drawable isn't a bitmap.
     */
    public Bitmap getBitmap( String drawableName ) {
        Resources resources = null;
        try {
            resources = getPackResources();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        int id = resources.getIdentifier( drawableName, "drawable", packageName );
        if( id>0 ) {
            Drawable icon = resources.getDrawable(id);
            if( icon instanceof BitmapDrawable ) {
                Bitmap bitmap = ((BitmapDrawable)icon).getBitmap();
                // The mutable copy lets callers draw into it without altering the resource's own
                // bitmap.
                return bitmap.copy(bitmap.getConfig(), true);
            }
        }

        return null;
    }

    /**
     * Like getBitmap but returns any drawable type as is; identifier 0 means the name was not
     * found.
     */
    public Drawable getDrawable( String drawableName ) {
        Resources resources = null;
        try {
            resources = getPackResources();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        int id = resources.getIdentifier( drawableName, "drawable", packageName );
        if( id>0 ) {
            return resources.getDrawable(id);
        }

        return null;
    }
}
