/*
 * Static helpers called with the current Activity and a Cordova callback: close the activity, hide
 * or toggle the soft keyboard, and report login, logout and startup to the analytics and
 * monitoring SDKs.
 */
package com.priritor.mobile.plugin;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.ha.adapter.AliHaAdapter;
import com.priritor.mobile.MobileApplication;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.apache.cordova.CallbackContext;

public class CallService  {
    public static  void exitApplication(Activity activity)//退出应用
    {
        activity.finish();
    }

    public static void hideSoftInput(Activity activity,CallbackContext callbackContext)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token identifies the window whose keyboard is hidden.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        callbackContext.success();
    }

    public static void showSoftInput(Activity activity,CallbackContext callbackContext){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles rather than forces, so calling it while the keyboard is open closes it.
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
        callbackContext.success();
    }

    public static void trackLogin(String accountName) {
        SensorsDataAPI.sharedInstance().login(accountName);
        // The same account name goes to both SDKs; logout clears only the SensorsData user.
        AliHaAdapter.getInstance().updateUserNick(accountName);
    }

    public static void trackLogout() {
        SensorsDataAPI.sharedInstance().logout();
    }

    public static void initThirdPartySDKIfNecessary() {
        MobileApplication.initSensorsDataAPI(true);
        MobileApplication.initHA();
        MobileApplication.initJPush();
    }
}
