/*
 * Guards the camera screen. On an x86 ABI, onCreate ends with an error result; otherwise it starts
 * CameraActivity for a result, first asking for the camera permission on API 23+ when it is not
 * held. The permission callback either starts the camera through startNextActivity or finishes
 * with result code 2 and a reminder message. onActivityResult relays whatever the camera returns
 * to this activity's caller, and every launch forwards this activity's own extras to
 * CameraActivity.
 */
package com.telnero.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.telnero.utils.CheckPermission;
import com.telnero.utils.Utils;
import com.telnero.utils.Constants;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class PermissionActivity extends Activity {

    public Intent intent;
    /**
     * Static, so it is shared by all instances. It is set true after onCreate launches or requests
     * and after a grant, and false after a denial.
     */
    public static boolean isRequestCheck;
    public static final String[] permissions = {
            Manifest.permission.CAMERA,

    };


    public final void startNextActivity() {

        intent = new Intent(PermissionActivity.this,
                CameraActivity.class);

        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent());
        }
        // onActivityResult does not check request code 0; it forwards any result.
        startActivityForResult(intent, 0);

    }

    /**
     * An empty grantResults array passes because the loop finds no denial. For example, {GRANTED,
     * DENIED} returns false at the second entry.
     */
    public final boolean verifyPermissions(int[] grantResults) {
        // Verify that each required permission has been granted, otherwise
        // return false.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {

                return false;
            }
        }
        return true;
    }

    public final void requestForPermissions(String... permissions) {

        // Below API 23 nothing is requested and no callback follows, so onCreate launches the
        // camera directly there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, CheckPermission.PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The caller sees CameraActivity's result code and data unchanged, and this activity
        // finishes in the same step.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // This check runs before anything else, so an x86 ABI gets no permission prompt and no
        // camera launch; the caller receives RECOG_NOT_SUPPORT_ERROR_CODE.
        if ("x86".equals(Build.CPU_ABI)) {
            Utils.setErrorIntent(this, Constants.RECOG_NOT_SUPPORT_ERROR_CODE, "抱歉，该设备不支持扫码识别功能");
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = new Intent(PermissionActivity.this,
                CameraActivity.class);

        if (getIntent().getExtras() != null) {

            //带入原始数据
            intent.putExtras(getIntent());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CheckPermission checkPermission = new CheckPermission(this);
            // A denied permission is requested first. Otherwise the
            // camera opens straight away.
            if (checkPermission.isAnyPermissionDenied(permissions)) {
                requestForPermissions(permissions);
            } else {
                startActivityForResult(intent, 0);
            }
        } else {
            startActivityForResult(intent, 0);
        }
        // This is set true even when only a request was made and the user has not answered yet.
        isRequestCheck = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A foreign request code is handled the same way as a denial.
        if (requestCode != CheckPermission.PERMISSION_REQUEST_CODE || !verifyPermissions(grantResults)) {
            String cameraReminder = "您的相机权限未开启哦～去“权限管理-相机”开启吧～";
            String storageReminder = "您的存储权限未开启哦～去“权限管理-存储”开启吧～";
            // Only the first non-granted entry decides the message. A camera entry keeps the
            // camera reminder, a storage entry switches to the storage reminder, and any other
            // kind is skipped. With {CAMERA} and {DENIED}, the loop stops at index 0 and the
            // camera text is sent.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        break;
                    }
                    if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        cameraReminder = storageReminder;
                        break;
                    }
                }
            }
            isRequestCheck = false;
            Intent intentNo = new Intent();
            // For a denial the caller receives result code 2, with "-1" under "code" and the
            // reminder under "result".
            intentNo.putExtra("code", "-1");
            intentNo.putExtra("result", cameraReminder);
            setResult(2, intentNo);
            finish();


        } else {
            isRequestCheck = true;
            startNextActivity();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    @SensorsDataInstrumented
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands the new intent to the push auto-track helper after the platform has handled it.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
