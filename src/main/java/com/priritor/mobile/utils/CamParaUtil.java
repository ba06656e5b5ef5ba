/*
 * Picks camera preview and picture sizes from a device's supported lists by aspect ratio, a
 * minimum height and the bounds held in a screen-size Point. Both pickers sort the list ascending
 * by width and return the first entry that fits, so the narrowest match wins, and the widest size
 * is the fallback. Run the preview picker first, because the picture picker returns the chosen
 * preview size as soon as it reaches it.
 */
package com.priritor.mobile.utils;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相机参数的工具类
 */
public class CamParaUtil {

    private static final String TAG = "CamParaUtil";
    private CameraSizeComparator sizeComparator = new CameraSizeComparator();
    private static CamParaUtil myCamPara = null;
    private CamParaUtil() {

    }
    /**
     * Lazy singleton without synchronization; the instance holds only the width comparator.
     */
    public static CamParaUtil getInstance() {
        if (myCamPara == null) {
            myCamPara = new CamParaUtil();
            return myCamPara;
        } else {
            return myCamPara;
        }
    }

    /**
     * 根据宽高比和屏幕尺寸获得合适的拍照尺寸，与预览尺寸相同时优先返回
     */
    public Camera.Size getPropPictureSize(List<Camera.Size> list, float targetRate, Point outSize, Camera.Size previewSize){
        Collections.sort(list,sizeComparator);
        int minHeight = getMinHeight(outSize);
        for (Camera.Size s : list) {
            // An exact match with the preview size is returned before the ratio and bound checks
            // apply.
            if (previewSize.width == s.width && previewSize.height == s.height) {
                return s;
            }
            // Width is checked against outSize.y and height against outSize.x, so the camera size
            // is compared with the Point's axes swapped.
            if ((equalRate(s, targetRate)) && (s.height>=minHeight) && (s.width <=outSize.y) && (s.height <= outSize.x)){
                LogUtils.i(TAG, "PictureSize : w = " + s.width + "h = " + s.height);
                return s;
            }
        }
        // When nothing fits, the widest size is returned; an empty list throws
        // IndexOutOfBoundsException here.
        return list.get(list.size()-1);
    }

    private int getMinHeight(Point outSize) {
        if (outSize.y >= 1024) {
            return 600;
        } else {
            return 480;
        }
    }

    /**
     * 根据宽高比和屏幕尺寸获得合适的预览尺寸
     */
    public Camera.Size getPropPreviewSize(List<Camera.Size> list, float targetRate, Point outSize){
        Collections.sort(list,sizeComparator);
        int minHeight = getMinHeight(outSize);
        for (Camera.Size s : list) {
            if ((equalRate(s, targetRate)) && (s.height>=minHeight) && (s.width <=outSize.y) && (s.height <= outSize.x)){
                LogUtils.i(TAG, "PreviewSize : w = " + s.width + "h = " + s.height);
                return s;
            }
        }
        return list.get(list.size()-1);
    }

    private boolean equalRate(Camera.Size s, float targetRate){
        float r = (float)(s.width)/(float)(s.height);
        // With a tolerance of 0.1, 1920x1080 gives 1.78 and matches a target of 1.78, while
        // 1280x960 gives 1.33 and does not.
        return Math.abs(r - targetRate) <= 0.1;
    }
    private class CameraSizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size s1, Camera.Size s2) {
            if (s1.width == s2.width) {
                return 0;
            } else if (s1.width > s2.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }
}
