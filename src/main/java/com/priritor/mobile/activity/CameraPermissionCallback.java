/*
 * Passes the outcome of the camera permission request made after the explanation dialog back to
 * the picture selector.
 */
package com.priritor.mobile.activity;

import com.luck.picture.lib.basic.PictureCommonFragment;
import com.luck.picture.lib.permissions.PermissionConfig;
import com.luck.picture.lib.permissions.PermissionResultCallback;

public class CameraPermissionCallback implements PermissionResultCallback {
    public final CameraPermissionDialogListener dialogListener;

    public CameraPermissionCallback(CameraPermissionDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onGranted() {
        dialogListener.listener.onCall(dialogListener.permissions, true);
    }

    /**
     * Casts the stored fragment, so it must be a PictureCommonFragment or this throws
     * ClassCastException.
     */
    @Override
    public void onDenied() {
        ((PictureCommonFragment) dialogListener.fragment).handlePermissionDenied(PermissionConfig.CAMERA);
    }
}
