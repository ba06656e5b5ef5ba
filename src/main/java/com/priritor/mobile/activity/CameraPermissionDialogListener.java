/*
 * Keeps the context of one intercepted selector permission request. When the user confirms the
 * explanation dialog, it asks for the camera permission through the picture library's checker. The
 * outcome goes to a CameraPermissionCallback built from this object, which reads these public
 * fields to answer the pending listener or the fragment.
 */
package com.priritor.mobile.activity;

import androidx.fragment.app.Fragment;

import com.priritor.mobile.utils.DialogUtil;
import com.luck.picture.lib.interfaces.OnRequestPermissionListener;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.permissions.PermissionConfig;

public class CameraPermissionDialogListener implements DialogUtil.AlertDialogBtnClickListener {
    public final PermissionInterceptor permissionInterceptor;
    public final Fragment fragment;
    public final OnRequestPermissionListener listener;
    public final String[] permissions;

    public CameraPermissionDialogListener(PermissionInterceptor permissionInterceptor, Fragment fragment, OnRequestPermissionListener listener, String[] permissions) {
        this.permissionInterceptor = permissionInterceptor;
        this.fragment = fragment;
        this.listener = listener;
        this.permissions = permissions;
    }

    @Override
    public void clickPositive() {
        PermissionChecker.getInstance().requestPermissions(fragment, PermissionConfig.CAMERA, new CameraPermissionCallback(this));
    }

    /**
     * Declining the dialog does nothing, so the pending request listener is never called.
     */
    @Override
    public void clickNegative() {

    }
}
