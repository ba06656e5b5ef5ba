/*
 * Loads the launch page, shows the splash-guide view over it and takes reload requests from two
 * paths. One is an app-internal broadcast with an optional url extra; the other is a Cordova
 * plugin message with id reloadUrl. Both paths end in reloadUrl.
 */
package com.priritor.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.splashscreen.SplashGuideScreenView;

/**
 * The web shell: loads the launch URL of config.xml, whose page reaches native services through
 * the CallActivity plugin.
 */
public class MainActivity extends CordovaActivity {
    public static final String ACTION_RELOAD_URL = "com.priritor.mobile.ACTION_RELOAD_URL";

    /**
     * A single receiver instance, so the same object is registered in onCreate and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the url extra gives null, which TextUtils.isEmpty treats as
            // empty, so the launch URL loads.
            reloadUrl(intent.getStringExtra("url"));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // launchUrl is set up by CordovaActivity.onCreate, so the load must come after super.
        loadUrl(launchUrl);
        SplashGuideScreenView.showOver(this, appView, launchUrl);
        IntentFilter filter = new IntentFilter(ACTION_RELOAD_URL);
        // From Android 13 a receiver must state whether it is exported; NOT_EXPORTED limits it to
        // this app's broadcasts, while older versions register without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(reloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(reloadReceiver, filter);
        }
    }

    /**
     * Loads url in the main web view; an empty one reloads the launch URL.
     */
    public void reloadUrl(String url) {
        loadUrl(TextUtils.isEmpty(url) ? launchUrl : url);
    }

    @Override
    public Object onMessage(String id, Object data) {
        if ("reloadUrl".equals(id)) {
            // data must be a String or null; any other type throws ClassCastException.
            reloadUrl((String) data);
            return null;
        }
        // Every other id goes to Cordova's own handling.
        return super.onMessage(id, data);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; without it, the destroyed activity would keep
        // the receiver registered.
        unregisterReceiver(reloadReceiver);
        super.onDestroy();
    }
}
