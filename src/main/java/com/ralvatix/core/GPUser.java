package com.ralvatix.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * The player: sign-in account, platform key and token, push choices and linked accounts.
 */
public class GPUser implements Cloneable {

	public String gameID = "";
	public String uid = "";
	public String email = "";
	public String provider = "";
	public String pushToken = "";
	public String platformUID = "";
	public String cachedPlatformUID = "";
	public String gameToken = "";
	public boolean isAgreedPush = false;
	public boolean isAgreedNightPush = false;
	public boolean isLinked = false;
	public String facebookID = "";
	public String facebookEmail = "";
	public String googlePlayID = "";
	public String googlePlayEmail = "";
	public String googlePlusID = "";
	public String googlePlusEmail = "";

	// copy: every field is a String or a boolean, so a shallow clone is a full copy
	public GPUser copy() {
		try {
			return (GPUser) clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public void updateToken(String token) {
		gameToken = token;
	}

	// clearUserProfile: forgets the account; the push token and choices stay with the device
	public void clearUserProfile() {
		uid = "";
		email = "";
		provider = "";
		platformUID = "";
		cachedPlatformUID = "";
		isLinked = false;
		facebookID = "";
		facebookEmail = "";
		googlePlayID = "";
		googlePlayEmail = "";
		googlePlusID = "";
		googlePlusEmail = "";
	}

	// toString: the fields as JSON
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			for (Field field : GPUser.class.getFields()) {
				json.put(field.getName(), field.get(this));
			}
		} catch (JSONException | IllegalAccessException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
