/*
 * Wraps the old android.hardware.Camera API for the scan screens through one lazily made instance
 * that holds only the application context. The camera itself is never stored here: open and
 * closeCamera take it and return it, and callers write the result back to their own field,
 * closeCamera always giving null. setCameraParameters needs an open camera and a live holder; it
 * configures the camera, starts the preview and routes frames to the activity.
 */
package com.telnero.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Opens, configures and closes the camera of the scan screens.
 */
@SuppressWarnings("deprecation")
public class CameraSetting {
    public static CameraSetting instance;
    public Context context;

    public CameraSetting(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CameraSetting getInstance(Context context) {
        if (instance == null) {
            instance = new CameraSetting(context);
        }
        return instance;
    }

    /**
     * Opens the back camera unless one is open already.
     */
    public Camera open(Camera camera) {
        if (camera == null) {
            camera = Camera.open();
        }
        return camera;
    }

    /**
     * Stops and releases the camera; gives null for the caller's field.
     */
    public Camera closeCamera(Camera camera) {
        if (camera != null) {
            // The callback is removed before stopping, so no frame reaches the activity after
            // release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        }
        return null;
    }

    /**
     * Picks the preview size nearest the screen's, sets NV21 and focus, shows the preview on the
     * holder and hands frames to the activity (a Camera.PreviewCallback) through a buffer.
     */
    public void setCameraParameters(Activity activity, SurfaceHolder holder, Camera camera, boolean isLandscape,
                                    int rotation, boolean continuousFocus, byte[] buffer) {
        Camera.Parameters parameters = camera.getParameters();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen's long side is passed as width and its short side as height, so a portrait
        // screen is compared in landscape form with the preview sizes.
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes(),
                Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels));
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            // Continuous-picture focus is used only when asked for and supported; otherwise auto
            // focus if supported; otherwise the focus mode is left alone.
            if (continuousFocus && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        camera.setParameters(parameters);
        camera.setDisplayOrientation(isLandscape ? 0 : rotation);
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e("CameraSetting", "setPreviewDisplay: ", e);
        }
        // Read back after setParameters, so the buffer fits the size actually set: NV21 takes 1.5
        // bytes per pixel, so 1920x1080 needs 3,110,400 bytes.
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        int frameLength = previewSize.width * previewSize.height * 3 / 2;
        // A buffer of the wrong length is replaced. With the buffered callback, frames arrive only
        // while a buffer is queued, so the activity must queue it again after each frame.
        camera.addCallbackBuffer(buffer != null && buffer.length == frameLength ? buffer : new byte[frameLength]);
        // The activity must implement Camera.PreviewCallback, or this cast throws.
        camera.setPreviewCallbackWithBuffer((Camera.PreviewCallback) activity);
        camera.startPreview();
    }

    public Camera.Size choosePreviewSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            // The distance is the sum of both side differences: for a 2340x1080 screen, 1920x1080
            // scores 420 and 1280x720 scores 1420. The strict less-than keeps the first of equal
            // scores.
            long diff = Math.abs(size.width - width) + Math.abs(size.height - height);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }

    public void autoFocus(Camera camera) {
        if (camera == null) {
            return;
        }
        try {
            camera.autoFocus(null);
        } catch (RuntimeException e) {
            Log.e("CameraSetting", "autoFocus: ", e);
        }
    }

    public void openCameraFlash(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closedCameraFlash(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(Camera camera, String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // A null list means the camera has no flash; a mode that is not supported changes nothing.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }
}
