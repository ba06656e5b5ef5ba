/*
 * Turns a tap on an IM notification into a navigation payload. When the click action arrives, it
 * reads the from, to and ext extras and packs them into a small JSON object with keys f, t and e,
 * where e holds ext parsed as nested JSON. It then passes the serialized string to
 * NotificationUtil.onIMMessageClicked. Every other action is ignored once the analytics hook has
 * run.
 */
package com.priritor.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.priritor.mobile.utils.NotificationUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The analytics hook runs on every broadcast, before the action is checked, so it also
        // sees intents this receiver otherwise ignores.
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        String action = intent.getAction();
        if (action.equals("com.priritor.mobile.im.click")) {
            Bundle extras = intent.getExtras();
            // The "" defaults mean a missing extra becomes an empty string rather than null, so f
            // and t are always strings.
            String from = extras.getString("from", "");
            String to = extras.getString("to", "");
            String ext = extras.getString("ext", "");
            JSONObject targetJson = new JSONObject();
            try {
                targetJson.put("f", from);
                targetJson.put("t", to);
                if (ext != null && !ext.isEmpty()) {
                    // f and t are stored before ext is parsed, so a malformed ext still leaves a
                    // two-key object that gets forwarded without e.
                    targetJson.put("e", new JSONObject(ext));
                }
            } catch (JSONException e) {
                Log.d("NotificationReceiver", "onReceive: ", e);
            }
            // Fires only when nothing at all was stored, so the click handler is not called with
            // an empty payload.
            if (targetJson.length() < 1) return;

            NotificationUtil.onIMMessageClicked(context, targetJson.toString());
        }
    }
}
