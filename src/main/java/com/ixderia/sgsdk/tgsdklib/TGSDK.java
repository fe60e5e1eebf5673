/*
 * Singleton that reads the app's tgsdk.-prefixed manifest meta-data, keeps a udid in shared
 * preferences, and starts user and counter HTTP requests. initSDK has to run first. It stores the
 * activity and the meta-data Bundle that getSDKConfig and the settings fields depend on, and
 * before it getSDKConfig returns null. The user calls build a request and wrap the caller's
 * callback so that a returned id becomes tgid, then execute it. checkCounter drains the tracker's
 * counter queue and requeues failures marked for retry. onResume reruns checkCounter and onStop
 * saves the helper's state.
 */
package com.ixderia.sgsdk.tgsdklib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixderia.sgsdk.tgsdklib.request.TGCounterRequest;
import com.ixderia.sgsdk.tgsdklib.request.TGHttpTaskRequest;
import com.ixderia.sgsdk.tgsdklib.request.TGPartnerBindTaskRequest;
import com.ixderia.sgsdk.tgsdklib.request.TGPlatformLoginTaskRequest;
import com.ixderia.sgsdk.tgsdklib.request.TGPlatformRegisterTaskRequest;
import com.ixderia.sgsdk.tgsdklib.reyun.TGReyunHelper;
import com.ixderia.sgtrack.SGDataTracker;

import java.util.Map;
import java.util.UUID;

/**
 * <p>
 * <b>TGSDK</b>
 * SDK入口：读取manifest中tgsdk.*配置，用户注册登录，计数器发送
 * </p>
 */
public class TGSDK {
    private static final String CONFIG_PREFIX = "tgsdk.";
    private static final String UDID = "udid";

    /**
     * Shared instance; getInstance creates it on first use.
     */
    private static TGSDK _instance = null;

    /**
     * Filled by initSDK from tgsdk.appid, tgsdk.publisherid and tgsdk.channelid; each stays null
     * when its key is missing.
     */
    public String  appID       = null;
    public String  publisherID = null;
    public String  channelID   = null;
    /**
     * Random UUID made on the first initSDK and stored in shared preferences, so it stays the same
     * across launches until the app's data is cleared.
     */
    public String  udid        = null;
    /**
     * Set from the "id" of a successful user request's result; a failed call or a result without
     * id leaves it as it was.
     */
    public String  tgid        = null;
    /**
     * Parsed with Boolean.parseBoolean, so only "true" in any case turns these on. debugEnv or
     * enableLog enables TGSDKUtil.debug output.
     */
    public boolean debugEnv    = false;
    public boolean enableLog   = false;
    public boolean useCurl     = false;

    /**
     * Null until initSDK; getContext returns it.
     */
    private Activity _activity = null;
    /**
     * Meta-data Bundle of the application; null before initSDK or when the manifest has none, and
     * getSDKConfig then returns null.
     */
    private Bundle   _config   = null;
    /**
     * Bound to the main looper, so runAtUIThread runs work on the UI thread from whichever thread
     * posts it.
     */
    private Handler  _handler  = new Handler(Looper.getMainLooper());

    protected TGSDK() {}

    public static TGSDK getInstance() {
        if (_instance == null) {
            _instance = new TGSDK();
        }
        return _instance;
    }

    public Context getContext() {
        return _activity;
    }

    /**
     * The manifest's meta-data tgsdk.<key> as text, or null when it is absent.
     */
    public static String getSDKConfig(String key) {
        Bundle config = getInstance()._config;
        // String.valueOf also handles meta-data the manifest gives as integers or booleans: 1
        // comes back as "1", true as "true".
        Object value = config == null ? null : config.get(CONFIG_PREFIX + key);
        return value == null ? null : String.valueOf(value);
    }

    public static void initSDK(Activity activity, TGSDKServiceResultCallBack callback) {
        TGSDK sdk = getInstance();
        sdk._activity = activity;
        try {
            // Without GET_META_DATA the returned metaData is not filled in.
            sdk._config = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // Reports a null tag, and every settings field and udid keep their earlier values.
            callback.onFailure(null, e.getLocalizedMessage());
            return;
        }
        sdk.appID       = getSDKConfig("appid");
        sdk.publisherID = getSDKConfig("publisherid");
        sdk.channelID   = getSDKConfig("channelid");
        // For example, "TRUE" gives true, while "yes" or a missing key gives false.
        sdk.debugEnv    = Boolean.parseBoolean(getSDKConfig("debug"));
        sdk.enableLog   = Boolean.parseBoolean(getSDKConfig("log"));
        sdk.useCurl     = Boolean.parseBoolean(getSDKConfig("usecurl"));

        // The preferences file is named after this class and is private to the app.
        SharedPreferences pre = activity.getSharedPreferences(TGSDK.class.getName(), Context.MODE_PRIVATE);
        sdk.udid = pre.getString(UDID, null);
        if (sdk.udid == null) {
            sdk.udid = UUID.randomUUID().toString();
            // commit writes before returning, so the id is stored by the time the callback runs,
            // and the next initSDK reads it back instead of making a new one.
            pre.edit().putString(UDID, sdk.udid).commit();
        }
        TGSDKUtil.debug("initSDK appid = " + sdk.appID + ", udid = " + sdk.udid);
        // Success carries a null tag and a null result.
        callback.onSuccess(null, null);
    }

    /**
     * Always posts, never runs inline, so a request that fails at once does not re-enter its caller.
     */
    public void runAtUIThread(Runnable runnable) {
        _handler.post(runnable);
    }

    /**
     * Login, register and bind differ only in the request class and the two values set; all of
     * them go through startUserRequest.
     */
    public static void userPlatformLogin(String username, String password, Object tag, TGSDKServiceResultCallBack callback) {
        TGPlatformLoginTaskRequest request = new TGPlatformLoginTaskRequest();
        request.setUserName(username);
        request.setUserPassword(password);
        startUserRequest(request, tag, callback);
    }

    public static void userPlatformRegister(String username, String password, Object tag, TGSDKServiceResultCallBack callback) {
        TGPlatformRegisterTaskRequest request = new TGPlatformRegisterTaskRequest();
        request.setUserName(username);
        request.setUserPassword(password);
        startUserRequest(request, tag, callback);
    }

    public static void userPartnerBind(String puid, String partner, Object tag, TGSDKServiceResultCallBack callback) {
        TGPartnerBindTaskRequest request = new TGPartnerBindTaskRequest();
        request.setPUid(puid);
        request.setPartner(partner);
        startUserRequest(request, tag, callback);
    }

    /**
     * The caller's tag rides on the request, so both outcomes hand it back from request.tag. tgid
     * is updated before the caller's onSuccess runs, so the callback already sees the new value.
     */
    private static void startUserRequest(TGHttpTaskRequest request, Object tag, final TGSDKServiceResultCallBack callback) {
        request.tag = tag;
        request.handler = new TGHttpTaskRequest.TGHttpTaskRequestHandler() {
            @Override
            public void onSuccess(TGHttpTaskRequest request, Map<String, String> result) {
                // A null result or one without "id" is still passed on as success, and tgid is
                // left unchanged.
                if (result != null && result.containsKey("id")) {
                    getInstance().tgid = result.get("id");
                }
                callback.onSuccess(request.tag, result);
            }

            @Override
            public void onFailure(TGHttpTaskRequest request, String error) {
                callback.onFailure(request.tag, error);
            }
        };
        request.execute();
    }

    /**
     * Sends every counter the tracker has queued; one that fails and may be retried goes back
     * to the queue for the next check.
     */
    public static void checkCounter() {
        String counter;
        // The loop stops when PopCounter returns null. Each popped counter gets its own request
        // and handler.
        while ((counter = SGDataTracker.PopCounter()) != null) {
            TGCounterRequest request = new TGCounterRequest();
            request.counter = counter;
            request.handler = new TGHttpTaskRequest.TGHttpTaskRequestHandler() {
                @Override
                public void onSuccess(TGHttpTaskRequest request, Map<String, String> result) {
                    TGSDKUtil.debug("counter sent : " + ((TGCounterRequest) request).counterID());
                }

                @Override
                public void onFailure(TGHttpTaskRequest request, String error) {
                    TGCounterRequest counterRequest = (TGCounterRequest) request;
                    TGSDKUtil.debug("counter " + counterRequest.counterID() + " failed : " + error);
                    // Only requests with needRetry set are requeued, and the rest are dropped
                    // after the log line. The counter's own data goes back, so the resend carries
                    // the same counter.
                    if (counterRequest.needRetry) {
                        SGDataTracker.PushCounterWithCounterData(counterRequest.counter);
                    }
                }
            };
            request.execute();
        }
    }

    public static void onStart() {}

    public static void onResume() {
        // 重试上次失败的计数器
        checkCounter();
    }

    public static void onPause() {}

    /**
     * Saves the shared helper's state whenever the activity stops.
     */
    public static void onStop() {
        TGReyunHelper.helper().save();
    }

    public static void onDestroy() {}

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
