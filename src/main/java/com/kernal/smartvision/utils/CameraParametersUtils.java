/*
 * Holds the screen size in pixels; srcWidth and srcHeight stay 0 until setScreenSize reads the
 * display metrics.
 */
package com.kernal.smartvision.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size the camera screen sizes its preview by.
 */
public class CameraParametersUtils {
    public Context context;
    public int srcWidth;
    public int srcHeight;

    public CameraParametersUtils(Context context) {
        this.context = context;
    }

    /**
     * Reads the metrics of the context passed in rather than the stored one, so the values follow
     * that context's current orientation.
     */
    public void setScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        srcWidth = dm.widthPixels;
        srcHeight = dm.heightPixels;
    }
}
