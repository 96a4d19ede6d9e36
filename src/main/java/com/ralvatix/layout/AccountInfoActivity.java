/*
 * Builds an account screen in code and keeps the open instance in a static field, so platform
 * callbacks can refresh it through updateControls. onCreate lays out the info text and one link
 * button per provider, draws the current user, then requests the link status; when that request
 * succeeds, updateControls runs again. The lifecycle methods set RALVATIX's
 * isCallAccountInfoActivity and isShowAccountInfoActivity flags. The alert helpers use the open
 * screen as their dialog context when there is one.
 */
package com.ralvatix.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvatix.R;
import com.ralvatix.core.GPUser;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

/**
 * The account screen: platform key, provider and the Facebook, Google Play and Google+ links,
 * with a link button for each provider not linked, logout and close.
 */
public class AccountInfoActivity extends Activity {

	// the providers that can be linked, as idp codes, in the order of R.array.login_types from 1
	private static final int[] LINK_TYPES = {RALVATIX.IDP_FACEBOOK, RALVATIX.IDP_GOOGLE_PLAY, RALVATIX.IDP_GOOGLE_PLUS};

	/**
	 * The screen that is open now, null when none is open.
	 */
	private static AccountInfoActivity mCurrent = null;
	private TextView mInfoText;
	/**
	 * One button per LINK_TYPES entry at the same index, so updateControls can hide a provider's
	 * button by its position.
	 */
	private final Button[] mLinkButtons = new Button[LINK_TYPES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RALVATIX.isCallAccountInfoActivity = true;
		mCurrent = this;
		String[] names = getResources().getStringArray(R.array.login_types);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mInfoText = new TextView(this);
		layout.addView(mInfoText);
		for (int i = 0; i < LINK_TYPES.length; i++) {
			final int type = LINK_TYPES[i];
			// names[i + 1] skips entry 0 of login_types, the guest choice in ShowLoginPopup's
			// order; for i = 0 it is entry 1, matching IDP_FACEBOOK.
			mLinkButtons[i] = addButton(layout, getString(R.string.account_link, names[i + 1]), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// true only checks whether this provider is already linked, because
					// LoginForLink sets isCheckLinked from it.
					RALVATIX.LoginForLink(type, true);
				}
			});
		}
		addButton(layout, getString(R.string.account_logout), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RALVATIX.Logout();
			}
		});
		addButton(layout, getString(R.string.string_close), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		setContentView(layout);
		// Draws what the user holds now, before the status request answers.
		updateControls();
		RALVATIX.GetAccountLinkStatus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screen has reached the foreground, so the pending-call flag becomes the showing
		// flag.
		RALVATIX.isCallAccountInfoActivity = false;
		RALVATIX.isShowAccountInfoActivity = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		RALVATIX.isShowAccountInfoActivity = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the slot only if it still points at this instance, so a newer screen created
		// before this one is destroyed keeps its place.
		if (mCurrent == this) {
			mCurrent = null;
		}
	}

	private Button addButton(LinearLayout layout, String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		layout.addView(button);
		return button;
	}

	// updateControls: refreshes the screen that is open, if any
	public static void updateControls() {
		if (mCurrent == null) {
			return;
		}
		GPUser user = RALVATIX.getUser();
		String[] names = mCurrent.getResources().getStringArray(R.array.login_types);
		// Rows follow LINK_TYPES order (Facebook, Google Play, Google+), each as ID then email.
		String[][] links = {{user.facebookID, user.facebookEmail}, {user.googlePlayID, user.googlePlayEmail}, {user.googlePlusID, user.googlePlusEmail}};
		StringBuilder text = new StringBuilder(mCurrent.getString(R.string.account_key, user.platformUID));
		text.append('\n').append(mCurrent.getString(R.string.account_provider, user.provider));
		for (int i = 0; i < links.length; i++) {
			// Only a non-empty ID counts as linked; the email is shown but never tested. With
			// facebookID "", the not-linked line is shown and the Facebook button stays visible.
			boolean linked = links[i][0].length() > 0;
			text.append('\n').append(linked ? mCurrent.getString(R.string.account_linked, names[i + 1], links[i][0], links[i][1])
					: mCurrent.getString(R.string.account_not_linked, names[i + 1]));
			mCurrent.mLinkButtons[i].setVisibility(linked ? View.GONE : View.VISIBLE);
		}
		mCurrent.mInfoText.setText(text);
	}

	// the open account screen, else the game's activity
	private static Context getDialogContext() {
		return mCurrent != null ? mCurrent : RALVATIX.getContext();
	}

	/**
	 * Asks to link the account that the last login checked: confirm links it, cancel puts the user
	 * back as it was before that check.
	 */
	public static void showAlertLinkAccount() {
		// provider is the decimal type that Login stored with String.valueOf, for example "3" for
		// Facebook.
		final int type = Integer.parseInt(RALVATIX.getUser().provider);
		GPLog.pushLog("[showAlertLinkAccount] type : " + type);
		AlertDialog.Builder alert = new AlertDialog.Builder(getDialogContext());
		alert.setMessage(R.string.link_confirm);
		alert.setPositiveButton(R.string.string_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// false means the account is linked this time rather than only checked.
				RALVATIX.LoginForLink(type, false);
			}
		});
		alert.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Restores a copy, so later edits to the live user leave userInfoBefore unchanged;
				// when nothing was saved, the current user stays as it is.
				if (RALVATIX.userInfoBefore != null) {
					RALVATIX.setUser(RALVATIX.userInfoBefore.copy());
				}
				updateControls();
			}
		});
		alert.show();
	}

	// showAlert: the account's nickname
	public static void showAlert(String nickname) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getDialogContext());
		alert.setMessage(nickname);
		alert.setPositiveButton(R.string.string_confirm, null);
		alert.show();
	}
}
