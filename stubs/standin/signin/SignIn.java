package standin.signin;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stand-in for the Facebook, Google Play Games and Google+ sign-in services, which can't be had
 * here: it signs this device's player in at once, with a user ID and email of its own for each
 * provider (idp code).
 */
public class SignIn {

	// Account
	public static class Account {
		public final String uid;
		public final String email;

		Account(String uid, String email) {
			this.uid = uid;
			this.email = email;
		}
	}

	public static Account signIn(Context context, int idp) {
		String player = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + ":" + context.getPackageName();
		String uid = UUID.nameUUIDFromBytes((idp + ":" + player).getBytes()).toString().replace("-", "");
		return new Account(uid, "player" + uid.substring(0, 8) + "@idp" + idp + ".example");
	}
}
