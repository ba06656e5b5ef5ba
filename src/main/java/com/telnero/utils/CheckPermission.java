/*
 * Checks and requests Android runtime permissions. The static helpers cover the request side and
 * reading the result array in the permission callback, and PERMISSION_REQUEST_CODE matches the
 * callback to the request. Instances check the current grant state through the application
 * context.
 */
package com.telnero.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class CheckPermission {

    // 请求权限需要有requestCode，用于回调。
    public final static int PERMISSION_REQUEST_CODE = 0;

    // 在权限回调方法中有获得授权结果
    public static boolean hasAllPermissionGranted(
            int[] grantResults) {
        // An empty results array returns true, because no entry is found denied.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    // 动态权限请求
    public static void requestPermissions(Activity activity,
                                          int requestCode, String... permissions) {
        // Below API 23 nothing is requested, so no permission callback follows and callers should
        // not wait for one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public final Context applicationContext;

    public CheckPermission(Context mContext) {
        // Keeping the application context, not the passed one, stops this object from holding on
        // to an Activity.
        this.applicationContext = mContext.getApplicationContext();
    }

    public final boolean isPermissionDenied(String permission) {
        // This is false below API 23, so on older devices no permission ever counts as denied.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PackageManager.PERMISSION_DENIED == applicationContext
                .checkSelfPermission
                        (permission);
    }

    /**
     * Stops at the first denied permission. With no arguments it returns false.
     */
    public boolean isAnyPermissionDenied(String... permissions) {
        for (String permission : permissions) {
            if (isPermissionDenied(permission)) {
                return true;
            }
        }
        return false;
    }

}
