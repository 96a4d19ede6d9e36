/*
 * Sets the user's push token from Firebase and, as a broadcast receiver, turns each alarm intent
 * from SendLocalPushNotification into a notification. initFirebase writes into RALVATIX's user, so
 * it must run after initSDK.
 */
package com.ralvatix.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;

import com.ralvatix.R;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

import standin.firebase.FirebaseMessaging;

/**
 * Push: the Firebase token becomes the user's push token, and as the manifest's receiver it posts
 * a local push when its alarm fires (RALVATIX.SendLocalPushNotification).
 */
public class GPPush extends BroadcastReceiver {

	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_SOUND = "sound";
	private static final String CHANNEL_ID = "ralvatix_push";

	// initFirebase
	public static void initFirebase(Activity activity, String appId, String apiKey) {
		String token = FirebaseMessaging.getToken(activity, appId, apiKey);
		RALVATIX.getUser().pushToken = token;
		GPLog.pushLog("[initFirebase] pushToken : " + token);
	}

	// onReceive: a sound is a raw resource of the game, played through a channel of its own
	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra(EXTRA_MESSAGE);
		String sound = intent.getStringExtra(EXTRA_SOUND);
		// The channel ID carries the sound name, so each sound gets its own channel; a channel's
		// sound is fixed once the channel is created, so a shared ID would keep the first sound.
		// With an empty sound, the ID is just CHANNEL_ID.
		NotificationChannel channel = new NotificationChannel(CHANNEL_ID + sound, context.getString(R.string.push_channel), NotificationManager.IMPORTANCE_DEFAULT);
		if (sound.length() > 0) {
			// For example, the sound "bell" resolves to the raw resource bell in the game's own
			// package.
			Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound);
			channel.setSound(soundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(channel);
		Notification notification = new Notification.Builder(context, channel.getId())
				.setSmallIcon(R.drawable.logo)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(message)
				.setAutoCancel(true)
				.build();
		// The current time cut to an int serves as the notification ID, so separate pushes don't
		// replace each other.
		manager.notify((int) System.currentTimeMillis(), notification);
		GPLog.pushLog("[GPPush] message : " + message + " sound : " + sound);
	}
}
