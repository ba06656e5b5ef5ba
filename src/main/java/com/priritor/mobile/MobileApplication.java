/*
 * Starts the app's shared services and keeps process-wide state: the instance that every static
 * helper reads, the screen width, app info, and consent flags in the app_consent preferences.
 * Analytics, HA and push start in onCreate only if consent was already given; otherwise callers
 * start them later through the init methods. The track methods always log, but they send analytics
 * events only once Sensors data has started.
 */
package com.priritor.mobile;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.ha.adapter.AliHaAdapter;
import com.priritor.mobile.bean.AppInfo;
import com.priritor.mobile.utils.ChatUtil;
import com.priritor.mobile.utils.FileUtil;
import com.priritor.mobile.utils.LogUtils;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class MobileApplication extends Application {
    public static final String TAG = "MobileApplication";
    private static final String PREFS = "app_consent";

    /**
     * Set first in onCreate. Every static method here that reads preferences or starts an SDK
     * depends on it, so none of them may run before Application.onCreate.
     */
    private static MobileApplication instance;
    /**
     * Stops initSensorsDataAPI from starting twice and tells track whether events can be sent.
     */
    private static boolean sensorsStarted;
    /**
     * Stops initChat from starting the chat SDK twice.
     */
    private static boolean chatStarted;

    public static int screenWidth;
    public static AppInfo appInfo;
    /**
     * Values a sub page hands back through NativeWebViewActivity's bridge.
     */
    public static JSONArray minjueJSONArray;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must precede isAgree below, because prefs() reads instance.
        instance = this;
        x.Ext.init(this);
        // Width in pixels at startup, in the orientation the app had then.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        FileUtil.initAppStoragePath(this);
        appInfo = new AppInfo(this);
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
        // Third-party SDKs start only once the user has agreed to the privacy terms.
        if (isAgree()) {
            initSensorsDataAPI(false);
            initHA();
            initJPush();
        }
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Keys stored here: agree, needSecondConfirm, secondConfirmTitle and secondConfirmContent.
     */
    private static SharedPreferences prefs() {
        return instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isAgree() {
        return prefs().getBoolean("agree", false);
    }

    /**
     * Only records consent; it starts no SDK, so the caller must call the init methods afterwards.
     */
    public static void setUserAgree() {
        prefs().edit().putBoolean("agree", true).apply();
    }

    public static boolean needSecondConfirm() {
        return prefs().getBoolean("needSecondConfirm", false);
    }

    public static void setNeedSecondConfirm(boolean need) {
        prefs().edit().putBoolean("needSecondConfirm", need).apply();
    }

    /**
     * Returns empty when no title has been stored; getSecondConfirmContent behaves the same way.
     */
    public static String getSecondConfirmTitle() {
        return prefs().getString("secondConfirmTitle", "");
    }

    public static String getSecondConfirmContent() {
        return prefs().getString("secondConfirmContent", "");
    }

    public static void initSensorsDataAPI(boolean enableLog) {
        if (sensorsStarted) {
            return;
        }
        sensorsStarted = true;
        // Events go to SERVER_URL + "/sa". enableLog takes effect only on the first call, because
        // later calls return early.
        SAConfigOptions options = new SAConfigOptions(Config.SERVER_URL + "/sa");
        options.enableLog(enableLog);
        SensorsDataAPI.startWithConfigOptions(instance, options);
    }

    /**
     * Unlike Sensors and chat, initHA and initJPush have no started flag, so every call reaches
     * the SDK again.
     */
    public static void initHA() {
        AliHaAdapter.getInstance().start(instance);
    }

    public static void initJPush() {
        JPushInterface.init(instance);
    }

    public static void initChat() {
        if (chatStarted) {
            return;
        }
        chatStarted = true;
        ChatUtil.getInstance().init(instance);
    }

    public static void trackMessage(String type, String message) {
        track("app_message", type, message);
    }

    public static void trackError(String type, String message) {
        track("app_error", type, message);
    }

    /**
     * When immediately is true, queued events are flushed at once instead of waiting for the SDK's
     * batching; the flush is skipped if Sensors never started.
     */
    public static void trackError(String type, String message, boolean immediately) {
        track("app_error", type, message);
        if (immediately && sensorsStarted) {
            SensorsDataAPI.sharedInstance().flush();
        }
    }

    private static void track(String event, String type, String message) {
        LogUtils.i(TAG, event + " " + type + ": " + message);
        if (!sensorsStarted) {
            return;
        }
        JSONObject properties = new JSONObject();
        // JSONObject.put throws only for a null name or a non-finite number, and neither can occur
        // with these string values.
        try {
            properties.put("type", type);
            properties.put("message", message);
        } catch (JSONException ignored) {
        }
        // The event name is app_message or app_error, and its properties are type and message.
        SensorsDataAPI.sharedInstance().track(event, properties);
    }
}
