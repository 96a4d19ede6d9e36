/*
 * Exposes static entry points for Unity code, forwarding each one to RALVATIX, GPUtil, GPBilling,
 * GPPush or GPLog, and starting the log viewer and account info screens. SDK and push setup are
 * posted to the main looper, while the other calls run on the caller's thread. Service mode is
 * kept in two places that these methods update together: a cached string under servicemode, read
 * back by javaGetServiceMode, and the integer passed to RALVATIX.setServiceMode.
 */
package com.ralvatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.iap.GPBilling;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.AccountInfoActivity;
import com.ralvatix.layout.LogViewerActivity;
import com.ralvatix.notification.GPPush;
import com.unity3d.player.UnityPlayerActivity;

public class JavaPlugin extends UnityPlayerActivity {

    private static Context mContext;
    private static int platformType;

    // RALVATIX
    public static void javaInitSDK(String gameKey, int serviceMode, boolean isGoogleStore, final Activity activity){

        // Posting with zero delay moves initSDK onto the main thread, after any message already
        // queued; the log line below is written before the init itself runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RALVATIX.initSDK(gameKey, serviceMode, isGoogleStore, activity);
            }
        }, 0);
        GPLog.pushLog("[JavaPlugin] javaInitSDK - gameKey : " + gameKey  + " serviceMode : " + serviceMode + " activity : " + activity);
    }

    // javaInitPush
    public static void javaInitPush(String appId, String apiKey, final Activity activity){

        // An empty appId or apiKey ends the call silently, with no push setup and no log line.
        if (appId.length() <= 0) { return; }
        if (apiKey.length() <= 0) { return; }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GPPush.initFirebase(activity, appId, apiKey);
            }
        }, 0);
        GPLog.pushLog("[JavaPlugin] javaInitPush - appId : " + appId + " activity : " + activity);
    }

    // GPUtil Unity
    public static String javaGetServiceMode() {

        String serviceMode = GPUtil.getCacheDataString("servicemode");
        // An empty cached value, as after javaClearAllCaches or before any javaSetServiceMode,
        // reads as ALPHA.
        if (serviceMode.length() <= 0) {
            serviceMode = "ALPHA";
        }
        return serviceMode;
    }

    // javaSetServiceMode
    public static void javaSetServiceMode(int serviceMode){

        // 0 maps to BETA and 1 to REAL; every other number, such as -1 or 5, falls back to ALPHA,
        // which is stored as the string and passed to RALVATIX as -1.
        String strServiceMode = "ALPHA";
        if (serviceMode == 0) {
            strServiceMode = "BETA";
        } else if (serviceMode == 1) {
            strServiceMode = "REAL";
        }
        if (strServiceMode.equals("ALPHA") == true) {
            GPUtil.setCacheDataString("servicemode", "ALPHA");
            RALVATIX.setServiceMode(-1);
        } else if (strServiceMode.equals("BETA") == true) {
            GPUtil.setCacheDataString("servicemode", "BETA");
            RALVATIX.setServiceMode(0);
        } else if (strServiceMode.equals("REAL") == true) {
            GPUtil.setCacheDataString("servicemode", "REAL");
            RALVATIX.setServiceMode(1);
        }
    }

    // javaLogin
    public static int javaLogin(int type){
        GPLog.pushLog("[JavaPlugin] javaLogin - type : " + type);
        // Whatever RALVATIX.Login returns is handed straight back to Unity unchanged.
        return RALVATIX.Login(type);
    }

    // javaLoginForLink
    public static int javaLoginForLink(int type, boolean isLinked){
        GPLog.pushLog("[JavaPlugin] javaLogin - type : " + type + " checkLinked : " + isLinked);
        return RALVATIX.LoginForLink(type, isLinked);
    }

    // javaShowLoginPopup
    public static void javaShowLoginPopup(){
        GPLog.pushLog("[JavaPlugin] javaShowLoginPopup");
        RALVATIX.ShowLoginPopup(RALVATIX.getContext());
    }

    // javaLogout
    public static void javaLogout(){
        GPLog.pushLog("[JavaPlugin] javaLogout");
        RALVATIX.Logout();
    }

    // javaShowLogoPopup
    public static void javaShowLogoPopup(Activity activity){
        GPLog.pushLog("[JavaPlugin] javaShowLogoPopup");
        RALVATIX.ShowLogoPopup(activity);
    }

    // javaShowLogViewer
    public static void javaShowLogViewer(){

        // No new-task flag is set, so RALVATIX.getContext() needs to be an Activity for
        // startActivity to succeed.
        Intent intent = new Intent(RALVATIX.getContext(), LogViewerActivity.class);
        RALVATIX.getContext().startActivity(intent);
        GPLog.pushLog("[JavaPlugin] javaShowLogViewer");
    }

    // javaShowAccountInfo
    public static void javaShowAccountInfo(){

        Intent intent = new Intent(RALVATIX.getContext(), AccountInfoActivity.class);
        // REORDER_TO_FRONT brings an existing account info screen to the top instead of stacking a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        RALVATIX.getContext().startActivity(intent);
        GPLog.pushLog("[JavaPlugin] javaShowAccountInfo");
    }

    // javaClearAllCaches
    public static void javaClearAllCaches(){
        GPUtil.clearAllCache();
        // Resets the in-memory mode to -1 so it agrees with javaGetServiceMode, which now finds no
        // cached string and reports ALPHA.
        RALVATIX.setServiceMode(-1);
        GPLog.pushLog("[JavaPlugin] javaClearAllCaches.");
    }

    // javaGetUser
    public static String javaGetUser(){

        GPLog.pushLog("[JavaPlugin] javaGetUser");
        GPUser user = RALVATIX.getUser();
        // validate
        if (user == null) {
            return "";
        }
        GPLog.pushLog("[JavaPlugin] User Profile : " + user.toString());
        return user.toString();
    }

    // javaSendLocalPushNotification
    public static void javaSendLocalPushNotification(int interval, String message){

        RALVATIX.SendLocalPushNotification(interval, message);
    }

    // javaSendLocalPushNotification
    public static void javaSendLocalPushNotification(int interval, String message, String sound){

        // This overload passes a sound name along as well; the two-argument one leaves that choice
        // to RALVATIX.
        RALVATIX.SendLocalPushNotification(interval, message, sound);
    }

    // javaShowAlert
    public static void javaShowAlert(final String message){

        // validate
        GPLog.pushLog("[javaShowAlert] message : " + message);
        // While the account info screen is being opened or is showing, the alert is dropped and
        // only logged.
        if (RALVATIX.isCallAccountInfoActivity == true) {
            GPLog.pushLog("[javaShowAlert] isCallAccountInfoActivity is true");
        } else {
            if (RALVATIX.isShowAccountInfoActivity == true) {
                GPLog.pushLog("[javaShowAlert] isShowAccountInfoActivity is true");
            } else {

                // builder
                AlertDialog.Builder alert = new AlertDialog.Builder(RALVATIX.getContext());
                TextView messageText = new TextView(RALVATIX.getContext());
                // The text view gets one line more than GPUtil.getLines counts for the message.
                messageText.setLines(GPUtil.getLines(message) + 1);
                messageText.setText(message);
                messageText.setGravity(Gravity.CENTER);
                alert.setView(messageText);

                // button
                alert.setPositiveButton(R.string.string_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // dismiss
                                dialog.dismiss();
                            }
                        });

                // show
                alert.show();
            }
        }
    }

    // javaShowToastMessage
    public static void javaShowToastMessage(final String message){

        Toast.makeText(RALVATIX.getContext(), message, Toast.LENGTH_LONG).show();
    }

    // javaPurchaseItem
    public static void javaPurchaseItem(final String productID, boolean isGooglePlay){
        // The store type is set before the purchase starts: 0 for Google Play, 1 for any other
        // store.
        if(isGooglePlay == true) {
            RALVATIX.setStoreType(0);
        } else {
            RALVATIX.setStoreType(1);
        }
        GPBilling.purchaseItem(productID);
    }

    // javaShowAlertLinkConfirm
    public static void javaShowAlertLinkConfirm() {

        AccountInfoActivity.showAlertLinkAccount();
    }

    // javaGetAccountLinkStatus
    public static void javaGetAccountLinkStatus() {

        RALVATIX.GetAccountLinkStatus();
    }

    // javaShowAlertAccountInfo
    public static void javaShowAlertAccountInfo(String nickname) {

        GPLog.pushLog("[javaShowAlertAccountInfo] message : " + nickname);
        // An empty nickname shows no alert.
        if (nickname.length() > 0) {
            AccountInfoActivity.showAlert(nickname);
        }
    }

    // javaShowBanner
    public static void javaShowBanner(String url) {

        GPLog.pushLog("javaShowBanner - type : " + url);
        RALVATIX.ShowBanner(url);
    }

    // javaShowBannerTestPopup
    public static void javaShowBannerTestPopup() {

        GPLog.pushLog("javaShowBannerTestPopup");
        RALVATIX.ShowBannerTestPopup();
    }

    // javaShowSupportView
    public static void javaShowSupportView() {

        GPLog.pushLog("javaShowSupportView");
        RALVATIX.ShowSupportView();
    }

    // javaShowAgreementView
    public static void javaShowAgreementView(String menuTitle) {

        GPLog.pushLog("javaShowAgreementView - message : " + menuTitle);
        // An empty title keeps whatever pushAlertMessage held before, so the view still opens with
        // the previous text.
        if (menuTitle.length() > 0) {
            RALVATIX.pushAlertMessage = menuTitle;
        }
        RALVATIX.ShowAgreementView();
    }

    // javaAgreePushNotification
    public static void javaAgreePushNotification(boolean isAgree) {

        GPLog.pushLog("javaAgreePushNotification : " + isAgree);
        RALVATIX.AgreePushNotification(isAgree);
    }

    // javaAgreeNightPushNotification
    public static void javaAgreeNightPushNotification(boolean isAgree) {

        GPLog.pushLog("javaAgreeNightPushNotification : " + isAgree);
        RALVATIX.AgreeNightPushNotification(isAgree);
    }

    // javaPushLog
    public static void javaPushLog(String message) {

        GPLog.pushLog(message);
    }

    // javaSetUnityBuild
    public static void javaSetUnityBuild(boolean enabled) {

        GPLog.pushLog("javaSetUnityBuild : " + enabled);
        RALVATIX.isUnityBuild = enabled;
    }

    // javaRestoreLogin
    public static void javaRestoreLogin() {

        GPLog.pushLog("javaRestoreLogin");
        RALVATIX.RestoreLogin();
    }

    // javaForceCrash
    public static void javaForceCrash() {

        GPLog.pushLog("javaForceCrash");
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper so the exception is thrown on the UI thread rather than on the
        // thread Unity called from.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // deliberately uses a null context to crash the app
                Context context = null;
                Intent intent = new Intent(context, null);
                // Calling startActivity on the null reference throws NullPointerException.
                context.startActivity(intent);
            }
        });
    }

    // javaCheckAppPermission
    public static void javaCheckAppPermission(String buildID) {

        GPLog.pushLog("javaCheckAppPermission - buildID : " + buildID);
        RALVATIX.CheckAppPermission(buildID);
    }
}
