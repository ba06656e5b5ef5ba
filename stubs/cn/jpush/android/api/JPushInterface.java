package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push service's client API, which is not served in a public registry.
 * No push server is reached.
 */
public class JPushInterface {
    public static void init(Context context) {
    }

    /**
     * Unlike the JPush SDK, which reports the opened notification to its statistics service, this
     * stub ignores msgId and romType and records nothing.
     */
    public static void reportNotificationOpened(Context context, String msgId, byte romType) {
    }
}
