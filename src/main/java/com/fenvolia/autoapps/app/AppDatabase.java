/*
 * Singleton SQLite store for AppInfo rows in table App of apps.db, built on EntityDatabase: it
 * names the table, declares the columns, maps each AppInfo to and from a row, and upgrades older
 * schemas. AppList reads it sorted by label and AppCacheWriter refills it, so the column names in
 * readCursor must stay in step with fillContentValues and addColumns.
 */
package com.fenvolia.autoapps.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvolia.common.entities.Entity;

import database.EntityDatabase;
import app.launcher.AppsHelper;

import java.util.HashMap;

public class AppDatabase extends EntityDatabase {
    private static AppDatabase instance;

    /**
     * Synchronized so that concurrent first calls still create a single instance; the context of
     * the first caller is the one handed to the base class.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context);
        }
        return instance;
    }

    private AppDatabase(Context context) {
        // The 11 passed here is the current version that the checks in onUpgrade, such as
        // oldVersion < 11, are written against.
        super(context, "apps.db", 11);
    }

    @Override
    protected String getTableName() {
        return "App";
    }

    @Override
    protected void handleError(Context context, Throwable e) {
        AppsHelper.logError(context, e);
    }

    @Override
    protected void addColumns(StringBuilder builder) {
        EntityDatabase.addTextColumn(builder, "label");
        EntityDatabase.addTextColumn(builder, "description");
        EntityDatabase.addTextColumn(builder, "nick");
        EntityDatabase.addIntColumn(builder, "iconresid");
        EntityDatabase.addTextColumn(builder, "activity");
        EntityDatabase.addTextColumn(builder, "launchintent");
        EntityDatabase.addIntColumn(builder, "ignored");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        addTextColumnOnUpgrade(sqLiteDatabase, "description", 5, oldVersion);
        addTextColumnOnUpgrade(sqLiteDatabase, "nick", 6, oldVersion);
        addIntColumnOnUpgrade(sqLiteDatabase, "iconresid", 7, oldVersion);
        addIntColumnOnUpgrade(sqLiteDatabase, "ignored", 8, oldVersion);
        // Databases older than version 11 get every row's ignored flag reset to 0, so no app
        // starts out ignored after the upgrade.
        if (oldVersion < 11) {
            sqLiteDatabase.execSQL("UPDATE App SET ignored = 0");
        }
    }

    @Override
    protected void fillValues(ContentValues row, Entity entry) {
        fillContentValues(row, (AppInfo) entry);
    }

    /**
     * Column names do not match the values they hold: description stores the icon name and
     * iconresid stores the sort order, and readCursor reads them back the same way. The ignored
     * flag is stored as 1 or 0.
     */
    protected void fillContentValues(ContentValues contentValues, AppInfo appInfo) {
        contentValues.put("label", appInfo.getLabel());
        contentValues.put("description", appInfo.getIconName());
        contentValues.put("nick", appInfo.getNickname());
        contentValues.put("iconresid", appInfo.getSortOrder());
        contentValues.put("activity", appInfo.getActivityName());
        contentValues.put("launchintent", appInfo.getIntentUri());
        contentValues.put("ignored", appInfo.isIgnored()?1:0);
    }

    @Override
    protected void fillEntity(Entity entry, Cursor entryData) {
        readCursor((AppInfo) entry, entryData);
    }

    protected void readCursor(AppInfo appInfo, Cursor entryData) {
        appInfo.setPackageName(entryData.getString(entryData.getColumnIndex("id")));
        appInfo.setLabel(entryData.getString(entryData.getColumnIndex("label")));
        appInfo.setIconName(entryData.getString(entryData.getColumnIndex("description")));
        appInfo.setNickname(entryData.getString(entryData.getColumnIndex("nick")));
        appInfo.setSortOrder(entryData.getInt(entryData.getColumnIndex("iconresid")));
        appInfo.setActivityName(entryData.getString(entryData.getColumnIndex("activity")));
        appInfo.setIntentUri(entryData.getString(entryData.getColumnIndex("launchintent")));
        // Only a stored 1 reads back as ignored; any other integer gives false.
        appInfo.setIgnored(entryData.getInt(entryData.getColumnIndex("ignored"))==1);
    }

    @Override
    protected AppInfo createEntity() {
        return new AppInfo();
    }

    @Override
    protected AppList createList() {
        return new AppList();
    }

    /**
     * Asks the base class for all rows ordered by label ascending; the cast holds only if getAll
     * builds its list through createList, which returns an AppList here.
     */
    public AppList getAllSortedByLabel() {
        HashMap<String, String> orderBy = new HashMap();
        orderBy.put("label", "ASC");
        return (AppList) getAll(orderBy);
    }
}
