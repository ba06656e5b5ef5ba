/*
 * Reads the current display metrics, so both helpers follow the orientation the screen has at the
 * time of the call.
 */
package com.priritor.mobile.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen size helpers of the camera screen.
 */
public class DisplayUtil {

    /** Screen width and height in pixels. */
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /** Screen height over width, e.g. 1920 / 1080 = 1.78. */
    public static float getScreenRate(Context context) {
        // In landscape the same screen gives 1080 / 1920 = 0.5625.
        Point p = getScreenMetrics(context);
        return (float) p.y / (float) p.x;
    }
}
