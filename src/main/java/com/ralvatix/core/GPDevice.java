package com.ralvatix.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

/**
 * The device fields that the platform requests carry.
 */
public class GPDevice {

	// kept apart from GPUtil's cache, so that clearing the cache keeps the device's identity
	private static final String PREFS = "ralvatix_device";
	private static final String KEY_UUID = "uuid";

	public String mobileID = "";
	public String osVersion = "";
	public String locale = "";
	public String country = "";
	public String carrierName = "";
	public String mobileModel = "";

	// setDevice
	public void setDevice(Context context) {
		Locale current = Locale.getDefault();
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrier = telephony == null ? null : telephony.getNetworkOperatorName();
		mobileID = getDeviceUuid(context);
		osVersion = Build.VERSION.RELEASE;
		mobileModel = Build.MODEL;
		locale = current.getLanguage();
		country = current.getCountry();
		carrierName = carrier == null ? "" : carrier;
	}

	// getDeviceUuid: made once per install and kept
	public static String getDeviceUuid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uuid = prefs.getString(KEY_UUID, "");
		if (uuid.length() <= 0) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_UUID, uuid).apply();
		}
		return uuid;
	}
}
