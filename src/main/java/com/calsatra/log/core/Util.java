/*
 * Keeps one static context for the log SDK, passes device UUID and version name through to the
 * platform's GPDevice and GPUtil, and caches longs in a private preferences file of its own. The
 * cache methods read mContext, so setContext must be called first.
 */
package com.calsatra.log.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvatix.core.GPDevice;
import com.ralvatix.core.GPUtil;

/**
 * The log SDK's context, device UUID, version name, clock and cache of longs.
 */
public class Util {

	private static final String PREFS = "calsatra_log";
	private static Context mContext = null;

	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context context) {
		mContext = context;
	}

	public static String getDeviceUUID(Context context) {
		return GPDevice.getDeviceUuid(context);
	}

	public static String getVersionName(Context context) {
		return GPUtil.getVersionName(context);
	}

	// getCurrentTimestamp: in milliseconds
	public static Long getCurrentTimestamp() {
		return System.currentTimeMillis();
	}

	/**
	 * Opened from mContext on every call, so a null context makes each cache call throw.
	 */
	private static SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setCacheDataLong(String key, Long value) {
		getPreferences().edit().putLong(key, value).apply();
	}

	// getCacheDataLong: 0 when absent
	public static Long getCacheDataLong(String key) {
		return getPreferences().getLong(key, 0L);
	}
}
