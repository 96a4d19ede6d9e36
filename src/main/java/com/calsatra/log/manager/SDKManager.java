/*
 * Sends login, activity and playtime events as JSON POSTs to a log endpoint whose host depends on
 * a static service mode, and reports each step through GPLog. setContext must run before any log
 * method, because getHostUrl reads resources through the stored context and, on its first call,
 * also hands that context to Util and prints a one-time version banner. logForActive and
 * logForPlaytime share two cached timestamps: active_1 marks the latest active call and is where
 * playtime is measured from, while active_2 limits active sends to one per minute. Each request is
 * fire-and-forget, and replies and failures are only logged.
 */
package com.calsatra.log.manager;

import android.content.Context;

import com.calsatra.log.R;
import com.calsatra.log.core.GPLog;
import com.calsatra.log.core.Network;
import com.calsatra.log.core.Util;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager {

    // TAG
    public static String TAG =  "SDKManager";

    // SDKManager
    private static Context mContext = null;
    /**
     * Picks both the host and the printed label: -1 means ALPHA, 0 means BETA, and any other
     * value, for example 1 or 7, means REAL.
     */
    private static int mServiceMode = -1;
    /**
     * Static, so the version banner in getHostUrl is printed at most once per process, not once
     * per request.
     */
    private static boolean isVersionShow = false;

    // getContext
    public static Context getContext() {
        return mContext;
    }

    // setContext
    public static void setContext(Context context) {
        mContext = context;
    }

    // getServiceMode
    public static int getServiceMode() {
        return mServiceMode;
    }

    // setServiceMode
    public static void setServiceMode(int serviceMode) {
        mServiceMode = serviceMode;
        GPLog.pushLog("[setServiceMode] serviceMode : " + serviceMode);
    }

    // getServiceModeString
    private static String getServiceModeString() {
        // Uses the same -1, 0 and other split as the URL choice in getHostUrl, so the printed
        // label matches the host actually used.
        return mServiceMode == -1 ? "ALPHA" :
                mServiceMode == 0 ? "BETA" :
                        "REAL";
    }

    // getHostUrl
    private static String getHostUrl(){
        // Runs on the first call only; the flag is set before the work, so later calls go straight
        // to the URL.
        if (isVersionShow == false) {
            isVersionShow = true;
            // init
            if (Util.getContext() == null) {
                // Util only gets this class's context when it has none yet, so a context Util
                // already holds is kept.
                Util.setContext(mContext);
            }
            // install logsdk
            int versionCode = Integer.parseInt(mContext.getResources().getString(R.string.sdk_version));
            String versionName = "1.0.1";
            GPLog.pushLog("--------------------- LOGSDK -----------------------");
            GPLog.pushLog(String.format("SDK Version : %s(%d)", versionName, versionCode));
            GPLog.pushLog(String.format("Service Mode : %s", getServiceModeString()));
            GPLog.pushLog("----------------------------------------------------");
        }
        // url
        return mServiceMode == -1 ? "http://203.0.113.10:10011" :
                mServiceMode == 0 ? "https://qa.logapi.example" :
                        "https://logapi.example";
    }

    // logForLogin
    public static void logForLogin(String buildID) {
        // body
        String url = String.format("%s%s", getHostUrl(), "/api/log.aspx");
        // The body has a fixed build_type and log_type and an empty log_value; build_id and uuid
        // are added only when non-empty, so an empty buildID or device UUID leaves the key out
        // rather than sending an empty string.
        JSONObject body = new JSONObject();
        try {
            // user info
            String uuid = Util.getDeviceUUID(mContext);
            body.put("build_type", "android");
            body.put("log_type", "login");
            body.put("log_value", "");
            body.put("app_version", Util.getVersionName(mContext));
            if (buildID.length() > 0) {
                body.put("build_id", buildID);
            }
            if (uuid.length() > 0) {
                body.put("uuid", uuid);
            }
        } catch (JSONException e) {
            // A JSON error is printed but not rethrown, so the request still goes out with
            // whatever fields were added before the failure.
            e.printStackTrace();
        }
        // api
        GPLog.pushLog("[logForLogin] url : " + url + " body : " + body.toString());
        // The call returns at once; the listener runs later and only logs, so the caller gets no
        // result or error back.
        Network.sendAsyncRequestJSON(url, "POST", body.toString(), new Network.NetworkListener() {
            @Override
            public void didFinished(HttpResponse response, String reqData) {
                GPLog.pushLog("[logForLogin] result : " + reqData + " response : " + response);
                // The reply is parsed only as a JSON check; a body that is not JSON is reported
                // through GPLog as an exception.
                try {
                    // response
                    JSONObject rep = new JSONObject(reqData);
                } catch (JSONException e) {
                    GPLog.pushLog("[logForLogin] exception : " + e);
                    e.printStackTrace();
                }
            }

            @Override
            public void didFailed(String errorMessage) {
                // error
                GPLog.pushLog("[logForLogin] error : " + errorMessage);
            }
        });
    }

    // logForActive
    public static void logForActive(String buildID) {
        // body
        String url = String.format("%s%s", getHostUrl(), "/api/log.aspx");
        Long ts = Util.getCurrentTimestamp();
        // active_1 is overwritten on every call, even a throttled one, so logForPlaytime measures
        // from the most recent active call.
        Util.setCacheDataLong("active_1", ts);
        Long ts2 = Util.getCacheDataLong("active_2");
        GPLog.pushLog("[logForActive] ts : " + ts);
        // Throttle window of 1*60*1000 = 60,000 measured from the last sent active event: with
        // active_2 at 1,000,000, a call at 1,050,000 is skipped, while one at 1,070,000 sends and
        // moves active_2 forward. A stored value of zero or less counts as no previous send.
        if (ts2 > 0 && ts - ts2 <= 1*60*1000) {
            // log
            GPLog.pushLog("[logForActive] Duplicate APIs will not be called within 1 minute.");
        } else {
            // active_2 is saved before the request, so a request that later fails still starts a
            // new one-minute window.
            Util.setCacheDataLong("active_2", ts);
            // api
            JSONObject body = new JSONObject();
            try {
                // user info
                String uuid = Util.getDeviceUUID(mContext);
                body.put("build_type", "android");
                body.put("log_type", "active");
                body.put("log_value", "");
                body.put("app_version", Util.getVersionName(mContext));
                if (buildID.length() > 0) {
                    body.put("build_id", buildID);
                }
                if (uuid.length() > 0) {
                    body.put("uuid", uuid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // api
            GPLog.pushLog("[logForActive] url : " + url + " body : " + body.toString());
            Network.sendAsyncRequestJSON(url, "POST", body.toString(), new Network.NetworkListener() {
                @Override
                public void didFinished(HttpResponse response, String reqData) {
                    GPLog.pushLog("[logForActive] result : " + reqData + " response : " + response);
                    try {
                        // response
                        JSONObject rep = new JSONObject(reqData);
                    } catch (JSONException e) {
                        GPLog.pushLog("[logForActive] exception : " + e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void didFailed(String errorMessage) {
                    // error
                    GPLog.pushLog("[logForActive] error : " + errorMessage);
                }
            });
        }
    }

    // logForPlaytime
    public static void logForPlaytime(String buildID) {
        // body
        String url = String.format("%s%s", getHostUrl(), "/api/log.aspx");
        Long ts = Util.getCurrentTimestamp();
        // Playtime is measured from the active_1 timestamp written by logForActive; zero or less
        // means no start has been stored, and nothing is sent.
        Long ts2 = Util.getCacheDataLong("active_1");
        if (ts2 <= 0) {
            GPLog.pushLog("[logForPlaytime] ts2 is lower than 0.");
        } else if (ts2 > ts) {
            // A start later than now, as after the device clock moves back, is clamped to now and
            // saved, and this call sends nothing; the next call measures from the clamped time.
            ts2 = ts;
            Util.setCacheDataLong("active_1", ts2);
            GPLog.pushLog("[logForPlaytime] ts2 is higher than ts.");
        } else {
            // local log
            Long diff = ts - ts2;
            // Example: with active_1 at 1,000,000 and now at 1,300,000, diff is 300,000 and goes
            // out as the log_value string "300000".
            GPLog.pushLog("[logForPlaytime] ts : " + ts);
            GPLog.pushLog("[logForPlaytime] ts2 : " + ts2);
            GPLog.pushLog("[logForPlaytime] diff : " + diff);
            if (ts2 <= 0) {
                // log
                GPLog.pushLog("[logForPlaytime] ts2 is none.");
            } else {
                // This method does not reset active_1, so repeated calls without a new
                // logForActive report ever larger durations from the same start.
                JSONObject body = new JSONObject();
                try {
                    // user info
                    String uuid = Util.getDeviceUUID(mContext);
                    body.put("build_type", "android");
                    body.put("log_type", "playtime");
                    body.put("log_value", diff.toString());
                    body.put("app_version", Util.getVersionName(mContext));
                    if (buildID.length() > 0) {
                        body.put("build_id", buildID);
                    }
                    if (uuid.length() > 0) {
                        body.put("uuid", uuid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // api
                GPLog.pushLog("[logForPlaytime] url : " + url + " body : " + body.toString());
                Network.sendAsyncRequestJSON(url, "POST", body.toString(), new Network.NetworkListener() {
                    @Override
                    public void didFinished(HttpResponse response, String reqData) {
                        GPLog.pushLog("[logForPlaytime] result : " + reqData + " response : " + response);
                        try {
                            // response
                            JSONObject rep = new JSONObject(reqData);
                        } catch (JSONException e) {
                            GPLog.pushLog("[logForPlaytime] exception : " + e);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void didFailed(String errorMessage) {
                        // error
                        GPLog.pushLog("[logForPlaytime] error : " + errorMessage);
                    }
                });
            }
        }
    }
}
