/*
 * Static helpers that read the context's resources, storage state and package manager; none of
 * them keeps state between calls.
 */
package com.priritor.mobile.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small device, storage and unit helpers.
 */
public class OtherUtil {

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest integer: 1.5 dp at
     * density 2.75 is 4.125, giving 4, and 2 dp is 5.5, giving 6.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The inverse of dip2px with the same rounding: 100 px at density 3 is 33.33, giving 33.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name and returns 0 when no such
        // id is found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static boolean isAndroidN() {
        // N is API level 24 and Q is API level 29.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * An image file in the app's external pictures folder.
     */
    public static File createExternalImgFile(Context context, String fileName) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Creates the folder only when it is missing; the image file itself is never created, only
        // its path is returned.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    /**
     * The cache folder for uniqueName: external cache when mounted, else internal.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // The external cache is used only when storage is mounted and its directory is available;
        // otherwise the internal cache is used.
        File cache = isExternalStorageAvailable() && context.getExternalCacheDir() != null
                ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(cache, uniqueName);
    }

    /**
     * The MD5 of the key in hex, a file name safe for DiskLruCache.
     */
    public static String getDiskCacheKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // BigInteger with signum 1 reads the digest as a positive number, and %032x restores
            // the leading zeros it would drop, so the key is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest.digest(key.getBytes())));
        } catch (NoSuchAlgorithmException e) {
            // The fallback is the decimal String hashCode, which can be negative and collides far
            // more often than MD5.
            return String.valueOf(key.hashCode());
        }
    }

    public static int getAppVersion(Context context) {
        return UpdateApkUtil.getVersionCode(context);
    }

    public static boolean isAliPayInstalled(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"));
        // True when any installed activity can open an alipays: URI.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
