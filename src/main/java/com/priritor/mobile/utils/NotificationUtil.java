/*
 * Turns JPush notification-open events into app navigation. Payloads come directly, from a vendor
 * push channel as JSON, or from IM message clicks. The title, alert and extras are stored in
 * JPushPlugin static fields and passed to its transmit methods, and MainActivity is then brought
 * to the front. handlingThirdPushNotificationOpen reports the open to JPush before delegating to
 * openNotification.
 */
package com.priritor.mobile.utils;

import android.content.Context;
import android.content.Intent;

import cn.jiguang.cordova.push.JPushPlugin;
import cn.jpush.android.api.JPushInterface;

import com.priritor.mobile.MainActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtil {
    /**
     * parseExtras drops these keys, because the title and message reach openNotification as
     * separate arguments.
     */
    public static final List<String> reservedKeys = Arrays.asList(
            "cn.jpush.android.TITLE",
            "cn.jpush.android.MESSAGE",
            "cn.jpush.android.APPKEY",
            "cn.jpush.android.NOTIFICATION_CONTENT_TITLE"
    );

    /**
     * Null or empty input gives null. Invalid JSON makes the JSONObject constructor throw before
     * any key is read, so the result is an empty map, not null.
     */
    public static Map<String,Object> parseExtras(String extras) {
        if (extras == null || extras.equals("")) return null;
        Map<String,Object> extrasMap = new HashMap<>();
        try {
            JSONObject extrasJson = new JSONObject(extras);
            Iterator<String> it = extrasJson.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (!reservedKeys.contains(key)) {
                    if(key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                        // The notification ID is stored as an int, which becomes 0 if it is not
                        // numeric. Every other value is stored as a string, with nested objects as
                        // their JSON text.
                        extrasMap.put(key,extrasJson.optInt(key));
                    } else {
                        extrasMap.put(key, extrasJson.optString(key));
                    }
                }
            }
        } catch (JSONException e) {
            // keep whatever was parsed before the error
        }
        return extrasMap;
    }

    public static void openNotification(Context context, String title, String alert, String extras) {
        // All three values must be non-empty, otherwise nothing is stored, sent or launched.
        if (title == null || title.equals("")) return;
        if (alert == null || alert.equals("")) return;
        if (extras == null || extras.equals("")) return;
        JPushPlugin.openNotificationTitle = title;
        JPushPlugin.openNotificationAlert = alert;
        Map<String, Object> extraMap = parseExtras(extras);
        if (extraMap == null) return;
        // The static fields are set before transmitNotificationOpen runs.
        JPushPlugin.openNotificationExtras = extraMap; // cache it
        JPushPlugin.transmitNotificationOpen(title, alert, extraMap);
        Intent launchIntent = new Intent(context, MainActivity.class);
        // NEW_TASK allows starting from a non-Activity context. CLEAR_TOP with SINGLE_TOP reuses
        // an existing MainActivity on top of the task instead of stacking another one.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(launchIntent);
    }

    public static void handlingThirdPushNotificationOpen(Context context, String content) {
        JSONObject data;
        try {
            data = new JSONObject(content);
            String msgId = data.optString("msg_id");
            // rom_type is narrowed to a byte, and a missing value gives 0.
            byte romType = (byte)data.optInt("rom_type");
            String title = data.optString("n_title");
            String alert = data.optString("n_content");
            String extras = data.optString("n_extras");
            // The open is reported even when title, alert or extras are missing. optString returns
            // "" for those, and openNotification then stops early.
            JPushInterface.reportNotificationOpened(context, msgId, romType);
            openNotification(context, title, alert, extras);
        } catch (JSONException e) {
        }
    }

    /**
     * Requires non-empty "t" (recipient) and "f" (sender), as NotificationBroadcastReceiver writes them. The raw JSON string is passed on unchanged as im_content.
     */
    public static void onIMMessageClicked(Context context, String extra) {
        JSONObject data;
        try {
            data = new JSONObject(extra);
            String msgTo = data.optString("t");
            String msgFrom = data.optString("f");
            // Each check returns early, so an invalid or incomplete payload stores nothing and
            // starts no activity.
            if(msgTo == null || msgTo.equals("")) return;
            if(msgFrom == null || msgFrom.equals("")) return;
        } catch (JSONException e) {
            return;
        }
        // IM opens set only a fixed alert marker and no title.
        JPushPlugin.im_openNotificationAlert = "im_alert";
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("im_content", extra);
        JPushPlugin.im_openNotificationExtras = extraMap; // cache it
        // The cached map is set before it is transmitted. The launch that follows uses the same
        // flags as openNotification.
        JPushPlugin.im_transmitNotificationOpen(extraMap);
        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(launchIntent);
    }
}
