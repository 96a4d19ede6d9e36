package com.ralvatix.interfaces;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The program's own main listener: each event is logged and, in a Unity build, sent to Unity's
 * UNITY_OBJECT with the event's name as the method.
 */
public class GPManager implements RALVATIX.GPMainListener {

	// the Unity object that receives the events
	public static final String UNITY_OBJECT = "RALVATIX";

	/**
	 * Hands the raw login answer on: code 200 as a finished login, anything else or "" as a failed
	 * one. The link flags of that login are cleared afterwards.
	 */
	public static void excuteLoginEvent(String data) {
		int code = 0;
		try {
			code = new JSONObject(data).getInt("code");
		} catch (JSONException e) {
			GPLog.pushLog("[excuteLoginEvent] exception : " + e);
		}
		if (code == 200) {
			RALVATIX.getMainListener().didFinishedLogin(data);
		} else {
			RALVATIX.getMainListener().didFailedLogin(data);
		}
		RALVATIX.isLoginLink = false;
		RALVATIX.isCheckLinked = false;
	}

	// send
	private void send(String method, String message) {
		GPLog.pushLog("[GPManager] " + method + " : " + message);
		if (RALVATIX.isUnityBuild == true) {
			UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, message);
		}
	}

	@Override
	public void didFinishedLogin(String data) {
		send("didFinishedLogin", data);
	}

	@Override
	public void didFailedLogin(String data) {
		send("didFailedLogin", data);
	}

	@Override
	public void didFinishedLogout() {
		send("didFinishedLogout", "");
	}

	@Override
	public void didFailedLogout() {
		send("didFailedLogout", "");
	}

	@Override
	public void didFinishedGetAccountLinkStatus() {
		send("didFinishedGetAccountLinkStatus", RALVATIX.getUser().toString());
	}

	@Override
	public void didFinishedAgreedPush() {
		send("didFinishedAgreedPush", String.valueOf(RALVATIX.getUser().isAgreedPush));
	}

	@Override
	public void didFinishedPurchase(String productID) {
		send("didFinishedPurchase", productID);
	}

	@Override
	public void didFailedPurchase(String productID) {
		send("didFailedPurchase", productID);
	}
}
