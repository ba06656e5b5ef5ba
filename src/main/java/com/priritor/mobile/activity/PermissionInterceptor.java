/*
 * Hooks the picture selector's permission requests into the app's own camera permission flow. When
 * applyPermissionForCamera returns false, the request is answered as granted straight away.
 * Otherwise the request is left pending for CameraPermissionDialogListener, which is given the
 * fragment, the callback and the permission array so it can finish the request later.
 */
package com.priritor.mobile.activity;

import androidx.fragment.app.Fragment;

import com.priritor.mobile.utils.PermissionUtil;
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener;
import com.luck.picture.lib.interfaces.OnRequestPermissionListener;

public class PermissionInterceptor implements OnPermissionsInterceptListener {
        public final OSSPhotoPickerV2Activity activity;

        public PermissionInterceptor(OSSPhotoPickerV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void requestPermission(Fragment fragment, String[] permissionArray, OnRequestPermissionListener call) {
        if(!PermissionUtil.applyPermissionForCamera(fragment.getActivity(), false, new CameraPermissionDialogListener(this, fragment, call, permissionArray))){
            call.onCall(permissionArray, true);
        }
    }

    @Override
    public boolean hasPermissions(Fragment fragment, String[] permissionArray) {
        return false;
    }
}
