/*
 * Shared list of launchable apps with two static copies: apps, the stored rows snapshotted before
 * a system reload so AppLoader can carry nicknames and ignored flags over, and cachedApps, the
 * list most recently stored or read from the database. runWithApps is the usual entry point: it
 * serves cachedApps, falls back to the database, or triggers refreshApps when nothing is stored.
 * Callbacks always get a shallow clone, so edits to an AppInfo also reach the cached object.
 */
package com.fenvolia.autoapps.app;

import io.reactivex.Single;

import android.content.Context;

import app.callback.ArgRunnable;

import com.fenvolia.common.HandlerPoster;

import io.reactivex.subjects.SingleSubject;

import java.util.ArrayList;
import java.util.List;

public class AppList extends ArrayList<AppInfo> {
	private static AppList apps;
	private static volatile AppList cachedApps;
	public boolean containsPackage(String packageName) {
		return getByPackageName(packageName)!=null;
	}
	public AppList() {
	}
	public AppList(List<AppInfo> list) {
		addAll(list);
	}
	/**
	 * Updates the nickname on the shared AppInfo and writes it back with insert; unknown packages
	 * are skipped. If nothing is stored yet, this runs only after the refresh finishes.
	 */
	public static void setNicknameForPackage(Context context, final String packageName, final String nick){
		runWithApps(context, new ArgRunnable<AppList>() {
			
			@Override
			public void run(AppList appList) {
				AppInfo appInfo = appList.getByPackageName(packageName);
				if (appInfo!=null) {
					appInfo.setNickname(nick);
					AppDatabase.getInstance(context).insert(appInfo);
				}
			}
		});
	}

	static AppList getCachedApps() {
		return cachedApps;
	}

	static void setCachedApps(AppList cachedApps) {
		AppList.cachedApps = cachedApps;
	}

	static AppList getAppList() {
		return getOrCreateApps();
	}

	public static boolean hasApps(Context context) {
		return AppDatabase.getInstance(context).getCount()>0;
	}
	
	private static AppList getOrCreateApps() {
		if (apps == null) {
			apps = new AppList();
		}
		return apps;
	}

	private static void loadAppsFromSystem(Context context, ArgRunnable<AppList> callback) {
		HandlerPoster poster = new HandlerPoster();
		AppLoader loader = new AppLoader(context, poster, callback);
		loader.start();
	}

	/**
	 * Keeps only apps that have a nickname; a null input gives an empty list rather than null.
	 */
	public static AppList filterEnabled(AppList all) {
		AppList enabledApps = new AppList();
		if (all==null) return enabledApps;
		for (AppInfo appInfo : all) {
			if (appInfo.hasNickname())
				enabledApps.add(appInfo);
		}
		return enabledApps;
	}

	public AppInfo getByPackageName(String packageName) {
		return getByPackageName(this, packageName);
	}


	/**
	 * Linear scan that returns the first entry whose package name equals the argument, or null.
	 */
	public static AppInfo getByPackageName(AppList apps, String packageName) {
		for (AppInfo appInfo : apps) {
			if (appInfo.getPackageName().equals(packageName))
				return appInfo;
		}
		return null;
	}

	/**
	 * SingleSubject keeps its single value, so subscribers added after runWithApps has already
	 * delivered the list still receive it.
	 */
	public static Single<AppList> getAppsAsync(Context context) {
		final SingleSubject<AppList> singleDone = SingleSubject.create();
		runWithApps(context, new ArgRunnable<AppList>() {
			@Override
			public void run(AppList appList) {
				singleDone.onSuccess(appList);
			}
		});
		return singleDone;
	}
	public static boolean runWithApps(Context context, ArgRunnable<AppList> callback) {
		// Empty database: the refresh result is delivered later, and false tells the caller the
		// callback has not run yet.
		if (!hasApps(context)) {
			refreshApps(context, new ArgRunnable<AppList>() {
				@Override
				public void run(AppList loadedApps) {
					callback.run((AppList) loadedApps.clone());
				}
			});
			return false;
		}
		AppList appList = AppList.getCachedApps();
		// An empty cache counts as missing and is refilled from the database, which hasApps has
		// just shown to be non-empty.
		if (appList == null || appList.size()==0) {
			appList = AppDatabase.getInstance(context).getAllSortedByLabel();
			setCachedApps(appList);
		}
		callback.run((AppList) appList.clone());
		return true;
	}

	// Keeps the stored apps as current list, then reloads them from the system and stores the result
	public static void refreshApps(Context context, ArgRunnable<AppList> callback) {
		HandlerPoster poster = new HandlerPoster();
		AppDatabase database = AppDatabase.getInstance(context);
		AppList cachedApps = database.getAllSortedByLabel();
		cacheApps(cachedApps);
		loadAppsFromSystem(context, loadedApps -> new AppCacheWriter(database, loadedApps, poster, callback).start());
	}

	private static void cacheApps(AppList apps) {
		if (apps==null) return;
		AppList.apps = new AppList();
		AppList.apps.addAll(apps);
	}

	public static void setIgnoredForPackage(final Context context, final String packageName, final boolean ignored) {
		runWithApps(context, new ArgRunnable<AppList>() {
			@Override
			public void run(AppList appList) {
				AppInfo appInfo = appList.getByPackageName(packageName);
				if (appInfo!=null) {
					appInfo.setIgnored(ignored);
					AppDatabase.getInstance(context).insert(appInfo);
				}
			}
		});
	}

}
