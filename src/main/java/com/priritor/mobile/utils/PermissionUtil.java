/*
 * Checks and requests Android runtime permissions for storage, camera, microphone and location,
 * and interprets the results. The apply methods return true while something is still missing and
 * the UI must wait for a request, and false when everything is already granted. The askAndApply
 * methods use the opposite sense: they return true only when the permission is already held. For a
 * missing camera, microphone or location permission, a DialogUtil explanation is shown first, and
 * any request then comes only from that dialog's positive button. Each request carries one of two
 * request codes, and the activity is expected to pass its result to onPermissionResult, which
 * picks the check to run from that code.
 */
package com.priritor.mobile.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {
    /**
     * Used for storage requests and also for the microphone and location requests;
     * onPermissionResult then ignores any camera entries.
     */
    public static final int REQUEST_PHOTO_PERMISSION_CODE = 100;
    /**
     * Used only by applyPermissionForCamera; onPermissionResult then checks only the camera
     * entries.
     */
    public static final int REQUEST_CAMERA_PERMISSION_CODE = 101;

    /**
     * Notified by onPermissionResult; neither method is called when the result arrays are empty or
     * the device runs below Android 6.0.
     */
    public interface PermissionResultCallback {
        void onPermissionGranted();
        void onPermissionDenied();
    }

    // Request permission
    public static boolean applyPermission(final Context context, final String[] permissions, boolean needRequest, int requestCode) {
        // Below Android 6.0 permissions are granted at install time, so the method falls straight
        // through to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Collects only the permissions not yet granted. For example, with storage granted and
            // the camera not, the photo picker's list holds just CAMERA, its size is 1, and the
            // method returns true.
            List<String> permissionList = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permissions[i]);
                }
            }
            // Request permission
            if (permissionList.size() > 0) {
                // The whole permissions array is requested, not just the missing entries, and
                // context must be an Activity here or the cast throws. The user's answer arrives
                // later through the activity's result callback, not through this return value.
                if(needRequest) {
                    // 直接申请权限
                    ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
                }

                return true; // 不知道有无权限, 需要界面进行请求
            }
        }

        // Permission is already granted
        return false;
    }

    /********************************** Photo Permission **********************************/
    public static boolean applyPermissionForPhotoPicker(final Context context, boolean needRequest, boolean includeCamera) {
        // The camera is added only when the picker also offers taking a photo; because of the
        // photo request code, onPermissionResult judges only the two storage entries.
        String[] permission = includeCamera ? new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        } : new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        return applyPermission(context, permission, needRequest, REQUEST_PHOTO_PERMISSION_CODE);
    }

    /********************************** Camera Permission **********************************/
    public static boolean applyPermissionForCamera(final Context context,
                                                   boolean needRequest, DialogUtil.AlertDialogBtnClickListener cancelListener) {
        final String[] permission = {
               Manifest.permission.CAMERA
        };

        // A missing camera permission always shows the explanation dialog first and returns true.
        // needRequest picks the dialog's listener: either one that requests the camera from the
        // positive button, or the caller's cancelListener for both buttons.
        if(shouldAskPermission(context, permission[0])) {
            DialogUtil.AlertDialogBtnClickListener dialogBtnClickListener =
                    new DialogUtil.AlertDialogBtnClickListener() {
                        @Override
                        public void clickPositive() {
                            applyPermission(context,
                                    permission, needRequest,
                                    REQUEST_CAMERA_PERMISSION_CODE);
                        }

                        @Override
                        public void clickNegative() {}
                    };

            DialogUtil.showCustomDialog(context,
                    "需要访问您的相机，以便您正常使用上传图片等服务",
                    "去允许",
                    "取消",
                    needRequest ? dialogBtnClickListener : cancelListener);

            return true;
        } else {
            // Camera already granted: applyPermission finds nothing missing and returns false
            // without sending a request.
            return applyPermission(context, permission, needRequest, REQUEST_CAMERA_PERMISSION_CODE);
        }
    }

    /********************************** Microphone Permission **********************************/
    public static boolean askAndApplyPersmissionForAudio(final Context context) {
        // Returns false while the dialog is shown, meaning the caller must wait; true means the
        // microphone is already granted and nothing is shown.
        if(shouldAskPermission(context, Manifest.permission.RECORD_AUDIO)) {
            DialogUtil.showCustomDialog(context,
                    "需访问您的麦克风，以便正常发送语音消息",
                    "去允许",
                    "取消",
                    new DialogUtil.AlertDialogBtnClickListener() {
                        @Override
                        public void clickPositive() {
                            final String[] permission = {Manifest.permission.RECORD_AUDIO};

                            // This request reuses the photo request code, so its result goes
                            // through the storage branch of onPermissionResult, which looks at
                            // every entry but the camera.
                            applyPermission(context,
                                    permission, true,
                                    REQUEST_PHOTO_PERMISSION_CODE);
                        }

                        @Override
                        public void clickNegative() {
                        }
                    });

            return false;
        } else {
            return true;
        }
    }

    /********************************** Location Permission **********************************/
    public static boolean askAndApplyPersmissionForLocation(final Context context, String text) {
        // Only fine location decides whether to ask. When the user agrees, fine and coarse
        // location are requested together under the photo request code, so the storage branch of
        // onPermissionResult judges the result.
        if(shouldAskPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            DialogUtil.showCustomDialog(context,
                    text,
                    "去允许",
                    "取消",
                    new DialogUtil.AlertDialogBtnClickListener() {
                        @Override
                        public void clickPositive() {
                            final String[] permissions = {
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                            };

                            applyPermission(context, permissions,
                                    true, REQUEST_PHOTO_PERMISSION_CODE);
                        }

                        @Override
                        public void clickNegative() {}
                    });

            return false;
        }

        return true;
    }

    /********************************** Privilege Helper **********************************/
    public static boolean hasPermission(Context context, String permission) {
        // A plain grant check that sends no request; shouldAskPermission below is its exact
        // negation.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldAskPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports whether the app's manifest declares WRITE_EXTERNAL_STORAGE, not whether the user has
     * granted it.
     */
    public static boolean canWriteExternalStorage(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares none; Arrays.asList then
            // throws the NullPointerException caught below, and the method returns false.
            String[] permissions = info.requestedPermissions;
            List<String> permissionList = Arrays.asList(permissions);
            return permissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } catch (PackageManager.NameNotFoundException | NullPointerException ignored) {
        }
        return false;
    }

    /********************************** Permission Result Callback **********************************/
    public static void onPermissionResult(Activity activity, int requestCode, String permissions[], int[] grantResults,
                                              PermissionResultCallback callback) {
        // Nothing happens below Android 6.0, or when grantResults is empty, which the framework
        // delivers for an interrupted request; neither callback method runs then.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length > 0) {
                // 存储授权
                if (requestCode == REQUEST_PHOTO_PERMISSION_CODE) {
                    boolean hasPermission = true;

                    // permissions and grantResults are parallel arrays: entry i of one belongs to
                    // entry i of the other. The camera, which the photo picker may also ask for,
                    // does not count here; storage, microphone and location entries do.
                    for (int i = 0; i < grantResults.length; i++) {
                        // For {WRITE, READ, CAMERA} with results {granted, granted, denied}, the
                        // camera entry is skipped and this branch reports granted.
                        if(!permissions[i].equals(Manifest.permission.CAMERA)
                                && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            hasPermission = false;
                            break;
                        }
                    }

                    if (hasPermission) {
                        if(callback != null) callback.onPermissionGranted();
                    } else {
                        Toast.makeText(activity, "您的存储权限未开启哦～去“权限管理-存储”开启吧～", Toast.LENGTH_LONG).show();

                        if(callback != null) callback.onPermissionDenied(); // 禁止权限
                    }
                } else if (requestCode == REQUEST_CAMERA_PERMISSION_CODE) {
                    boolean hasPermission = true;

                    // Only camera entries count and every other entry is ignored, so a result that
                    // holds no camera entry reports granted.
                    for (int i = 0; i < grantResults.length; i++) {
                        if(permissions[i].equals(Manifest.permission.CAMERA)
                                && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            hasPermission = false;
                            break;
                        }
                    }

                    if (hasPermission) {
                        if(callback != null) callback.onPermissionGranted();
                    } else {
                        Toast.makeText(activity, "您的相机权限未开启哦～去“权限管理-相机”开启吧～", Toast.LENGTH_LONG).show();

                        if(callback != null) callback.onPermissionDenied(); // 禁止权限
                    }
                } else {
                    // Any other request code is treated as denied, whatever grantResults holds.
                    Toast.makeText(activity, "您的权限未开启哦～去“权限管理”开启吧～", Toast.LENGTH_LONG).show();
                    if(callback != null) callback.onPermissionDenied(); // 禁止权限
                }
            }
        }
    }
}
