/*
 * Looks up this package's own PackageInfo and turns a failed lookup into neutral values:
 * versionCode 0 and an empty versionName.
 */
package com.priritor.mobile.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads the installed app's version.
 */
public class UpdateApkUtil {
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName can be null in PackageInfo, so a null value is mapped to empty as well.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Flags 0 request only the basic package info; NameNotFoundException yields null, which both
     * getters handle.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
