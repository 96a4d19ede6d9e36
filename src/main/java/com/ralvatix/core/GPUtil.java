package com.ralvatix.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.ralvatix.interfaces.RALVATIX;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The SDK's cache (SharedPreferences of RALVATIX's context) and small helpers.
 */
public class GPUtil {

	private static final String PREFS = "ralvatix";

	private static SharedPreferences getPreferences() {
		return RALVATIX.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	// getCacheDataString: "" when absent
	public static String getCacheDataString(String key) {
		return getPreferences().getString(key, "");
	}

	public static void setCacheDataString(String key, String value) {
		getPreferences().edit().putString(key, value).apply();
	}

	// getCacheDataInt: -1 when absent
	public static int getCacheDataInt(String key) {
		return getPreferences().getInt(key, -1);
	}

	public static void setCacheDataInt(String key, int value) {
		getPreferences().edit().putInt(key, value).apply();
	}

	public static void clearAllCache() {
		getPreferences().edit().clear().apply();
	}

	// getVersionName: the game's version name, "" when unknown
	public static String getVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	// getCurrnetGMTRegion: the device's current offset, as GMT+09:00
	public static String getCurrnetGMTRegion() {
		int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		return String.format(Locale.US, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
	}

	// getLines: how many lines the message has
	public static int getLines(String message) {
		return message.split("\n", -1).length;
	}
}
