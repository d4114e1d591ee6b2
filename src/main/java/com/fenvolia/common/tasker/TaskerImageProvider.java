/*
 * Saves bitmaps as PNG files in an images folder under the app's files directory and serves them
 * read-only through this content provider. addImage writes a file and returns its content URI;
 * openFile maps a URI's last segment back to the same file name. Query, insert, delete and update
 * do nothing.
 */
package com.fenvolia.common.tasker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.fenvolia.common.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serves app icons stored as PNG files (one per package, icon id and icon pack) under content
 * URIs, so Tasker can show them.
 */
public class TaskerImageProvider extends ContentProvider {

    private static File getImagesFolder(Context context) {
        File folder = new File(context.getFilesDir(), "images");
        // The folder is created on demand at every access, and mkdirs does nothing when it already
        // exists.
        folder.mkdirs();
        return folder;
    }

    private static String getFileName(String packageName, int iconId, String iconPackPackageName) {
        // "com.app", 5 and no icon pack give "com.app_5.png"; with icon pack "p" the name is
        // "com.app_5_p.png".
        return packageName + "_" + iconId + (Util.isNullOrEmpty(iconPackPackageName) ? "" : "_" + iconPackPackageName) + ".png";
    }

    public static boolean imageAlreadyPersisted(Context context, String packageName, int iconId, String iconPackPackageName) {
        return new File(getImagesFolder(context), getFileName(packageName, iconId, iconPackPackageName)).exists();
    }

    /**
     * Stores the bitmap as PNG (an existing file only with overwrite) and returns its content URI.
     */
    public static String addImage(Context context, String packageName, int iconId, boolean overwrite, Bitmap bitmap, String iconPackPackageName) throws IOException {
        File file = new File(getImagesFolder(context), getFileName(packageName, iconId, iconPackPackageName));
        // An existing file is kept unless overwrite is set, but the URI is returned either way.
        if (overwrite || !file.exists()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return getImagePath(context, packageName, iconId, iconPackPackageName);
    }

    public static String getImagePath(Context context, String packageName, int iconId, String iconPackPackageName) {
        // The authority is the package name plus ".imageprovider", and the path is just the file
        // name that openFile resolves.
        return "content://" + context.getPackageName() + ".imageprovider/" + getFileName(packageName, iconId, iconPackPackageName);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the file name counts, so a URI can't reach outside the images folder.
        File file = new File(getImagesFolder(getContext()), new File(uri.getLastPathSegment()).getName());
        // A missing file throws FileNotFoundException to the caller.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only openFile serves data; the other operations return null or zero.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
