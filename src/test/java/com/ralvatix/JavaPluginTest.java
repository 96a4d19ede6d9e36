/*
 * Drives JavaPlugin's static java* entry points and SDKManager under Robolectric, with one
 * PlatformServer set as the http proxy so every request body can be read back by path. Before each
 * test, System.out is redirected into a buffer that heard searches for Unity messages, static
 * flags are reset, and the SDK is initialised for game "G1". Asynchronous requests are awaited by
 * call: it notes the GPLog size, runs the action, then idles the main looper until a "[tag]
 * result" or "[tag] error" line appears after that mark. Dialogs are reached through Robolectric's
 * latest alert dialog.
 */
package com.ralvatix;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calsatra.log.manager.SDKManager;
import com.ralvatix.core.GPDevice;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPManager;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.AccountInfoActivity;
import com.ralvatix.layout.LogViewerActivity;
import com.ralvatix.support.GPSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.platform.PlatformServer;
import standin.store.Store;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each job from JavaPlugin's Unity call, with the platform stand-in as the http proxy.
 */
@RunWith(HttpClientTestRunner.class)
public class JavaPluginTest {

	/**
	 * Paths the server files received bodies under; last and received look bodies up by these
	 * exact strings.
	 */
	private static final String LOGIN = "/v1/login.aspx";
	private static final String LOG = "/api/log.aspx";
	private static final String BANNER_ACTION = "/Promotion/Action.aspx";
	/**
	 * Started once for the class and not stopped here, so user keys, tokens and push choices
	 * stored by one test are still there in later tests.
	 */
	private static PlatformServer server;

	/**
	 * JUnit makes a new test instance per test, so each test's Unity output starts empty.
	 */
	private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
	private PrintStream out;
	private JavaPlugin activity;

	@BeforeClass
	public static void startPlatform() throws Exception {
		// Port 0 lets the system pick a free port; getPort then reads the bound one.
		server = new PlatformServer(0);
		// The server answers by the request URI's path, so proxy-style absolute URIs still match
		// its cases.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@Before
	public void initSDK() {
		out = System.out;
		System.setOut(new PrintStream(unity, true));
		// These statics outlive a test; isShowAccountInfoActivity left true would keep later
		// alerts hidden, as accountInfoShowsTheAccountAndFollowsLogout shows.
		RALVATIX.isCallAccountInfoActivity = false;
		RALVATIX.isShowAccountInfoActivity = false;
		GPSupport.isAgreedNightPush = false;
		// setup() takes the activity through its lifecycle to a resumed state before the SDK is
		// given it as context.
		activity = Robolectric.buildActivity(JavaPlugin.class).setup().get();
		// Set before init; with false, events are only logged and never printed for Unity (see
		// eventsReachUnityOnlyInAUnityBuild).
		JavaPlugin.javaSetUnityBuild(true);
		JavaPlugin.javaInitSDK("G1", -1, true, activity);
		// Runs the work that init and setup posted to the main looper.
		idle();
	}

	@After
	public void restoreOut() {
		// Without this, output from later tests would keep going into an old buffer.
		System.setOut(out);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// waitFor: runs the main looper until the condition holds
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// A real-time deadline of 10 seconds; the condition is checked first, so one that already
		// holds returns without idling.
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			// The short sleep gives request threads time; idling afterwards lets callbacks they
			// posted to the main looper run.
			Thread.sleep(5);
			idle();
		}
	}

	// call: runs the call, then the main looper until the request logged as [tag] has answered
	static void call(String tag, Runnable call) throws InterruptedException {
		// Taken before the call, so a result line left by an earlier call with the same tag can't
		// end the wait: with 12 lines logged, skip(12) looks only at newer ones. This needs the
		// log to be appended to, not trimmed.
		int mark = GPLog.getLogs().size();
		call.run();
		waitFor(() -> GPLog.getLogs().stream().skip(mark)
				.anyMatch(line -> line.startsWith("[" + tag + "] result") || line.startsWith("[" + tag + "] error")));
	}

	private static JSONObject last(String path) {
		List<JSONObject> bodies = server.received(path);
		// With no body received for the path, get(-1) throws instead of returning null.
		return bodies.get(bodies.size() - 1);
	}

	private boolean heard(String event) {
		// Searches all output of the test, so an event may include the start of its message, as in
		// "didFinishedLogin : {".
		return unity.toString().contains(GPManager.UNITY_OBJECT + "." + event);
	}

	private static AlertDialog latest() {
		// Null when no alert has been shown, which the tests use to prove a dialog was held back.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(int button) {
		latest().getButton(button).performClick();
		// Runs what the button's handler posted, such as a dialog's dismissal.
		idle();
	}

	private static void login(int type) throws InterruptedException {
		call("login", () -> JavaPlugin.javaLogin(type));
	}

	@Test
	public void initKeepsTheGameAndMakesDeviceUserAndListener() {
		// platformUID is empty until a login answers.
		assertSame(activity, RALVATIX.getContext());
		assertEquals("G1", RALVATIX.getGameKey());
		assertTrue(RALVATIX.isGoogleStore());
		assertEquals(GPDevice.getDeviceUuid(activity), RALVATIX.getDevice().mobileID);
		assertTrue(RALVATIX.getMainListener() instanceof GPManager);
		assertEquals("", RALVATIX.getUser().platformUID);
	}

	@Test
	public void pushTokenIsSentAtLogin() throws Exception {
		// The token starts with the app ID and is sent unchanged as pPushKey at the next login.
		JavaPlugin.javaInitPush("app1", "key1", activity);
		idle();
		String token = RALVATIX.getUser().pushToken;
		assertTrue(token.startsWith("app1:"));
		login(1);
		assertEquals(token, last(LOGIN).getString("pPushKey"));
	}

	@Test
	public void serviceModeIsCachedAndPicksThePlatformBase() {
		// Mode 0 gives BETA on the https QA base; mode 7 gives ALPHA on the http base.
		JavaPlugin.javaSetServiceMode(0);
		assertEquals("BETA", JavaPlugin.javaGetServiceMode());
		assertEquals("https://qa.gapi.example", RALVATIX.getPlatformBaseUrl());
		JavaPlugin.javaSetServiceMode(7);
		assertEquals("ALPHA", JavaPlugin.javaGetServiceMode());
		assertEquals("http://alpha.gapi.example", RALVATIX.getPlatformBaseUrl());
	}

	@Test
	public void guestAndSocialLoginsGetKeysAndTokens() throws Exception {
		// A guest login sends no pUserId, so the server keys the guest by device; login(3) sends
		// the signed-in user ID and email and so gets a different key.
		login(1);
		JSONObject body = last(LOGIN);
		assertFalse(body.has("pUserId"));
		assertEquals("1", body.getString("pIDP"));
		assertEquals("G1", body.getString("pGameIdx"));
		String guestKey = RALVATIX.getUser().platformUID;
		assertFalse(guestKey.isEmpty());
		assertFalse(RALVATIX.getUser().gameToken.isEmpty());
		assertTrue(heard("didFinishedLogin : {"));
		assertEquals(1, GPUtil.getCacheDataInt("platformtype"));

		login(3);
		assertEquals(RALVATIX.getUser().uid, last(LOGIN).getString("pUserId"));
		assertTrue(last(LOGIN).getString("pEmail").endsWith("@idp3.example"));
		JSONObject user = new JSONObject(JavaPlugin.javaGetUser());
		assertNotEquals(guestKey, user.getString("platformUID"));
		assertEquals(RALVATIX.getUser().platformUID, user.getString("platformUID"));
		assertEquals("3", user.getString("provider"));
	}

	@Test
	public void refusedLoginTellsTheCallerItFailed() throws Exception {
		// Answers code 500 inside an HTTP 200, so the failure must come from the body's code, not
		// the status.
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refusing.createContext("/", exchange -> {
			byte[] answer = "{\"code\":\"500\"}".getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		refusing.start();
		System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
		try {
			login(1);
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
			refusing.stop(0);
		}
		assertTrue(GPLog.getLogs().contains("[Login] failed - type : 1"));
		assertTrue(heard("didFailedLogin"));
	}

	@Test
	public void checkedAccountIsLinkedOnConfirm() throws Exception {
		login(1);
		String guestKey = RALVATIX.getUser().platformUID;
		// pCheckAcc only looks the provider-4 account up; neither link flag is set afterwards.
		call("login", () -> JavaPlugin.javaLoginForLink(4, true));
		assertEquals("1", last(LOGIN).getString("pCheckAcc"));
		assertFalse(RALVATIX.isCheckLinked || RALVATIX.isLoginLink);

		JavaPlugin.javaShowAlertLinkConfirm();
		// Confirming sends a link login with the guest key as pCurrUserKey, so the provider-4
		// account takes the guest key and the user keeps it.
		call("login", () -> click(BUTTON_POSITIVE));
		JSONObject body = last(LOGIN);
		assertEquals("1", body.getString("pIsLink"));
		assertEquals(guestKey, body.getString("pCurrUserKey"));
		assertEquals(guestKey, RALVATIX.getUser().platformUID);

		// Provider 4's user ID comes back as googlePlayID, since the link login recorded it under
		// the guest key.
		call("getAccountStatus", JavaPlugin::javaGetAccountLinkStatus);
		assertEquals(RALVATIX.getUser().uid, RALVATIX.getUser().googlePlayID);
		assertEquals("", RALVATIX.getUser().facebookID);
		assertTrue(heard("didFinishedGetAccountLinkStatus"));
	}

	@Test
	public void cancelledLinkPutsTheUserBack() throws Exception {
		login(1);
		String guestKey = RALVATIX.getUser().platformUID;
		call("login", () -> JavaPlugin.javaLoginForLink(3, true));
		JavaPlugin.javaShowAlertLinkConfirm();
		// Not wrapped in call: cancelling sends no request, only puts back the guest key and
		// provider "1".
		click(BUTTON_NEGATIVE);
		assertEquals(guestKey, RALVATIX.getUser().platformUID);
		assertEquals("1", RALVATIX.getUser().provider);
	}

	@Test
	public void loginPopupLogsInWithTheChosenType() throws Exception {
		JavaPlugin.javaShowLoginPopup();
		// The third item of the popup logs in with idp 4.
		call("login", () -> shadowOf(latest()).clickOnItem(2));
		assertEquals("4", last(LOGIN).getString("pIDP"));
	}

	@Test
	public void logoutClearsTheSessionAndAFailedOneIsHeard() throws Exception {
		login(1);
		call("logout", JavaPlugin::javaLogout);
		assertEquals("", RALVATIX.getUser().platformUID);
		assertEquals("", RALVATIX.getUser().gameToken);
		assertEquals(-1, GPUtil.getCacheDataInt("platformtype"));
		assertTrue(heard("didFinishedLogout"));
		assertFalse(heard("didFailedLogout"));
		// The first logout removed the token on the server, which answers 401 to the second, so it
		// is heard as failed.
		call("logout", JavaPlugin::javaLogout);
		assertTrue(heard("didFailedLogout"));
	}

	@Test
	public void restoreLoginUsesTheCachedType() throws Exception {
		// With no cached type the failure is sent at once with an empty message, hence the bare
		// newline after the colon.
		JavaPlugin.javaRestoreLogin();
		assertTrue(heard("didFailedLogin : \n"));
		login(5);
		int logins = server.received(LOGIN).size();
		call("login", JavaPlugin::javaRestoreLogin);
		// One more login body, sent with the cached type 5.
		assertEquals(logins + 1, server.received(LOGIN).size());
		assertEquals("5", last(LOGIN).getString("pIDP"));
	}

	@Test
	public void logoPopupClosesByItself() {
		JavaPlugin.javaShowLogoPopup(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Advancing the clock by LOGO_DURATION runs the delayed dismissal.
		ShadowLooper.idleMainLooper(RALVATIX.LOGO_DURATION, TimeUnit.MILLISECONDS);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void logViewerListsTheKeptLines() {
		JavaPlugin.javaPushLog("hello viewer");
		JavaPlugin.javaShowLogViewer();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		LogViewerActivity viewer = Robolectric.buildActivity(LogViewerActivity.class, intent).setup().get();
		ListAdapter lines = ((ListView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getAdapter();
		// The pushed line is second to last, since javaShowLogViewer logs its own line after it.
		assertEquals("hello viewer", lines.getItem(lines.getCount() - 2));
		assertEquals("[JavaPlugin] javaShowLogViewer", lines.getItem(lines.getCount() - 1));
	}

	@Test
	public void accountInfoShowsTheAccountAndFollowsLogout() throws Exception {
		login(3);
		String key = RALVATIX.getUser().platformUID;
		JavaPlugin.javaShowAccountInfo();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		AccountInfoActivity[] screen = new AccountInfoActivity[1];
		// Building the screen starts the account status request; call waits for it before the text
		// is read.
		call("getAccountStatus", () -> screen[0] = Robolectric.buildActivity(AccountInfoActivity.class, intent).setup().get());
		assertTrue(RALVATIX.isShowAccountInfoActivity);
		assertFalse(RALVATIX.isCallAccountInfoActivity);
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen[0].findViewById(android.R.id.content)).getChildAt(0);
		TextView info = (TextView) layout.getChildAt(0);
		assertTrue(info.getText().toString().contains("User key : " + key));
		assertTrue(info.getText().toString().contains("Facebook : " + RALVATIX.getUser().uid));
		assertTrue(info.getText().toString().contains("Google Play : not linked"));
		// After a Facebook (idp 3) login, the second child is hidden and the third shown.
		assertEquals(View.GONE, layout.getChildAt(1).getVisibility());
		assertEquals(View.VISIBLE, layout.getChildAt(2).getVisibility());

		JavaPlugin.javaShowAlert("hidden while the account screen shows");
		assertNull(latest());
		// The fifth child logs out; the screen then shows Facebook unlinked and no user key.
		call("logout", () -> layout.getChildAt(4).performClick());
		assertTrue(info.getText().toString().contains("Facebook : not linked"));
		assertFalse(info.getText().toString().contains(key));
	}

	@Test
	public void clearAllCachesForgetsTheServiceMode() {
		JavaPlugin.javaSetServiceMode(1);
		JavaPlugin.javaClearAllCaches();
		// Clearing caches falls back to ALPHA even after mode 1 was stored.
		assertEquals("ALPHA", JavaPlugin.javaGetServiceMode());
		assertEquals("http://alpha.gapi.example", RALVATIX.getPlatformBaseUrl());
	}

	@Test
	public void localPushPostsItsNotificationWhenTheAlarmFires() throws Exception {
		JavaPlugin.javaSendLocalPushNotification(30, "Energy is full", "chime");
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The alarm is set 30 seconds out, with a second's tolerance for time spent in between.
		assertEquals(30000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 1000);
		// Sending the alarm's PendingIntent stands for the alarm firing; idle lets the
		// notification be posted.
		alarm.operation.send();
		idle();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Energy is full", shadowOf(notification).getContentText());
		assertTrue(manager.getNotificationChannel(notification.getChannelId()).getSound().toString().endsWith("/raw/chime"));
	}

	@Test
	public void alertToastAndCrashAreAsWritten() {
		JavaPlugin.javaShowAlert("first\nsecond");
		TextView text = (TextView) shadowOf(latest()).getView();
		assertEquals("first\nsecond", text.getText().toString());
		// The alert's message view is limited to three lines.
		assertEquals(3, text.getMaxLines());
		JavaPlugin.javaShowToastMessage("saved");
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		JavaPlugin.javaForceCrash();
		// The crash happens in work posted to the main looper, so it is thrown when that work
		// runs.
		assertThrows(NullPointerException.class, JavaPluginTest::idle);
	}

	@Test
	public void unpaidPurchaseIsLoggedAndFails() throws Exception {
		login(1);
		// With false the purchase goes unpaid: it is logged as a cancel with market "3" and
		// reported as failed.
		call("logIAP", () -> JavaPlugin.javaPurchaseItem("gem100", false));
		JSONObject body = last("/Pay/logIAPCancel.aspx");
		assertEquals("gem100", body.getString("pProductId"));
		assertEquals(Store.CODE_CANCELLED, body.getString("pResponse"));
		assertEquals("3", body.getString("pMarket"));
		assertTrue(heard("didFailedPurchase : gem100"));
	}

	@Test
	public void paidPurchaseIsVerified() throws Exception {
		login(1);
		Store.setPaid("1.99", "USD");
		try {
			call("verifyItem", () -> JavaPlugin.javaPurchaseItem("gem100", true));
		} finally {
			// Reset even if the call times out, so later purchases stay unpaid.
			Store.setPaid(null, null);
		}
		JSONObject body = last("/Pay/chkReceipt.aspx");
		assertEquals("1.99", body.getString("pAmount"));
		assertEquals("USD", body.getString("pCurrency"));
		assertTrue(body.getString("pTx_Id").startsWith("GPA."));
		// The purchase token sent alone is also contained in the receipt.
		assertTrue(body.getString("pReceipt").contains(body.getString("pPurchaseToken")));
		assertTrue(heard("didFinishedPurchase : gem100"));
	}

	@Test
	public void accountAlertShowsTheNickname() {
		// An empty nickname shows no alert.
		JavaPlugin.javaShowAlertAccountInfo("");
		assertNull(latest());
		JavaPlugin.javaShowAlertAccountInfo("Neo");
		assertEquals("Neo", shadowOf(latest()).getMessage());
	}

	@Test
	public void bannerShowsAndReportsOpenAndClose() throws Exception {
		login(1);
		call("requestBanner", () -> JavaPlugin.javaShowBanner("event"));
		// The positive button reports BANNER_CLICK with the banner's index "1" and opens its link.
		call("sendBannerAction", () -> click(BUTTON_POSITIVE));
		assertEquals(RALVATIX.BANNER_CLICK, last(BANNER_ACTION).getInt("pStage"));
		assertEquals("1", last(BANNER_ACTION).getString("pPMIdx"));
		assertEquals("https://game.example/event", shadowOf(activity).getNextStartedActivity().getDataString());

		call("requestBanner", () -> JavaPlugin.javaShowBanner("event"));
		AlertDialog banner = latest();
		call("sendBannerAction", () -> click(BUTTON_NEGATIVE));
		assertEquals(RALVATIX.BANNER_CLOSE, last(BANNER_ACTION).getInt("pStage"));
		// The server answers 404 for an unknown code, so no new dialog replaces the last banner.
		call("requestBanner", () -> JavaPlugin.javaShowBanner("unknown"));
		assertSame(banner, latest());
	}

	@Test
	public void bannerTestPopupShowsTheTypedCode() throws Exception {
		JavaPlugin.javaShowBannerTestPopup();
		AlertDialog popup = latest();
		((EditText) shadowOf(popup).getView()).setText("notice");
		// The code typed in the popup is what the banner request sends; the banner then replaces
		// the popup.
		call("requestBanner", () -> click(BUTTON_POSITIVE));
		assertEquals("notice", last("/Promotion/Info.aspx").getString("pCode"));
		assertNotSame(popup, latest());
	}

	@Test
	public void supportViewOpensThePageOfThisGameAndUser() throws Exception {
		login(1);
		JavaPlugin.javaShowSupportView();
		Uri page = shadowOf(activity).getNextStartedActivity().getData();
		assertEquals("G1", page.getQueryParameter("pGameIdx"));
		assertEquals(RALVATIX.getUser().platformUID, page.getQueryParameter("pUserKey"));
	}

	@Test
	public void agreementViewSendsEachChoice() throws Exception {
		JavaPlugin.javaShowAgreementView("Allow push?");
		ShadowAlertDialog agreement = shadowOf(latest());
		assertEquals("Allow push?", agreement.getTitle());
		// Item 0 sends the push choice and item 1 the night-push choice, each stored per device on
		// the server.
		call("agreePushNotification", () -> agreement.clickOnItem(0));
		assertTrue(last("/data/push/pushAgree.aspx").getBoolean("pIsAgree"));
		call("agreeTerms", () -> agreement.clickOnItem(1));
		assertTrue(last("/agreement.aspx").getBoolean("pIsNightPush"));
	}

	@Test
	public void pushAgreementsReachTheUserAndTheNextLogin() throws Exception {
		login(1);
		call("agreePushNotification", () -> JavaPlugin.javaAgreePushNotification(true));
		assertTrue(RALVATIX.getUser().isAgreedPush);
		assertTrue(heard("didFinishedAgreedPush : true"));
		call("agreeTerms", () -> JavaPlugin.javaAgreeNightPushNotification(true));
		assertTrue(GPSupport.isAgreedNightPush);
		// Cleared locally so the next assertion proves the login answer, which carries the
		// device's stored choices, sets it again.
		RALVATIX.getUser().isAgreedPush = false;
		login(1);
		assertTrue(RALVATIX.getUser().isAgreedPush);
		assertTrue(RALVATIX.getUser().isAgreedNightPush);
	}

	@Test
	public void eventsReachUnityOnlyInAUnityBuild() throws Exception {
		JavaPlugin.javaSetUnityBuild(false);
		login(1);
		// Not printed for Unity, yet GPManager still logs the event.
		assertFalse(heard("didFinishedLogin"));
		assertTrue(GPLog.getLogs().stream().anyMatch(line -> line.startsWith("[GPManager] didFinishedLogin")));
	}

	@Test
	public void appPermissionCheckFailsOffTheFixedHostAndTheGameGoesOn() throws Exception {
		call("checkAppPermission", () -> JavaPlugin.javaCheckAppPermission("build7"));
		// The check fails and no dialog is shown.
		assertNull(latest());
	}

	@Test
	public void openPushNotificationHandsTheAnswerOn() throws Exception {
		String[] answer = new String[1];
		call("openPushNotification", () -> GPPlatformAPI.openPushNotification("7", data -> answer[0] = data));
		assertEquals("7", last("/data/push/openPush.aspx").getString("pPushIdx"));
		// The callback gets the raw response body.
		assertEquals("200", new JSONObject(answer[0]).getString("code"));
	}

	@Test
	public void logLibrarySendsLoginActiveOnceAMinuteAndPlaytime() throws Exception {
		SDKManager.setContext(activity);
		SDKManager.setServiceMode(-1);
		int sent = server.received(LOG).size();
		SDKManager.logForPlaytime("b1");
		call("logForLogin", () -> SDKManager.logForLogin("b1"));
		JSONObject body = last(LOG);
		assertEquals("login", body.getString("log_type"));
		assertEquals("b1", body.getString("build_id"));
		assertEquals(GPDevice.getDeviceUuid(activity), body.getString("uuid"));
		call("logForActive", () -> SDKManager.logForActive("b1"));
		SDKManager.logForActive("b1");
		call("logForPlaytime", () -> SDKManager.logForPlaytime("b1"));
		// Five calls send three bodies: login, the first active and the final playtime; the
		// playtime before login and the second active within the minute send nothing.
		assertEquals(sent + 3, server.received(LOG).size());
		assertEquals("playtime", last(LOG).getString("log_type"));
		assertTrue(Long.parseLong(last(LOG).getString("log_value")) >= 0);
	}
}
