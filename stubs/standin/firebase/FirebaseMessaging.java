package standin.firebase;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging, which can't be had here: it gives this device a
 * registration token for the app ID and API key.
 */
public class FirebaseMessaging {

	public static String getToken(Context context, String appId, String apiKey) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return appId + ":" + UUID.nameUUIDFromBytes((appId + ":" + apiKey + ":" + device).getBytes());
	}
}
