package com.heytap.msp.push;

import android.content.Context;

/**
 * Stand-in for Heytap (OPPO) push, which is not served in a public registry. No push server is
 * reached.
 */
public class HeytapPushManager {
    public static void init(Context context, boolean debug) {
    }
}
