package com.ralvatix.interfaces;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvatix.R;
import com.ralvatix.core.GPDevice;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.layout.AccountInfoActivity;
import com.ralvatix.notification.GPPush;
import com.ralvatix.support.GPSupport;

import org.json.JSONException;
import org.json.JSONObject;

import standin.signin.SignIn;

/**
 * The SDK's facade and state. JavaPlugin calls it for each Unity call, and GPPlatformAPI reads the
 * context, game key, service mode, store, user and device from it.
 */
public class RALVATIX {

	// idp codes, as GetAccountLinkStatus reads them; any other login type is a guest login
	public static final int IDP_GUEST = 1;
	public static final int IDP_FACEBOOK = 3;
	public static final int IDP_GOOGLE_PLAY = 4;
	public static final int IDP_GOOGLE_PLUS = 5;

	// sendBannerAction status
	public static final int BANNER_CLICK = 1;
	public static final int BANNER_CLOSE = 2;

	// how long the logo popup shows, in ms
	public static final int LOGO_DURATION = 2000;

	// flags
	public static boolean isUnityBuild = false;
	public static boolean isLoginLink = false;
	public static boolean isCheckLinked = false;
	public static boolean isCallAccountInfoActivity = false;
	public static boolean isShowAccountInfoActivity = false;
	public static String pushAlertMessage = "";
	public static GPUser userInfoBefore = null;

	// state
	private static Context mContext = null;
	private static String mGameKey = "";
	private static int mServiceMode = -1;
	private static int mStoreType = 0;
	private static int mPlatformType = -1;
	private static GPUser mUser = null;
	private static GPDevice mDevice = null;
	private static GPMainListener mMainListener = null;

	// GPCommonListener
	public interface GPCommonListener {
		void didSuccessed();
		void didFailed();
	}

	// GPCommonResopnseListener
	public interface GPCommonResopnseListener {
		void didReceivedResponse(String data);
	}

	// GPCommonResopnseMessageListener
	public interface GPCommonResopnseMessageListener {
		void didReceivedResponse(String data, String type);
	}

	// GPMainListener: the events that the game hears
	public interface GPMainListener {
		void didFinishedLogin(String data);
		void didFailedLogin(String data);
		void didFinishedLogout();
		void didFailedLogout();
		void didFinishedGetAccountLinkStatus();
		void didFinishedAgreedPush();
		void didFinishedPurchase(String productID);
		void didFailedPurchase(String productID);
	}

	// initSDK
	public static void initSDK(String gameKey, int serviceMode, boolean isGoogleStore, Activity activity) {
		mContext = activity;
		mGameKey = gameKey;
		mServiceMode = serviceMode;
		setStoreType(isGoogleStore ? 0 : 1);
		mDevice = new GPDevice();
		mDevice.setDevice(activity);
		mUser = new GPUser();
		mMainListener = new GPManager();
		GPLog.pushLog("[initSDK] gameKey : " + gameKey + " serviceMode : " + serviceMode + " sdkVersion : " + getSdkVersion());
	}

	public static Context getContext() {
		return mContext;
	}

	public static String getGameKey() {
		return mGameKey;
	}

	public static void setServiceMode(int serviceMode) {
		mServiceMode = serviceMode;
		GPLog.pushLog("[setServiceMode] serviceMode : " + serviceMode);
	}

	// getPlatformBaseUrl: -1 ALPHA, 0 BETA, any other REAL, as SDKManager.getHostUrl maps them
	public static String getPlatformBaseUrl() {
		return mServiceMode == -1 ? "http://alpha.gapi.example" :
				mServiceMode == 0 ? "https://qa.gapi.example" :
						"https://gapi.example";
	}

	// setStoreType: 0 Google Play, any other ONE store
	public static void setStoreType(int storeType) {
		mStoreType = storeType;
	}

	public static boolean isGoogleStore() {
		return mStoreType == 0;
	}

	public static String getSdkVersion() {
		return mContext.getString(R.string.sdk_version);
	}

	// getOnestoreID: a string resource that the game overrides with its ONE store app ID
	public static String getOnestoreID() {
		return mContext.getString(R.string.onestore_app_id);
	}

	public static GPUser getUser() {
		return mUser;
	}

	public static void setUser(GPUser user) {
		mUser = user;
	}

	public static GPDevice getDevice() {
		return mDevice;
	}

	public static GPMainListener getMainListener() {
		return mMainListener;
	}

	public static void setPlatformType(int platformType) {
		mPlatformType = platformType;
	}

	/**
	 * Signs in for a social type (Facebook, Google Play, Google+), then logs in on the platform.
	 * Returns 0 when the login was sent and -1 when the SDK is not initialised.
	 */
	public static int Login(final int type) {
		if (mUser == null) {
			GPLog.pushLog("[Login] the SDK is not initialised");
			return -1;
		}
		mUser.provider = String.valueOf(type);
		mUser.uid = "";
		mUser.email = "";
		if (type == IDP_FACEBOOK || type == IDP_GOOGLE_PLAY || type == IDP_GOOGLE_PLUS) {
			SignIn.Account account = SignIn.signIn(mContext, type);
			mUser.uid = account.uid;
			mUser.email = account.email;
		}
		GPLog.pushLog("[Login] type : " + type + " uid : " + mUser.uid);
		GPPlatformAPI.login(new GPCommonListener() {
			@Override
			public void didSuccessed() {
				setPlatformType(type);
				GPUtil.setCacheDataInt("platformtype", type);
			}

			@Override
			public void didFailed() {
				GPLog.pushLog("[Login] failed - type : " + type);
			}
		});
		return 0;
	}

	// LoginForLink: isLinked only checks whether the account is linked; otherwise it is linked
	public static int LoginForLink(int type, boolean isLinked) {
		isLoginLink = mUser != null;
		isCheckLinked = isLoginLink && isLinked;
		return Login(type);
	}

	// RestoreLogin: logs in again with the cached platform type
	public static void RestoreLogin() {
		int type = GPUtil.getCacheDataInt("platformtype");
		GPLog.pushLog("[RestoreLogin] platformType : " + type);
		if (type < 0) {
			GPManager.excuteLoginEvent("");
		} else {
			Login(type);
		}
	}

	public static void Logout() {
		GPPlatformAPI.logout(null);
	}

	public static void GetAccountLinkStatus() {
		GPPlatformAPI.GetAccountLinkStatus(new GPCommonListener() {
			@Override
			public void didSuccessed() {
				AccountInfoActivity.updateControls();
			}

			@Override
			public void didFailed() {
				GPLog.pushLog("[GetAccountLinkStatus] failed");
			}
		});
	}

	public static void CheckAppPermission(String buildID) {
		GPPlatformAPI.checkAppPermission(buildID, null);
	}

	// ShowLoginPopup: a choice logs in with its type
	public static void ShowLoginPopup(Context context) {
		final int[] types = {IDP_GUEST, IDP_FACEBOOK, IDP_GOOGLE_PLAY, IDP_GOOGLE_PLUS};
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.login_title);
		alert.setItems(R.array.login_types, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Login(types[which]);
			}
		});
		alert.show();
	}

	// ShowLogoPopup: closes by itself after LOGO_DURATION
	public static void ShowLogoPopup(Activity activity) {
		ImageView logo = new ImageView(activity);
		logo.setImageResource(R.drawable.logo);
		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(logo).show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, LOGO_DURATION);
	}

	public static void SendLocalPushNotification(int interval, String message) {
		SendLocalPushNotification(interval, message, "");
	}

	// SendLocalPushNotification: GPPush posts the notification when the alarm fires
	public static void SendLocalPushNotification(int interval, String message, String sound) {
		Intent intent = new Intent(mContext, GPPush.class);
		intent.putExtra(GPPush.EXTRA_MESSAGE, message);
		intent.putExtra(GPPush.EXTRA_SOUND, sound);
		long now = System.currentTimeMillis();
		PendingIntent operation = PendingIntent.getBroadcast(mContext, (int) now, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		alarm.set(AlarmManager.RTC_WAKEUP, now + interval * 1000L, operation);
		GPLog.pushLog("[SendLocalPushNotification] interval : " + interval + " message : " + message + " sound : " + sound);
	}

	// ShowBanner: an empty type marks a failed request, and only code 200 carries a banner
	public static void ShowBanner(String type) {
		GPPlatformAPI.requestBanner(type, new GPCommonResopnseMessageListener() {
			@Override
			public void didReceivedResponse(String data, String bannerType) {
				if (bannerType.length() <= 0) {
					GPLog.pushLog("[ShowBanner] request failed");
					return;
				}
				try {
					JSONObject banner = new JSONObject(data);
					if (banner.getInt("code") == 200) {
						showBanner(banner.getString("idx"), banner.getString("url"), banner.getString("link"));
					} else {
						GPLog.pushLog("[ShowBanner] no banner for : " + bannerType);
					}
				} catch (JSONException e) {
					GPLog.pushLog("[ShowBanner] exception : " + e);
				}
			}
		});
	}

	// showBanner: the banner's page; opening its link and closing are each reported
	private static void showBanner(final String index, String url, final String link) {
		WebView webView = new WebView(mContext);
		webView.loadUrl(url);
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setView(webView);
		alert.setPositiveButton(R.string.banner_open, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GPPlatformAPI.sendBannerAction(BANNER_CLICK, index, null);
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			}
		});
		alert.setNegativeButton(R.string.string_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GPPlatformAPI.sendBannerAction(BANNER_CLOSE, index, null);
			}
		});
		alert.show();
	}

	// ShowBannerTestPopup: shows the banner of the code typed in
	public static void ShowBannerTestPopup() {
		final EditText code = new EditText(mContext);
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(R.string.banner_test_title);
		alert.setView(code);
		alert.setPositiveButton(R.string.string_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ShowBanner(code.getText().toString());
			}
		});
		alert.setNegativeButton(R.string.string_cancel, null);
		alert.show();
	}

	// ShowSupportView: the platform's support page for this game and user
	public static void ShowSupportView() {
		Uri page = Uri.parse(getPlatformBaseUrl() + "/support/index.aspx").buildUpon()
				.appendQueryParameter("pGameIdx", mGameKey)
				.appendQueryParameter("pUserKey", mUser.platformUID)
				.build();
		GPLog.pushLog("[ShowSupportView] url : " + page);
		mContext.startActivity(new Intent(Intent.ACTION_VIEW, page));
	}

	// ShowAgreementView: pushAlertMessage and the two push choices, each sent when changed
	public static void ShowAgreementView() {
		boolean[] checked = {mUser.isAgreedPush, mUser.isAgreedNightPush};
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(pushAlertMessage);
		alert.setMultiChoiceItems(R.array.push_choices, checked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if (which == 0) {
					AgreePushNotification(isChecked);
				} else {
					AgreeNightPushNotification(isChecked);
				}
			}
		});
		alert.setPositiveButton(R.string.string_confirm, null);
		alert.show();
	}

	public static void AgreePushNotification(boolean isAgree) {
		GPPlatformAPI.agreePushNotification(isAgree, null);
	}

	// AgreeNightPushNotification: GPSupport keeps the choice for the next login
	public static void AgreeNightPushNotification(boolean isAgree) {
		GPSupport.isAgreedNightPush = isAgree;
		GPPlatformAPI.agreeTerms(isAgree, null);
	}
}
