/*
 * Runs a full-screen camera scanner that reads plate numbers, vehicle licence cards, VIN codes, QR
 * codes and express-delivery codes from live preview frames, or hands off to album screens, and
 * reports the outcome as an activity result. Startup parses a JSON "args" extra into a ScanConfig,
 * builds the scan-type switch bar and overlay views, then opens the camera once the preview
 * surface exists. Each preview frame is kept in previewData and a task for the current scanType is
 * queued on ThreadManager. A success vibrates, stops the preview and finishes with a JSON result,
 * while a recognizer error finishes with an error intent. Accelerometer readings, the brightness
 * check and the switch bar adjust or rebuild the overlay through AddView, and isPauseRecog and
 * recogEnabled gate every queued recognition.
 */
package com.telnero.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kernal.smartvision.R;
import com.kernal.smartvisionocr.utils.Utills;
import com.telnero.ocr.RecogOperaCarNo;
import com.telnero.ocr.RecogOperaIdCard;
import com.telnero.ocr.RecogOperaVinNew;
import com.kernal.smartvision.utils.RecogQrCode;
import com.telnero.utils.CameraSetting;
import com.telnero.utils.CheckPermission;
import com.telnero.utils.Constants;
import com.telnero.utils.DialogUtil;
import com.kernal.smartvision.utils.ImageUtil;
import com.telnero.utils.OcrRecogResult;
import com.telnero.utils.StreamUtil;
import com.kernal.smartvision.utils.ThreadManager;
import com.telnero.utils.Utils;
import com.telnero.view.CameraFlashView;
import com.telnero.view.ViewfinderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage and Control Camera
 */

@SuppressWarnings("deprecation")
public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Null while closed; OpenCameraAndSetParameters only opens a camera when this is null, and
     * CloseCameraAndStopTimer(0) stores back whatever closeCamera returns.
     */
    public Camera camera; // Camera
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public CameraFlashView flashView;
    public ViewfinderView myViewfinderView;
    public TextView titleText;
    public TextView subTitleText;
    public TextView buttonTipText;
    public ImageView backButton;
    public ImageView orientationButton;
    public TextView photoPickText;
    public ImageButton carNoButton;
    public ImageButton driverCardButton;
    public ImageButton vinButton;
    public ImageButton qrCodeButton;
    public ImageButton expressCodeButton;
    public TextView carNoText;
    public TextView driverCardText;
    public TextView vinText;
    public TextView qrCodeText;
    public TextView expressCodeText;
    public View selectCarNoLayout;//选择车牌view
    public Button selectCarNoButton;//选择车牌 按钮1
    public Button selectCarNoButton2;//选择车牌 按钮2
    public Button selectCarNoButton3;//选择车牌 按钮3

    /**
     * onCreate replaces this with scanConfig.scanType, and ScanTypeClickListener changes it later;
     * recognition dispatch, overlays, album routing and the result format all switch on it.
     */
    public int scanType = Constants.SCAN_TYPE_CAR_NO; // default 车牌扫描
    /**
     * The parsed args JSON, plus serverUrl when the intent carries one; it is handed to the QR
     * recognizer when that recognizer is created.
     */
    public JSONObject scanParams = new JSONObject();
    public ScanConfig scanConfig;

    /**
     * Filled by getPhoneSizeAndRotation before initViews, which divides the width among the switch
     * buttons.
     */
    public int screenWidth; // Screen width
    public int screenHeight;//Screen height

    /**
     * Passed to setCameraParameters and queued again by cameraHandler before it restarts the
     * preview.
     */
    public byte[] callbackBuffer; // Camera callback buffer
    /**
     * Holds the newest frame from onPreviewFrame; queued tasks read this field when they run, so
     * they see the latest frame, not the one that was current when they were queued.
     */
    public byte[] previewData; // Camera preview data
    /**
     * Set by configureCamera; recognizers and the brightness check use its width and height to
     * interpret previewData.
     */
    public Camera.Size previewSize; // Camera size
    public boolean flashOn = false;

    /**
     * True until the first OpenCameraAndSetParameters call, which skips parameter setup because
     * surfaceCreated runs configureCamera right after it.
     */
    public boolean firstOpen = true;

    /**
     * Static, so one value is shared by all instances of this activity; a success, the album flow
     * and the back key set it, and resumeRecognition or the album-flow exits clear it.
     */
    public static boolean isPauseRecog;
    /**
     * Derived from orientation by updateLandscapeState; overlay views are built with it, and the
     * select buttons are hidden while it is true.
     */
    public boolean isLandscape = false;
    /**
     * Passed unchanged to setCameraParameters.
     */
    public boolean previewMirrored = false;

    //识别
    public boolean recogEnabled = false;
    /**
     * Only the most recently queued task is kept, so ThreadManager.remove in finishWithResult and
     * onDestroy targets just that one.
     */
    public Runnable recogTask;
    public RecogOperaCarNo carNoRecognizer; // 车牌识别
    public RecogOperaIdCard idCardRecognizer; // 行驶证识别
    public RecogOperaVinNew vinRecognizer; // vin码识别
    public RecogQrCode qrCodeRecognizer; // 二维码和快递单识别

    /**
     * Overwritten by each recognizer call; success is tested with isRecogOK, or a non-empty result
     * for QR, and failure by a non-empty errorMsg.
     */
    public OcrRecogResult lastResult = new OcrRecogResult();

    //自动对焦
    public Handler autoFocusHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 100) {
                if (recogEnabled){
                    CameraSetting.getInstance(CameraActivity.this).autoFocus(camera);
                }
                autoFocusHandler.sendEmptyMessageDelayed(100,2500);
            }
            return false;
        }
    });

    /**
     * On OPEN_CAMERA it restarts the preview of a camera that is still open, with the buffered
     * callback, and re-enables recognition; if the camera was released it opens it again instead.
     */
    public Handler cameraHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == Constants.OPEN_CAMERA) {
                if (camera != null) {
                    // With setPreviewCallbackWithBuffer, frames are delivered only into queued
                    // buffers, so a buffer is queued before the callback is set and the preview
                    // starts.
                    camera.addCallbackBuffer(callbackBuffer);
                    camera.setPreviewCallbackWithBuffer(CameraActivity.this);
                    camera.startPreview();
                    recogEnabled = true;
                } else {
                    //初始化相机，并设置相机参数
                    OpenCameraAndSetParameters();
                }
            }
            return false;
        }
    });

    //Vibrator to 识别成功反馈
    public Vibrator vibrator;

    /**
     * Start Camera when entering this Activity
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //初始化相机，并设置相机参数
        OpenCameraAndSetParameters();
        //设置相机参数
        configureCamera();
    }

    /**
     * Turn off Camera when exiting this Activity
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        //关闭相机并关闭定时器
        CloseCameraAndStopTimer(0);
    }

    //surface 尺寸改变后，则重新聚焦
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Each call queues one more message 100 for autoFocusHandler, and each delivered message
        // keeps rescheduling itself.
        Message msg = new Message();
        msg.what = 100;
        autoFocusHandler.sendMessage(msg);
    }

    /**
     * recv camera data callback
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame is kept by reference, and the same array goes back to the camera below as the
        // next callback buffer.
        previewData = data;
        // hasFlash reads the camera parameters on every frame; sampleBrightness then limits itself
        // to one measurement per 300 ms. After that the buffer is queued again and a recognition
        // task is scheduled.
        if (hasFlash()) {
            //若有闪光灯，则进行亮度检测，以判断是否需要手电筒
            sampleBrightness();
        }
        //继续索引下一次回调
        camera.addCallbackBuffer(data);
        //识别
        scheduleRecognition();
    }

    // 屏幕方向：0、2 为横屏，1、3 为竖屏
    public int orientation = 1;
    /**
     * Last value handled by updateOrientation; onChangeScanType sets it to -1 so the next update
     * cannot return early.
     */
    public int lastOrientation = 1;
    /**
     * Set only by the orientation button; while true in VIN mode the accelerometer no longer
     * changes orientation.
     */
    public boolean orientationLocked = false; // 是否锁定方向
    /**
     * Maps gravity to one of four orientations and calls updateOrientation only when the value
     * changes; some scan types are held in portrait regardless of the readings.
     */
    public SensorEventListener orientationListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // In VIN mode, after the user has pressed the orientation button, the orientation
                // they chose is kept.
                if (scanType == Constants.SCAN_TYPE_VIN && orientationLocked){
                    return;
                }
                // These types always scan in portrait: orientation is forced to 1, and the overlay
                // is rebuilt only when it held some other value.
                if ((scanType == Constants.SCAN_TYPE_VIN || scanType == Constants.SCAN_TYPE_QRCODE || scanType == Constants.SCAN_TYPE_EXPRESS_CODE)) {
                    if (orientation == 1){
                        return;
                    }
                    orientation = 1;
                    updateOrientation();
                    return;
                }
                // x and y are acceleration in m/s² along the device axes; gravity is about 9.8, so
                // a reading beyond ±7 means that axis points mostly down.
                float[] values = event.values;
                float x = values[0];
                float y = values[1];
                // The decision runs 100 ms later with the captured x and y, and the comparison
                // with orientation happens at that later point.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: x = 9.5, y = 1 gives 0; x = -8, y = 2 gives 2; x = 0.5, y = -9
                        // gives 3; a device lying flat, with both below 7 in size, falls back to
                        // 1.
                        int newOrientation = 1;
                        if (x > 7) {
                            newOrientation = 0;
                        } else if (x < -7) {
                            newOrientation = 2;
                        } else if (y < -7){
                            newOrientation = 3;
                        } else if (y > 7){
                            newOrientation = 1;
                        }
                        if (newOrientation == orientation) {
                            return;
                        }
                        orientation = newOrientation;
                        updateOrientation();
                    }
                }, 100);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    public SensorManager sensorManager;
    /**
     * Only fetches the manager; onResume registers the listener and onPause unregisters it, so
     * orientation is tracked only while the screen is in the foreground.
     */
    public void initSensor(){
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Depends on initViews having found backButton and photoPickText and filled
     * selectCarNoButtons, which is why onCreate calls it after initViews.
     */
    public void initClickEvent() {
        ScanTypeClickListener listener = new ScanTypeClickListener();
        findViewById(R.id.layout_car_no).setOnClickListener(listener);
        findViewById(R.id.layout_driver_card).setOnClickListener(listener);
        findViewById(R.id.layout_qrcode).setOnClickListener(listener);
        findViewById(R.id.layout_vin).setOnClickListener(listener);
        findViewById(R.id.layout_express_code).setOnClickListener(listener);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reports the tap, pauses scanning and notifies the QR recognizer through
                // backLastActivity, then closes without setting a result here.
                sendMessageBroadcast("扫码","点击返回键");
                backLastActivity();
                finish();
            }
        });
        photoPickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageBroadcast("扫码","点击相册");
                // 停止发送视频帧
                photoPickText.setEnabled(false);
                // Recognition is paused and the pick text disabled before the permission check, so
                // no frame completes a scan while the dialog or album screen is open.
                pauseRecognition();

                //判断存储权限
                CheckPermission permission = new CheckPermission(CameraActivity.this);
                // Storage permission is requested only after the user agrees in the dialog; the
                // answer arrives in onRequestPermissionsResult, which opens the album when every
                // requested permission was granted.
                if (permission.isAnyPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    String messageStr = "需要访问您的手机存储空间，以便您正常使用扫一扫车牌号、VIN码、二维码或行驶证等服务";
                    DialogUtil.showCustomDialog(CameraActivity.this, messageStr, "去允许", "取消", new DialogUtil.AlertDialogBtnClickListener() {
                        @Override
                        public void clickPositive() {
                            CheckPermission.requestPermissions(CameraActivity.this, CheckPermission.PERMISSION_REQUEST_CODE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }

                        @Override
                        public void clickNegative() {
                            // Cancelling returns straight to live scanning by re-enabling the pick
                            // text and clearing the pause.
                            photoPickText.setEnabled(true);
                            isPauseRecog = false;
                        }
                    }, screenWidth);
                } else {
                    CameraActivity.this.openAlbum();
                }
            }
        });

        // Each button reports the 1-based index stored in its ButtonTag by initViews;
        // returnResultAndFinish puts it into the result as selectButton.
        for (int i = 0; i < selectCarNoButtons.size(); i++) {
            Button selectButton = selectCarNoButtons.get(i);
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击车牌按钮 返回
                    ButtonTag tag = (ButtonTag) selectButton.getTag();
                    returnResultAndFinish(tag.index);
                }
            });
        }
    }

    /**
     * Starts the album screen that matches scanType and waits for its result in onActivityResult.
     */
    public final void openAlbum(){
        Intent intent = null;
        // Plate, vehicle licence and VIN share REQUEST_CODE_PHOTO_SCAN, whose OK result
        // onActivityResult forwards before finishing; QR and express use their own codes so their
        // results go to the QR recognizer instead.
        int request = Constants.REQUEST_CODE_PHOTO_SCAN;
        switch (scanType) {
            case Constants.SCAN_TYPE_CAR_NO:
                //进入选择图片
                intent = new Intent(getApplicationContext(), PicCarNoRecogActivity.class);
                intent.putExtra("newAlbum", scanConfig.newAlbum);
                break;
            case Constants.SCAN_TYPE_QRCODE:
                request = Constants.REQUEST_CODE_QR_CODE;
                intent = new Intent(getApplicationContext(), PicQrCodeRecogActivity.class);
                intent.putExtra("newAlbum", scanConfig.newAlbum);
                break;
            case Constants.SCAN_TYPE_DRIVER_CARD:
                //进入扫行驶证选择图片
                intent = new Intent(getApplicationContext(), VehicleLicenseMainActivity.class);
                intent.putExtra("newAlbum", scanConfig.newAlbum);
                break;
            case Constants.SCAN_TYPE_VIN:
                //进入扫vin码的选择图片
                intent = new Intent(getApplicationContext(), PicVinRecogActivity.class);
                intent.putExtra("newAlbum", scanConfig.newAlbum);
                intent.putExtra("needOriginalImage", scanConfig.needOriginalImage);
                break;
            case Constants.SCAN_TYPE_EXPRESS_CODE:
                request = Constants.REQUEST_CODE_EXPRESS_CODE;
                intent = new Intent(getApplicationContext(), PicQrCodeRecogActivity.class);
                intent.putExtra("newAlbum", scanConfig.newAlbum);
                break;
        }
        // A scanType outside the five cases leaves intent null, so nothing is started.
        if (intent != null){
            startActivityForResult(intent, request);
        }
    }

    /**
     * Opens a system chooser for picking one image from external media, with the result arriving
     * under SELECT_RESULT_CODE.
     */
    public static void openPhotoChooser(Activity activity) {

        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "请选择一张图片");
        // startActivityForResult throws ActivityNotFoundException when no app handles the pick
        // intent; any exception here ends in a toast instead of a crash.
        try {
            activity.startActivityForResult(intent, Constants.SELECT_RESULT_CODE);

        } catch (Exception e) {
            android.widget.Toast.makeText(activity, "请安装文件管理器", android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns a SELECT_RESULT_CODE pick into a re-encoded copy saved through ImageUtil and returns
     * its path along with the source path.
     */
    public static String[] afterPhotoChooser(int requestCode, int resultCode, Intent data, Activity activity) {

        // Index 0 gets the path of the saved copy and index 1 the original path; both stay null
        // unless the request code, result code, path and extension checks all pass.
        String[] fileInfo = new String[2];
        String fileSrc = null;
        String filePath = "";
        if (requestCode == Constants.SELECT_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri == null) {
                Utils.setErrorIntent(activity, Constants.RECOG_PIC_ERROR_CODE, "图片选择出错，请重新选择");
                return fileInfo;
            }
            //获取图片路径
            fileSrc = Utils.getPath(activity.getApplicationContext(), uri);

            // Rejects a null path, an empty one, a single space and the literal text "null".
            if (fileSrc != null && !fileSrc.equals("") && !fileSrc.equals(" ") && !fileSrc.equals("null")) {
                // The extension test ignores case: "photo.heic" passes as .HEIC, while "photo.gif"
                // sets an error intent and returns the empty array.
                if (fileSrc.toUpperCase().endsWith(".JPG") || fileSrc.toUpperCase().endsWith(".PNG") || fileSrc.toUpperCase().endsWith(".JPEG") || fileSrc.toUpperCase().endsWith(".HEIC") || fileSrc.toUpperCase().endsWith(".HEIF")) {

                    Bitmap bmp = ImageUtil.getImage(fileSrc, 90, 1024f, 1024f);
                    filePath = ImageUtil.saveBitmap(activity.getApplicationContext(), bmp);
                    fileInfo[0] = filePath;
                    fileInfo[1] = fileSrc;
                } else {
                    Utils.setErrorIntent(activity, Constants.RECOG_PIC_ERROR_CODE, "不支持该图片格式，请重新选择");
                }
            }
        }
        return fileInfo;
    }

    /**
     * Both methods only flip the static flag; queued tasks check it when they start, so a task
     * already inside a recognizer call still runs to the end.
     */
    public final void resumeRecognition() {

        isPauseRecog = false;
    }
    public final void pauseRecognition() {
        isPauseRecog = true;
    }

    //初始化相机，设置分辨率和参数。
    public void OpenCameraAndSetParameters() {

        // Any failure while opening or configuring reports OPEN_CAMERA_ERROR_CODE with code "-1"
        // and a message to the caller, then closes the screen.
        try {
            if (camera == null) {
                //打开相机
                camera = CameraSetting.getInstance(CameraActivity.this).open(camera);

                // Later opens, such as the reopen path in cameraHandler, have no configureCamera
                // call after them, so parameters are applied and recognition enabled here;
                // previewSize keeps its earlier value.
                if (!firstOpen) {
                    //设置相机参数
                    CameraSetting.getInstance(CameraActivity.this).setCameraParameters(CameraActivity.this, surfaceHolder, camera, false, 90, previewMirrored, callbackBuffer);
                    //开始识别
                    recogEnabled = true;
                }
                firstOpen = false;
            }
        } catch (Exception e) {
            Log.e(CameraActivity.class.getSimpleName(), "OpenCameraAndSetParameters: ", e);
            Intent intent = new Intent();
            intent.putExtra("code", "-1");
            intent.putExtra("result", "打开相机失败，请检查是否有相机权限");
            setResult(Constants.OPEN_CAMERA_ERROR_CODE, intent);
            finish();
        }

    }

    /**
     * Type 1 only stops the preview and keeps the camera, so cameraHandler can restart it; any
     * other value releases the camera through CameraSetting and resets the torch state and flash
     * button. It is synchronized because recognition tasks and lifecycle callbacks both call it.
     */
    public synchronized void CloseCameraAndStopTimer(int type) {

        if (camera != null) {
            if (type == 1) {
                camera.stopPreview();
                //停止识别
                recogEnabled = false;
            } else {
                //停止识别
                recogEnabled = false;
                camera = CameraSetting.getInstance(CameraActivity.this).closeCamera(camera);
                flashOn = false;
                flashView.setFlashState(flashOn);
            }
        }
    }

    /**
     * Returns false when there is no camera, when reading parameters throws, when no flash mode is
     * reported, or when the supported modes are missing or empty.
     */
    public boolean hasFlash(){
        if (camera == null){
            return false;
        }

        Camera.Parameters parameters;
        try {
            parameters = camera.getParameters();
        } catch (Exception ignored) {
            return false;
        }

        String flashMode = parameters.getFlashMode();
        if (flashMode == null){
            return false;
        }

        List<String> flashModes = parameters.getSupportedFlashModes();
        // A device whose only supported mode is off has no usable flash: [off] gives false, while
        // [off, torch] gives true.
        if (flashModes == null || flashModes.isEmpty() || (flashModes.size() == 1 && flashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
            return false;
        }
        return true;
    }

    //设置相机参数
    public final void configureCamera() {
        // Applies parameters to an open camera, records the resulting preview size and enables
        // recognition; with no camera it does nothing.
        if (camera != null) {
            //设置相机参数等
            CameraSetting.getInstance(CameraActivity.this).setCameraParameters(CameraActivity.this, surfaceHolder, camera, false, 90, previewMirrored, callbackBuffer);
            // Read after the parameters are applied, so it reflects them.
            previewSize = camera.getParameters().getPreviewSize();
            //开始识别
            recogEnabled = true;
        }

    }

    /**
     * create View and Add to Activity
     */
    public void AddView() {
        //移除原界面
        RemoveView();

        // Builds the viewfinder and flash views for the current scanType, orientation and
        // isLandscape.
        try {
            //添加自定义view
            myViewfinderView = new ViewfinderView(this, scanType, getResources().getString(R.string.please_collect, Utils.getScanTypeName(scanType)), isLandscape,orientation);

            //设置扫描类型对应的提示语。
            String scanTip = null;
            String subScanTip = null;
            // scanTypeInfos may have no entry for this type; then only the defaults below apply.
            ScanTypeInfo scanTypeInfo = scanConfig.scanTypeInfos.get(scanType);
            if (scanTypeInfo != null) {
                scanTip = scanTypeInfo.scanTip;
                subScanTip = scanTypeInfo.subScanTip;
            }

            // Express codes get a fixed default tip, which a configured scanTip still overrides
            // below.
            if (scanType == Constants.SCAN_TYPE_EXPRESS_CODE){
                myViewfinderView.setScanTip("请将拣货单条形码/快递单置于框内");
            }

            if (!Utils.isStringEmpty(scanTip)){
                myViewfinderView.setScanTip(scanTip);
            }
            if (!Utils.isStringEmpty(subScanTip)){
                myViewfinderView.setSubScanTip(subScanTip);
            }
            // The flash view is created here too, so a failure in either constructor lands in the
            // catch below.
            flashView = new CameraFlashView(this, scanType, isLandscape,orientation);
        } catch (Exception e) {
            // The screen closes before anything is added to layout_mask.
            sendErrorBroadcast("扫码", "参数错误");
            Toast.makeText(this, "参数错误", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        ((RelativeLayout) findViewById(R.id.layout_mask)).addView(myViewfinderView);

        // Restores the torch state, because the flash view is recreated on every AddView.
        flashView.setFlashState(flashOn);
        // The tap reports itself, then switches the torch and records flashOn so a rebuilt flash
        // view shows the same state.
        flashView.setOnFlashClickListener(new CameraFlashView.OnFlashClickListener() {
            @Override
            public void onFlashClick(boolean open) {
                sendMessageBroadcast("扫码","点击手电筒");
                if (open){
                    flashOn = true;
                    CameraSetting.getInstance(CameraActivity.this).openCameraFlash(camera);
                } else {
                    flashOn = false;
                    CameraSetting.getInstance(CameraActivity.this).closedCameraFlash(camera);
                }
            }
        });
        ((RelativeLayout) findViewById(R.id.layout_mask)).addView(flashView);
        // 开始动画
        flashView.startScanAnimation();
        // These three read flashView.frame for positioning, so they must run after the flash view
        // exists.
        layoutSelectCarNo();
        updateSubTitle();
        layoutOrientationButton();
    }

    /**
     * 移除View
     */
    public void RemoveView() {
        // Clears both overlay references and stops the scan animation before the views leave the
        // layout, so AddView always starts from an empty mask.
        myViewfinderView = null;
        if (flashView != null) {
            flashView.stopScanAnimation();
            flashView = null;
        }

        ((RelativeLayout) findViewById(R.id.layout_mask)).removeAllViews();
    }

    /**
     * 计划一个识别路径
     */
    public final void scheduleRecognition() {

        // Recognition runs inside a task, not on the preview callback, and picks its recognizer
        // from scanType.
        recogTask = new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, so frames queued before a pause or a camera stop are
                // dropped here.
                if (isPauseRecog || !recogEnabled || previewData == null) {
                    return;
                }

                // A zero-sized preview skips recognition.
                if (previewSize.width > 0 && previewSize.height > 0) {
                    //根据不同的扫描类型进行识别
                    switch (scanType) {
                        case Constants.SCAN_TYPE_CAR_NO:
                            //车牌扫描
                            recognizeCarNo(previewData);
                            break;
                        case Constants.SCAN_TYPE_DRIVER_CARD:
                            //行驶证扫描
                            recognizeIdCard(previewData);
                            break;
                        case Constants.SCAN_TYPE_VIN:
                            //VIN码扫描
                            recognizeVin(previewData);
                            break;
                        case Constants.SCAN_TYPE_QRCODE:
                            //二维码识别
                            recognizeQrCode(previewData);
                            break;
                        // Express codes use the QR recognizer too; the scanType later passed to
                        // handleQrCodeScanResult tells the two apart.
                        case Constants.SCAN_TYPE_EXPRESS_CODE:
                            //快递单识别
                            recognizeQrCode(previewData);
                            break;
                    }
                }
            }
        };
        // One task is queued per preview frame, and only the latest is remembered in recogTask.
        ThreadManager.getInstance().execute(recogTask);
    }

    /**
     * 车牌识别
     */
    public final void recognizeCarNo(byte[] data) {

        // checkInitResult closes the screen for any init code other than 0 or -1; with -1 the
        // frame is skipped without closing.
        if (carNoRecognizer != null) {
            if (checkInitResult(carNoRecognizer.iInitPlateIDSDK) && recogEnabled) {
                // Frames with no known preview size are skipped.
                if (previewSize == null){
                    return;
                }
                try {
                    //识别开始
                    lastResult = carNoRecognizer.startOcr(data, this.previewSize, orientation);
                    if (lastResult != null) {
                        //识别结果的回调，根据识别结果做相关处理。
                        if (lastResult.isRecogOK()) {
                            //识别成功
                            pauseRecognition();
                            // The vibrator is looked up on each success and vibrates for 200 ms.
                            vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                            vibrator.vibrate(200);
                            finishWithResult(lastResult);
                        } else if (!lastResult.errorMsg.equals("")) {
                            //识别错误
                            sendErrorBroadcast("扫码", "识别车牌号错误 ： " + lastResult.errorMsg);
                            // The error is broadcast and passed to Utils.setErrorIntent with
                            // RECOG_CAMERA_ERROR_CODE before the screen closes. Exceptions from
                            // startOcr are caught below and the frame is dropped.
                            Utils.setErrorIntent(this, Constants.RECOG_CAMERA_ERROR_CODE, lastResult.errorMsg);
                            finish();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Delivers a successful recognition: JSON for plate, vehicle licence and VIN, a hand-off to
     * the QR recognizer for QR and express codes.
     */
    public final void finishWithResult(final OcrRecogResult recogResult) {
        // Removing the pending task and stopping the preview, with type 1 keeping the camera open,
        // stops new frames from starting another recognition while this result is delivered.
        ThreadManager.getInstance().remove(recogTask);
        CloseCameraAndStopTimer(1);

        final Intent intent = new Intent();
        try {
            // For a plate the result extra looks like {"carNo": <text>, "image": <savedImageStr>,
            // "typeId": SCAN_TYPE_CAR_NO}; vehicle licence and VIN use the keys idCard and vin.
            JSONObject params = new JSONObject();
            switch (scanType) {
                case Constants.SCAN_TYPE_CAR_NO:
                    params.put("carNo", recogResult.result);
                    params.put("image",recogResult.savedImageStr);
                    params.put("typeId", Constants.SCAN_TYPE_CAR_NO);
                    intent.putExtra("result", params.toString());
                    break;
                case Constants.SCAN_TYPE_DRIVER_CARD:
                    params.put("idCard", recogResult.result);
                    params.put("image",recogResult.savedImageStr);
                    params.put("typeId", Constants.SCAN_TYPE_DRIVER_CARD);
                    intent.putExtra("result", params.toString());
                    break;
                case Constants.SCAN_TYPE_VIN:
                    params.put("vin", recogResult.result);
                    params.put("image",recogResult.savedImageStr);
                    params.put("typeId", Constants.SCAN_TYPE_VIN);
                    intent.putExtra("result", params.toString());
                    break;
                // QR and express codes set no activity result here: the text goes into
                // SCAN_RESULT, handleQrCodeScanResult takes over on the UI thread, and the method
                // returns without finishing.
                case Constants.SCAN_TYPE_EXPRESS_CODE:
                case Constants.SCAN_TYPE_QRCODE:
                    // resultDispatching is raised while the hand-off is posted; recognizeQrCode
                    // also refuses frames while it is above zero.
                    if (resultDispatching > 0){
                        return;
                    }
                    resultDispatching ++;
                    if (recogResult != null) {
                        intent.putExtra("SCAN_RESULT", recogResult.result);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (qrCodeRecognizer != null) {
                                    qrCodeRecognizer.handleQrCodeScanResult(intent, scanType);
                                }
                            }
                        });
                    } else {
                        Log.e("updateUI", "run: vinRecogResult is null!!" );
                    }

                    resultDispatching --;
                    return;
            }
        } catch (JSONException e) {
            Log.e("CameraActivity", "run: ", e );
        }

        // Plate, vehicle licence and VIN results reach this point, as do a JSONException and a
        // scanType outside the switch, all with RESULT_OK.
        setResult(RESULT_OK, intent);

        // Posted to the UI thread because callers include recognition tasks queued on
        // ThreadManager.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                overridePendingTransition(R.anim.zoom_enter, R.anim.push_down_out);
                finish();
            }
        });
    }

    /**
     * Above zero only while finishWithResult is handing a QR or express result off.
     */
    public int resultDispatching = 0;

    /**
     * 识别二维码
     * @param data
     */
    public final void recognizeQrCode(byte[] data) {
        // Needs a known preview size, a viewfinder with a frame, and no QR hand-off in progress.
        if (previewSize.width > 0 && previewSize.height > 0 && myViewfinderView != null && myViewfinderView.frame != null && resultDispatching <= 0) {
            if (qrCodeRecognizer == null){
                return;
            }
            //二维码识别接口
            lastResult = qrCodeRecognizer.startOcr(data,previewSize.width,previewSize.height);
            if (lastResult == null){
                return;
            }
            //停止预览和定时器
            CloseCameraAndStopTimer(1);

            // Any non-null result has already stopped the preview by this point; a non-empty
            // result text counts as success.
            if (lastResult.result != null && !"".equals(lastResult.result)) {
                pauseRecognition();
                vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                vibrator.vibrate(200);
                finishWithResult(lastResult);
            } else {
                //识别失败
                if (!lastResult.errorMsg.equals("")) {
                    sendErrorBroadcast("扫码", "识别二维码错误 ： " + lastResult.errorMsg);
                    Utils.setErrorIntent(this,Constants.RECOG_CAMERA_ERROR_CODE,lastResult.errorMsg);
                    finish();
                }
            }
        }
    }

    /**
     * Skips frames until the VIN recognizer reports it is initialised; a missing previewSize is
     * passed as 0 x 0.
     */
    public final void recognizeVin(byte[] data) {
        if (vinRecognizer == null || !vinRecognizer.isInit()){
            return;
        }

        lastResult = vinRecognizer.startOcr(data, previewSize != null ? previewSize.width : 0, previewSize != null ? previewSize.height : 0, orientation);

        if (lastResult != null) {
            if (lastResult.isRecogOK()) {
                //识别成功
                pauseRecognition();
                vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                vibrator.vibrate(200);
                finishWithResult(lastResult);
            } else if (!lastResult.errorMsg.equals("")) {
                //识别失败
                sendErrorBroadcast("扫码", "识别VIN码错误 ： " + lastResult.errorMsg);
                Utils.setErrorIntent(this, Constants.RECOG_CAMERA_ERROR_CODE, lastResult.errorMsg);
                finish();
            }
        }
    }

    /**
     * 识别行驶证
     * @param data
     */
    public final void recognizeIdCard(byte[] data) {
        // Unlike the plate path, this call is not gated on recogEnabled or an init code; a null
        // result just skips the frame.
        if (idCardRecognizer == null){
            return;
        }
        //开始识别
        lastResult = idCardRecognizer.startOcr(data,previewSize,orientation);
        if (lastResult == null){
            return;
        }

        if (lastResult.isRecogOK()) {
            //识别成功
            pauseRecognition();
            vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
            finishWithResult(lastResult);

        } else if (!lastResult.errorMsg.equals("")) {
            // 识别失败
            sendErrorBroadcast("扫码", "识别行驶证错误 ： " + lastResult.errorMsg);
            Utils.setErrorIntent(this, Constants.RECOG_CAMERA_ERROR_CODE, lastResult.errorMsg);
            finish();
        }
    }

    /**
     * 检查识别核心初始化结果，失败时返回错误并关闭页面
     */
    public final boolean checkInitResult(int initCode) {
        // Returns true only for 0. Example: 0 gives true; -1 gives false and the screen stays
        // open; 5 broadcasts and sets an error intent with code 5, then closes the screen and
        // returns false.
        if (initCode == 0) {
            return true;
        }
        if (initCode != -1) {
            sendErrorBroadcast("扫码", "识别初始化失败，错误码：" + initCode);
            Utils.setErrorIntent(this, Constants.RECOG_CAMERA_ERROR_CODE, "识别初始化失败，错误码：" + initCode);
            overridePendingTransition(R.anim.zoom_enter, R.anim.push_down_out);
            finish();
        }
        return false;
    }

    /**
     * Time of the last brightness measurement, used to space measurements at least
     * minFrameIntervalMs apart.
     */
    public long lastFrameTime = System.currentTimeMillis();
    /**
     * Next slot in brightnessSamples; wrapped before each write.
     */
    public int frameIndex = 0;
    /**
     * Ring of the last four brightness averages, seeded with 255 so the dark state needs four real
     * dark samples first.
     */
    public long[] brightnessSamples = {255,255,255,255};
    /**
     * Minimum milliseconds between two measurements, so with the 255 seeds the flash button
     * appears no sooner than about 1.2 s of darkness.
     */
    public int minFrameIntervalMs = 300;
    /**
     * An average at or below 90 counts as dark; anything above counts as light.
     */
    public int brightnessThreshold = 90;
    /**
     * 亮度检测
     */
    public final void sampleBrightness() {
        // Estimates scene brightness from the luma bytes and shows the flash button after
        // sustained darkness.
        if (previewSize == null){
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastFrameTime < minFrameIntervalMs){
            //间隔小于一干预值时，则不进行检测
            return;
        }
        lastFrameTime = now;

        int width = previewSize.width;
        int height = previewSize.height;

        long sum = 0;
        int area = width * height;
        // Measures only when the frame length equals width × height × 1.5, the size of a YUV 4:2:0
        // frame such as NV21 whose first width × height bytes are luma; 640 × 480 gives area
        // 307200 and a 460800-byte frame.
        if (Math.abs(previewData.length - (float) area * 1.5f) < 0.00001f) {
            // Every tenth luma byte is summed as 0–255; for 640 × 480 that is 30720 samples, and
            // the average divides by area / 10 = 30720.
            for (int i = 0; i < area; i += 10) {
                sum += (previewData[i] & 0xff);
            }
            long average;
            average = sum / (area / 10);
            // frameIndex is wrapped before use, so writes cycle through slots 0, 1, 2, 3.
            brightnessSamples[frameIndex = frameIndex % brightnessSamples.length] = average;
            frameIndex++;
            // With samples {80, 85, 70, 88}, all at or below 90, the button is shown; a single 120
            // among them hides it through hideFlashButtonIfNecessary.
            boolean night = true;
            //当享有采样值都小于设定的亮度干预值时，则认为是暗光等情况，则需要显示手电筒。
            for (int i = 0; i < brightnessSamples.length; i++) {
                if (brightnessSamples[i] > brightnessThreshold) {
                    night = false;
                }
            }
            if (flashView != null) {
                if (night) {
                    flashView.showFlashButton();
                } else {
                    flashView.hideFlashButtonIfNecessary();
                }
            }
        }
    }

    /**
     * Calling getResources lets its override reset a non-default font scale before the superclass
     * handles the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1){
            getResources();
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Routes results from the album screens started by openAlbum and from any other request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of requests other than the three album codes are passed on unchanged, and the
        // screen closes.
        if (requestCode != Constants.REQUEST_CODE_PHOTO_SCAN && requestCode != Constants.REQUEST_CODE_QR_CODE && requestCode != Constants.REQUEST_CODE_EXPRESS_CODE) {
            setResult(resultCode, data);
            finish();
        } else if (resultCode == RESULT_OK) {
            // An OK result for plate, vehicle licence or VIN is passed on as this screen's result;
            // QR and express results go to the QR recognizer and the screen stays.
            if (requestCode != Constants.REQUEST_CODE_QR_CODE && requestCode != Constants.REQUEST_CODE_EXPRESS_CODE) {
                setResult(RESULT_OK, data);
                finish();
            } else {
                //二维码、快递单图片识别结果
                if (qrCodeRecognizer != null) {
                    qrCodeRecognizer.handleQrCodeScanResult(data, scanType);
                }
            }
        } else {
            // A cancelled or failed album flow returns to live scanning: the pick text is
            // re-enabled, the plate recognizer reset, any returned message shown, and recognition
            // resumed.
            photoPickText.setEnabled(true);
            if (carNoRecognizer != null) {
                carNoRecognizer.resetRecogArgu();
            }
            if (data != null) {
                String message = data.getStringExtra("result");
                Toast.makeText(this, message == null || message.equals("") ? "识别失败，请重新识别" : message, Toast.LENGTH_LONG).show();
            }
            isPauseRecog = false;
        }
    }

    /**
     * On Request Permissions Result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only a grant with PERMISSION_REQUEST_CODE opens the album; any other outcome shows a
        // hint and resumes scanning.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 所有权限都被授权
        if (requestCode == CheckPermission.PERMISSION_REQUEST_CODE && CheckPermission.hasAllPermissionGranted(grantResults)) {
            //存储权限已开启，跳转选择图片
            openAlbum();
        } else {

            // Defaults to the camera message; the loop swaps in the message for the first denied
            // camera or storage permission it meets.
            String toastStr = "您的相机权限未开启哦～去“权限管理-相机”开启吧～";

            for (int i = 0; i < grantResults.length; i++) {
                //部分权限被拒绝
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        toastStr = "您的相机权限未开启哦～去“权限管理-相机”开启吧～";
                        break;
                    } else if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        toastStr = "您的存储权限未开启哦～去“权限管理-存储”开启吧～";
                        break;
                    }
                }
            }
            // Undoes the pause and disabled pick text set when the album tap started the
            // permission flow.
            isPauseRecog = false;
            photoPickText.setEnabled(true);
            Toast.makeText(this, toastStr, Toast.LENGTH_LONG).show();
        }


    }

    /**
     * On Create
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Steps run in a fixed order: window flags, layout, config parsing, metrics, views,
        // listeners, surface callback, layout sizes, then the first scan type.
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the window flags are set
        // first.
        setupWindowFlags();
        setContentView(R.layout.activity_camera_new);
        initSensor();

        // initViews and everything after it read scanConfig, so parsing comes first; args that
        // leave no scanConfig finish the screen there.
        parseIntentArgs();
        if (isFinishing()) {
            return;
        }

        // Screen metrics are needed by initViews to size the switch buttons.
        getPhoneSizeAndRotation();

        adjustHeaderMargin();
        //初始化view
        initViews();

        initClickEvent();

        // The camera opens in surfaceCreated once this holder's surface exists, not in onCreate.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        int switchViewHeight = (int) getResources().getDimension(R.dimen.layout_switch_height);
        int headerHeight = (int) getResources().getDimension(R.dimen.scan_header_height);
        int scanMargin = (int) getResources().getDimension(R.dimen.scan_frame_margin_left);
        //获取虚拟键盘高度
        int navigationBarHeight = Utils.getNavigationBarHeight(this);
        // With a 150 px switch bar and a 90 px navigation bar, switchViewHeight is 240, or 90 when
        // the bar is hidden.
        if (!shouldShowSwitch()) {
            switchViewHeight = navigationBarHeight;
        } else {
            switchViewHeight += navigationBarHeight;
        }
        // These static Utils fields are set before onChangeScanType builds the overlay views
        // through AddView.
        Utils.mSwitchViewHeight = switchViewHeight;
        Utils.mScanHeaderHeight = headerHeight;
        Utils.mScanFrameMargin = scanMargin;

        // 状态栏高度
        Utils.mStatusBarHeight = Utils.getStatusBarHeight(this);

        // onChangeScanType creates the recognizer for this type and builds the overlays;
        // previewSize is still null here, so the plate recognizer starts with 0 x 0.
        scanType = scanConfig.scanType;
        onChangeScanType();

        // The license file check through StreamUtil runs after the screen is fully set up.
        StreamUtil.checkLicenseFile(this, "YOUR_LICENSE_ID");
    }

    /**
     * Rotates only the five type icons and the orientation button; labels stay as they are.
     * duration is in milliseconds.
     */
    public final void rotateButtons(int degree, long duration) {
        carNoButton.animate().rotation(degree).setDuration(duration);
        driverCardButton.animate().rotation(degree).setDuration(duration);
        vinButton.animate().rotation(degree).setDuration(duration);
        qrCodeButton.animate().rotation(degree).setDuration(duration);
        expressCodeButton.animate().rotation(degree).setDuration(duration);
        orientationButton.animate().rotation(degree).setDuration(duration);
    }

    /**
     * 设置windows的不同的属性
     */
    public final void setupWindowFlags() {
        // Keeps the screen on while scanning and removes the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // From Lollipop the layout extends under a transparent status bar, and on KitKat a
        // translucent one is used; adjustHeaderMargin moves the header down by the status bar
        // height to match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以上系统
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);// 设置透明
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

    /**
     * Finds the views, sizes and positions the scan-type switch bar, applies custom type names,
     * and sets visibility for the photo pick and orientation controls.
     */
    public final void initViews(){
        //车牌选择框对应初始化
        selectCarNoLayout = findViewById(R.id.bt_select_carNo_content);
        selectCarNoButton = (Button) findViewById(R.id.bt_select_carNo);
        selectCarNoButton.setTag(new ButtonTag(1));
        selectCarNoButton2 = (Button) findViewById(R.id.bt_select_carNo2);
        selectCarNoButton2.setTag(new ButtonTag(2));
        selectCarNoButton3 = (Button) findViewById(R.id.bt_select_carNo3);
        selectCarNoButton3.setTag(new ButtonTag(3));
        // The fourth button is kept only in selectCarNoButtons, not in a field.
        Button selectCarNoButton4 = (Button) findViewById(R.id.bt_select_carNo4);
        selectCarNoButton4.setTag(new ButtonTag(4));

        // List order matches tags 1 to 4, and updateSelectButtons fills buttons by list position.
        selectCarNoButtons.add(selectCarNoButton);
        selectCarNoButtons.add(selectCarNoButton2);
        selectCarNoButtons.add(selectCarNoButton3);
        selectCarNoButtons.add(selectCarNoButton4);

        if (!shouldShowSwitch()) {
            findViewById(R.id.layout_switch).setVisibility(View.GONE);
        }

        String types = scanConfig.showScanTypes;
        if (types != null && !"".equals(types)) {
            // On a 1080 px screen, 3 listed types give 360 px per button; 5 types give 308 px
            // each, a 1540 px row that scrolls.
            int scanTypeCount = countScanTypes();
            int switchWidth;
            if (scanTypeCount < 5) {
                switchWidth = screenWidth / scanTypeCount;
            } else {
                switchWidth = (int) (screenWidth / 3.5f);
            }

            // The call order plate, VIN, QR, vehicle licence, express also fixes the order of
            // visibleScanTypes, which scrollToType searches.
            layoutScanTypeButton(Constants.SCAN_TYPE_CAR_NO, R.id.layout_car_no, switchWidth);
            layoutScanTypeButton(Constants.SCAN_TYPE_VIN, R.id.layout_vin, switchWidth);
            layoutScanTypeButton(Constants.SCAN_TYPE_QRCODE, R.id.layout_qrcode, switchWidth);
            layoutScanTypeButton(Constants.SCAN_TYPE_DRIVER_CARD, R.id.layout_driver_card, switchWidth);
            layoutScanTypeButton(Constants.SCAN_TYPE_EXPRESS_CODE, R.id.layout_express_code, switchWidth);

            // Relies on selectCarNoButtons having been filled above.
            updateSelectButtons(scanConfig.scanType);

            //适配响应的长度
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_container);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
            // The container is as wide as all visible buttons, so it can scroll past the screen
            // width when there are five.
            params.width = switchWidth * scanTypeCount;
            layout.setLayoutParams(params);
            // When the first type is VIN or express in a row of more than four, the row scrolls
            // right by two button widths after 100 ms, giving the new widths time to be laid out.
            if (scanTypeCount > 4 && (scanConfig.scanType == Constants.SCAN_TYPE_EXPRESS_CODE || scanConfig.scanType == Constants.SCAN_TYPE_VIN)) {
                final int offset = switchWidth;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HorizontalScrollView switchLayout = findViewById(R.id.layout_switch);
                        switchLayout.scrollBy(offset * 2, 0);
                    }
                }, 100);
            }
        }

        carNoButton = (ImageButton) findViewById(R.id.btn_car_no);
        driverCardButton = (ImageButton) findViewById(R.id.btn_driver_card);
        vinButton = (ImageButton) findViewById(R.id.btn_vin);
        qrCodeButton = (ImageButton) findViewById(R.id.btn_qrcode);
        expressCodeButton = (ImageButton) findViewById(R.id.btn_express_code);
        carNoText = (TextView) findViewById(R.id.text_car_no);
        driverCardText = (TextView) findViewById(R.id.text_driver_card);
        vinText = (TextView) findViewById(R.id.text_vin);
        qrCodeText = (TextView) findViewById(R.id.text_qrcode);
        expressCodeText = (TextView) findViewById(R.id.text_express_code);

        // 自定义扫描类型名称
        ScanTypeInfo carNoInfo = scanConfig.scanTypeInfos.get(Constants.SCAN_TYPE_CAR_NO);
        if (carNoInfo != null && !Utils.isStringEmpty(carNoInfo.scanTypeName)) {
            carNoText.setText(carNoInfo.scanTypeName);
        }
        ScanTypeInfo vinInfo = scanConfig.scanTypeInfos.get(Constants.SCAN_TYPE_VIN);
        if (vinInfo != null && !Utils.isStringEmpty(vinInfo.scanTypeName)) {
            vinText.setText(vinInfo.scanTypeName);
        }
        ScanTypeInfo qrCodeInfo = scanConfig.scanTypeInfos.get(Constants.SCAN_TYPE_QRCODE);
        if (qrCodeInfo != null && !Utils.isStringEmpty(qrCodeInfo.scanTypeName)) {
            qrCodeText.setText(qrCodeInfo.scanTypeName);
        }
        ScanTypeInfo driverInfo = scanConfig.scanTypeInfos.get(Constants.SCAN_TYPE_DRIVER_CARD);
        if (driverInfo != null && !Utils.isStringEmpty(driverInfo.scanTypeName)) {
            driverCardText.setText(driverInfo.scanTypeName);
        }
        ScanTypeInfo expressInfo = scanConfig.scanTypeInfos.get(Constants.SCAN_TYPE_EXPRESS_CODE);
        if (expressInfo != null && !Utils.isStringEmpty(expressInfo.scanTypeName)) {
            expressCodeText.setText(expressInfo.scanTypeName);
        }

        surfaceView = (SurfaceView) findViewById(R.id.surfaceview_camera);
        backButton = findViewById(R.id.iv_camera_back);
        titleText = findViewById(R.id.iv_title);
        subTitleText = findViewById(R.id.iv_sub_title);
        buttonTipText = findViewById(R.id.iv_button_tip);
        photoPickText = (TextView) findViewById(R.id.it_photo_pick);

        // INVISIBLE rather than GONE keeps the pick text's space in the layout.
        if (!scanConfig.stuffScanner && scanConfig.showPhoto){
            photoPickText.setVisibility(View.VISIBLE);
        } else {
            photoPickText.setVisibility(View.INVISIBLE);
        }

        orientationButton = findViewById(R.id.bt_lock_orientation);
        // Locks orientation and toggles between portrait 1 and landscape 0; from 2 or 3 nothing
        // changes, but updateOrientation is still called.
        orientationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageBroadcast("扫码","点击切换横竖屏");
                orientationLocked = true;
                if (orientation == 1){
                    orientation = 0;
                } else if (orientation == 0) {
                    orientation = 1;
                }
                updateOrientation();
            }
        });

    }

    /**
     * 解析传递的参数
     */
    public final void parseIntentArgs() {

        // Missing or empty args end the screen with a toast, leaving scanConfig null; onCreate
        // checks isFinishing straight after.
        String args = getIntent().getStringExtra("args");
        if (args == null || args.isEmpty()) {

            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        try {

            JSONObject params = new JSONObject(args);
            // ScanConfig is built before serverUrl is added, so only scanParams, later given to
            // the QR recognizer, carries it.
            scanConfig = new ScanConfig(params);

            sendMessageBroadcast("扫码", "scanTypeId: " + scanConfig.scanType + ", scanTypes: " + scanConfig.showScanTypes);
            if (getIntent().hasExtra("serverUrl")){
                params.put("serverUrl",getIntent().getStringExtra("serverUrl"));
            }
            scanParams = params;
            Utills.copyFile(this);

        } catch (JSONException e) {
            // A malformed args string is logged together with its text, then the screen closes.
            Log.e("initDataParams", "initDataParams: " + args, e);
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Makes sure a recognizer exists for scanType, refreshes the header, icons, landscape state
     * and orientation button, resumes recognition, and rebuilds the overlay.
     */
    public void onChangeScanType() {

        // -1 matches no orientation, so the next updateOrientation cannot return early.
        lastOrientation = -1;

        switch (scanType) {
            case Constants.SCAN_TYPE_CAR_NO:
                //车牌扫描
                if (carNoRecognizer == null) {
                    // Recognizers are created once per type and kept when switching away;
                    // onDestroy frees the plate, VIN and vehicle licence ones.
                    carNoRecognizer = new RecogOperaCarNo(CameraActivity.this);
                    // When previewSize is not yet known the plate recognizer is initialised with 0
                    // x 0.
                    carNoRecognizer.initOcr(previewSize != null ? previewSize.width : 0, previewSize != null ? previewSize.height : 0);
                }
                break;
            case Constants.SCAN_TYPE_DRIVER_CARD:
                if (idCardRecognizer == null) {
                    //行驶证扫描
                    idCardRecognizer = new RecogOperaIdCard(CameraActivity.this);
                    idCardRecognizer.initOcr();
                }
                break;
            case Constants.SCAN_TYPE_QRCODE:
            case Constants.SCAN_TYPE_EXPRESS_CODE:
                if (qrCodeRecognizer == null) {
                    //二维码初始化
                    qrCodeRecognizer = new RecogQrCode(CameraActivity.this, scanParams);
                    qrCodeRecognizer.initOcr();
                }
                break;
            case Constants.SCAN_TYPE_VIN:
                if (vinRecognizer == null) {
                    vinRecognizer = new RecogOperaVinNew(this);
                    vinRecognizer.initOcr();
                }
                break;
        }

        // The orientation button is shown only for VIN.
        orientationButton.setVisibility(scanType == Constants.SCAN_TYPE_VIN ? View.VISIBLE : View.GONE);
        updateHeaderTexts();
        updateScanTypeIcons();
        updateLandscapeState();
        // Clears a pause left over from a previous type or from the album flow.
        resumeRecognition();
        // AddView comes last so the overlay reflects the new type and isLandscape.
        AddView();
    }

    /**
     * Highlights the current type: the focused icon plus an orange label, with white labels for
     * the rest.
     */
    public final void updateScanTypeIcons() {
        carNoButton.setBackgroundResource(scanType == Constants.SCAN_TYPE_CAR_NO ? R.drawable.btn_carno_focus : R.drawable.btn_carno);
        driverCardButton.setBackgroundResource(scanType == Constants.SCAN_TYPE_DRIVER_CARD ? R.drawable.btn_idcard_focus : R.drawable.btn_idcard);
        vinButton.setBackgroundResource(scanType == Constants.SCAN_TYPE_VIN ? R.drawable.btn_vin_focus : R.drawable.btn_vin);
        qrCodeButton.setBackgroundResource(scanType == Constants.SCAN_TYPE_QRCODE ? R.drawable.btn_qrcode_focus : R.drawable.btn_qrcode);
        expressCodeButton.setBackgroundResource(scanType == Constants.SCAN_TYPE_EXPRESS_CODE ? R.drawable.btn_express_code_focus : R.drawable.btn_express_code);
        int focusColor = Color.parseColor("#F0871A");
        carNoText.setTextColor(scanType == Constants.SCAN_TYPE_CAR_NO ? focusColor : Color.WHITE);
        driverCardText.setTextColor(scanType == Constants.SCAN_TYPE_DRIVER_CARD ? focusColor : Color.WHITE);
        vinText.setTextColor(scanType == Constants.SCAN_TYPE_VIN ? focusColor : Color.WHITE);
        qrCodeText.setTextColor(scanType == Constants.SCAN_TYPE_QRCODE ? focusColor : Color.WHITE);
        expressCodeText.setTextColor(scanType == Constants.SCAN_TYPE_EXPRESS_CODE ? focusColor : Color.WHITE);
    }

    /**
     * Each text falls back to empty so the previous type's header does not remain; subHeader is
     * rendered as HTML.
     */
    public final void updateHeaderTexts() {
        ScanTypeInfo scanTypeInfo = scanConfig.getScanTypeInfo(scanType);
        if (scanTypeInfo != null && (scanTypeInfo.header != null && !scanTypeInfo.header.isEmpty())){
            titleText.setText(scanTypeInfo.header);
        } else {
            titleText.setText("");
        }
        if (scanTypeInfo != null && (scanTypeInfo.subHeader != null && !scanTypeInfo.subHeader.isEmpty())){
            subTitleText.setText(Html.fromHtml(scanTypeInfo.subHeader));
        } else {
            subTitleText.setText("");
        }
        if (scanTypeInfo != null && (scanTypeInfo.buttonTip != null && !scanTypeInfo.buttonTip.isEmpty())){
            buttonTipText.setText(scanTypeInfo.buttonTip);
        } else {
            buttonTipText.setText("");
        }
    }

    /**
     * Decides whether the scan-type switch bar is shown, judged by showScanTypes.
     */
    public final boolean shouldShowSwitch() {
        // An empty list shows the bar.
        if (scanConfig.showScanTypes.length() == 0){
            return true;
        }

        String[] scanTypes = scanConfig.showScanTypes.split(",");
        // A single entry means one type, so there is no bar.
        if (scanTypes.length == 1) {
            return false;
        }

        // Two entries where one is a select-button entry leave only one real type, so no bar:
        // SELECT_CAR_NO with CAR_NO gives false.
        if (scanTypes.length == 2){
            for (int i = 0; i < scanTypes.length; i++) {
                // A non-numeric entry makes Integer.parseInt throw NumberFormatException.
                int type = Integer.parseInt(scanTypes[i].trim());
                if (type == Constants.SCAN_TYPE_SELECT_BUTTON || type == Constants.SCAN_TYPE_SELECT_CAR_NO) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Places the orientation button relative to the flash view's frame; the formula differs
     * between portrait and the other orientations.
     */
    public final void layoutOrientationButton() {
        Rect rect = flashView.frame;
        float titleViewHeight = getResources().getDimension(R.dimen.layout_switch_height);
        if (!shouldShowSwitch()) {
            titleViewHeight = 0;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) orientationButton.getLayoutParams();
        // Example: screenHeight 2000, frame bottom 1400, status bar 60 and button 100 give
        // bottomMargin 560; screenWidth 1080 gives leftMargin 490.
        if (orientation == 1) {
            float bottom = screenHeight - rect.bottom + Utils.getStatusBarHeight(this);
            params.bottomMargin = (int) (bottom - getResources().getDimension(R.dimen.orientation_btn_height));
            float margin = (screenWidth - getResources().getDimension(R.dimen.orientation_btn_height)) / 2;
            params.leftMargin = (int) margin;
        } else {
            // The cast binds before the division, so bottomMargin is (int)(screenHeight + bar −
            // button) / 2 in integer arithmetic: 2000 + 150 − 100 = 2050 gives 1025.
            float bottom = screenHeight + titleViewHeight;
            params.bottomMargin = (int) (bottom - getResources().getDimension(R.dimen.orientation_btn_height)) / 2;
            float left =  screenWidth - rect.bottom - getResources().getDimension(R.dimen.button_tip_margin_top) - getResources().getDimension(R.dimen.orientation_btn_height);
            params.leftMargin = (int) left;
        }
        orientationButton.setLayoutParams(params);
    }

    /**
     * Centres the select-button block between the scan frame and the switch bar, then places the
     * tip text just above it; skipped in landscape or when the first button is not visible.
     */
    public final void layoutSelectCarNo() {
        if (selectCarNoButton.getVisibility() != View.VISIBLE
                || isLandscape) {
            return;
        }
        Rect rect = flashView.frame;
        float buttonHeight = getResources().getDimension(R.dimen.select_car_no_height);
        float buttonTipMarginBottom = getResources().getDimension(R.dimen.scan_tip_height);
        float titleTipHeight = getResources().getDimension(R.dimen.layout_switch_height);
        float marginTop = getResources().getDimension(R.dimen.select_car_margin_top);
        if (!shouldShowSwitch()) {
            titleTipHeight = 0;
        }
        // One row, with screenHeight 2000, frame bottom 1200, bar 150 and button 100: (2000 − 1200
        // − 150 − 100) / 2 = 275, plus 150 gives 425. Two rows with marginTop 20: (2000 − 1200 −
        // 150 − 200 − 20) / 2 = 215, plus 150 gives 365.
        int margin = 0;
        if (countSelectedButtons() > 2) {
            margin = (int) (screenHeight - rect.bottom - titleTipHeight - buttonHeight * 2 - marginTop) / 2;
        } else {
            margin = (int) (screenHeight - rect.bottom - titleTipHeight - buttonHeight) / 2;
        }
        margin += (int) titleTipHeight;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectCarNoLayout.getLayoutParams();
        params.bottomMargin = margin;
        selectCarNoLayout.setLayoutParams(params);
        // 若只有一个按钮，按钮宽度为0.4屏幕宽度
        if (countSelectedButtons() == 1){
            LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) selectCarNoButton.getLayoutParams();
            buttonParams.width = (int) (0.4 * screenWidth);
            buttonParams.weight = 0;
            selectCarNoButton.setLayoutParams(buttonParams);
        }

        // Continuing the one-row example with a 30 px tip margin and marginTop 20: 425 + 30 + 100
        // + 20 = 575.
        margin += getResources().getDimension(R.dimen.button_tip_margin_bottom) + (countSelectedButtons() > 2? buttonHeight * 2 : buttonHeight)+marginTop;
        RelativeLayout.LayoutParams tipParams = (RelativeLayout.LayoutParams) buttonTipText.getLayoutParams();
        tipParams.bottomMargin = margin;
        buttonTipText.setLayoutParams(tipParams);
    }

    /**
     * The window is laid out under the status bar, so the header is pushed down by its height.
     */
    public final void adjustHeaderMargin() {
        int statusBarHeight = Utils.getStatusBarHeight(this);
        LinearLayout layout = findViewById(R.id.layout_scan_activity_header);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.topMargin = statusBarHeight;
        layout.setLayoutParams(params);
    }

    /**
     * Stores the default display's width and height in pixels.
     */
    public void getPhoneSizeAndRotation() {

        DisplayMetrics dm = new DisplayMetrics();
        CameraActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Both broadcasts use the same fixed action with a remark; errors go under errorMessage, other
     * events under message.
     */
    public final void sendErrorBroadcast(String remark, String errorMsg) {

        Intent intent = new Intent("com.priritor.mobile.sensor");
        intent.putExtra("remark", remark);
        intent.putExtra("errorMessage", errorMsg);
        sendBroadcast(intent);

    }

    public final void sendMessageBroadcast(String remark, String message) {

        Intent intent = new Intent("com.priritor.mobile.sensor");
        intent.putExtra("remark", remark);
        intent.putExtra("message", message);
        sendBroadcast(intent);

    }

    /**
     * 按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pauses scanning and notifies the QR recognizer, then falls through to the default
        // handling, which closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            backLastActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {

        // The accelerometer listener is registered at UI rate only while the screen is in the
        // foreground.
        super.onResume();
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * On Destroy
     */
    @Override
    public void onDestroy() {

        // Releases the recognizers' native resources; the QR recognizer is not freed here.
        if (vinRecognizer != null) {
            vinRecognizer.freeKernalOpera(this);
        }
        if (carNoRecognizer != null) {
            carNoRecognizer.freeKernalOpera(this);
        }
        if (idCardRecognizer != null) {
            idCardRecognizer.freeKernalOpera(this);
        }
        // The queued task is removed and the camera released, then the handler messages are
        // cleared, which ends the autofocus loop.
        ThreadManager.getInstance().remove(recogTask);
        CloseCameraAndStopTimer(0);
        autoFocusHandler.removeMessages(100);
        cameraHandler.removeMessages(Constants.OPEN_CAMERA);
        RemoveView();
        super.onDestroy();
    }

    /**
     * Pauses scanning and tells the QR recognizer to stop with a null intent; the caller or the
     * default key handling finishes the screen.
     */
    public void backLastActivity() {
        pauseRecognition();
        if (qrCodeRecognizer != null){
            qrCodeRecognizer.stopScanAndFinish(null, scanType, false);
        }
        overridePendingTransition(R.anim.zoom_enter, R.anim.push_down_out);
    }

    @Override
    public Resources getResources() {
        // Any call that finds a non-default font scale resets the configuration to defaults, so
        // text sizes in this screen ignore the system font size setting.
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the listener that onResume registered.
        sensorManager.unregisterListener(orientationListener);
    }

    /**
     * QR and express hide the subtitle when the scan frame starts above the safe top area; other
     * types always show it.
     */
    public final void updateSubTitle() {
        if (scanType == Constants.SCAN_TYPE_QRCODE || scanType == Constants.SCAN_TYPE_EXPRESS_CODE) {
            Rect rect = flashView.frame;
            int scanSafeAreaHeight = (int) getResources().getDimension(R.dimen.scan_safe_area_top);
            // A frame inside the safe area leaves the subtitle's visibility as it was.
            if (rect.top < scanSafeAreaHeight) {
                subTitleText.setVisibility(View.GONE);
            }
        } else {
            subTitleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by all five type layouts; an id outside them leaves scanType unchanged but still runs
     * the refresh.
     */
    public class ScanTypeClickListener implements View.OnClickListener {

        private ScanTypeClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.layout_car_no) {
                scanType = Constants.SCAN_TYPE_CAR_NO;
                sendMessageBroadcast("扫码","点击车牌");
            } else if (v.getId() == R.id.layout_driver_card) {
                scanType = Constants.SCAN_TYPE_DRIVER_CARD;
                sendMessageBroadcast("扫码","点击行驶证");
            } else if (v.getId() == R.id.layout_vin) {
                scanType = Constants.SCAN_TYPE_VIN;
                sendMessageBroadcast("扫码","点击VIN码");
            } else if (v.getId() == R.id.layout_qrcode) {
                scanType = Constants.SCAN_TYPE_QRCODE;
                sendMessageBroadcast("扫码","点击二维码");
            } else if (v.getId() == R.id.layout_express_code) {
                scanType = Constants.SCAN_TYPE_EXPRESS_CODE;
                sendMessageBroadcast("扫码","点击快递单码");
            }

            // Select buttons are set before onChangeScanType, because AddView's layoutSelectCarNo
            // reads their visibility and tags.
            updateSelectButtons(scanType);
            scrollToType(scanType);
            onChangeScanType();
        }
    }

    /**
     * Types whose switch button is shown, in the order layoutScanTypeButton was called.
     */
    public ArrayList<Integer> visibleScanTypes = new ArrayList<>();

    /**
     * Empty gives 0; a single entry counts as 1 even if it is a select entry; otherwise select
     * entries are skipped, so CAR_NO, VIN, SELECT_BUTTON gives 2.
     */
    public final int countScanTypes() {
        if (scanConfig.showScanTypes.length() == 0) {
            return 0;
        }

        String[] scanTypes = scanConfig.showScanTypes.split(",");
        if (scanTypes.length == 1) {
            return 1;
        }

        int count = 0;
        for (int i = 0; i < scanTypes.length; i++) {
            int type = Integer.parseInt(scanTypes[i].trim());
            if (!(type == Constants.SCAN_TYPE_SELECT_BUTTON || type == Constants.SCAN_TYPE_SELECT_CAR_NO)) {
                count += 1;
            }
        }

        return count;
    }

    //获取扫描类型index
    public final int getScanTypeIndex(int scanType) {
        // Returns the slot of a type in the switch bar, or 0 when the list is empty.
        if (scanConfig.showScanTypes.length() == 0){
            return 0;
        }

        // Without needOrder, slots follow the fixed order plate, VIN, QR, vehicle licence,
        // express, and a type's slot is how many earlier types appear in showScanTypes: with plate
        // and QR listed, QR is 1 and vehicle licence 2.
        if (!scanConfig.needOrder) {

            if (scanType == Constants.SCAN_TYPE_CAR_NO) {
                return 0;
            }

            if (scanType == Constants.SCAN_TYPE_VIN) {
                return scanConfig.showScanTypes.contains(String.valueOf(Constants.SCAN_TYPE_CAR_NO)) ? 1 : 0;
            }

            if (scanType == Constants.SCAN_TYPE_QRCODE){
                int offset = scanConfig.showScanTypes.contains(String.valueOf(Constants.SCAN_TYPE_CAR_NO)) ? 1 : 0;
                offset += scanConfig.showScanTypes.contains(String.valueOf(Constants.SCAN_TYPE_VIN)) ? 1 : 0;
                return offset;
            }

            if (scanType == Constants.SCAN_TYPE_DRIVER_CARD) {
                int offset = scanConfig.showScanTypes.contains(String.valueOf(Constants.SCAN_TYPE_CAR_NO)) ? 1 : 0;
                offset += scanConfig.showScanTypes.contains(String.valueOf(Constants.SCAN_TYPE_VIN)) ? 1 : 0;
                offset += scanConfig.showScanTypes.contains(String.valueOf(Constants.SCAN_TYPE_QRCODE)) ? 1 : 0;
                return offset;
            }

            if (scanType == Constants.SCAN_TYPE_EXPRESS_CODE) {
                int offset = scanConfig.showScanTypes.contains(String.valueOf(Constants.SCAN_TYPE_CAR_NO)) ? 1 : 0;
                offset += scanConfig.showScanTypes.contains(String.valueOf(Constants.SCAN_TYPE_VIN)) ? 1 : 0;
                offset += scanConfig.showScanTypes.contains(String.valueOf(Constants.SCAN_TYPE_QRCODE)) ? 1 : 0;
                offset += scanConfig.showScanTypes.contains(String.valueOf(Constants.SCAN_TYPE_DRIVER_CARD)) ? 1 : 0;
                return offset;
            }
        }

        // With needOrder the slot is the position in the list, not counting select entries; a type
        // not in the list gets the number of real entries before the end.
        String[] scanTypes = scanConfig.showScanTypes.split(",");
        int i = 0;
        int realIndex = 0;
        for (; i < scanTypes.length; i++) {
            int type = Integer.parseInt(scanTypes[i].trim());
            if (type == scanType) {
                return realIndex;
            }

            if (!(type == Constants.SCAN_TYPE_SELECT_BUTTON || type == Constants.SCAN_TYPE_SELECT_CAR_NO)) {
                realIndex += 1;
            }
        }
        return realIndex;
    }

    //切换选择按钮
    public ArrayList<Button> selectCarNoButtons = new ArrayList<Button>(){};

    /**
     * Counts buttons whose tag is selected; every button must carry a ButtonTag, which initViews
     * sets.
     */
    public final int countSelectedButtons(){
        int count = 0;
        for (Button selectButton : selectCarNoButtons) {
            ButtonTag tag = (ButtonTag) selectButton.getTag();
            if (tag.selected) {
                count ++;
            }
        }
        return count;
    }

    /**
     * Sets which select buttons are shown, using global select entries or the per-type button
     * texts.
     */
    public final void updateSelectButtons(int scanType) {

        // SELECT_CAR_NO and SELECT_BUTTON show only the first button and leave tags unselected, so
        // countSelectedButtons, hideSelectButtons and showSelectButtons ignore it.
        if (scanConfig.showScanTypes.contains(String.valueOf(Constants.SCAN_TYPE_SELECT_CAR_NO))) {
            selectCarNoButton.setVisibility(View.VISIBLE);
            selectCarNoButton2.setVisibility(View.GONE);
        } else if (scanConfig.showScanTypes.contains(String.valueOf(Constants.SCAN_TYPE_SELECT_BUTTON))) {
            selectCarNoButton.setVisibility(View.VISIBLE);
            if (scanConfig.buttonContent != null && !scanConfig.buttonContent.equals("")) {
                selectCarNoButton.setText(scanConfig.buttonContent);
            }
            selectCarNoButton2.setVisibility(View.GONE);
        } else {
            // Tags are cleared and all four buttons hidden first, so the previous type's buttons
            // do not remain after a switch.
            for (Button b : selectCarNoButtons){
                ButtonTag tag = (ButtonTag) b.getTag();
                if (tag != null) {
                    tag.selected = false;
                    b.setTag(tag);
                }
                b.setVisibility(View.GONE);
            }
            if (scanConfig.buttonContentsByType.containsKey(scanType)) {
                String[] buttonContents = scanConfig.buttonContentsByType.get(scanType);
                // Entries map to buttons by position; an empty string leaves that button hidden
                // and unselected but still uses its slot.
                for (int i = 0; i < buttonContents.length; i++) {
                    Button b = selectCarNoButtons.get(i);
                    ButtonTag buttonTag = (ButtonTag) b.getTag();
                    if (buttonTag == null) {
                        buttonTag = new ButtonTag(i + 1);
                    }
                    if (!buttonContents[i].equals("")) {
                        buttonTag.selected = true;
                        b.setTag(buttonTag);
                        b.setVisibility(View.VISIBLE);
                        b.setText(buttonContents[i]);
                    }
                }
                // With three selected, the fourth is INVISIBLE so it still takes space in the
                // layout.
                if (countSelectedButtons() == 3){
                    selectCarNoButtons.get(3).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Scrolls the switch bar so the chosen type is in view; only rows of more than four buttons
     * scroll.
     */
    public final void scrollToType(int scanType) {
        int numberOfTypes = visibleScanTypes.size();
        // Without showScanTypes no button is laid out in the row, so there is nothing to scroll.
        if (numberOfTypes == 0) {
            return;
        }
        int switchWidth = 0;
        if (numberOfTypes < 5){
            switchWidth = screenWidth / numberOfTypes;
        } else {
            switchWidth = (int) (screenWidth / 3.5f);
        }
        int index = 0;
        for (Integer type : visibleScanTypes) {
            if (type == scanType) {
                break;
            }
            index ++;
        }
        // The first three slots keep the row at its start; later ones scroll to the far end. For 5
        // types on 1080 px: 308 × 5 − 1080 = 460.
        final int offset = index <= 2 ? 0 : switchWidth * numberOfTypes - screenWidth;
        if (numberOfTypes > 4) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HorizontalScrollView switchLayout = findViewById(R.id.layout_switch);
                    switchLayout.smoothScrollTo(offset, 0);
                }
            }, 100);
        }
    }

    /**
     * Hides the layout of an unlisted type; a listed one is recorded in visibleScanTypes, sized,
     * and placed at its slot.
     */
    public final void layoutScanTypeButton(int scanType, int buttonId, int switchWidth) {
        if (!scanConfig.showScanTypes.contains(String.valueOf(scanType))) {
            findViewById(buttonId).setVisibility(View.GONE);
        } else {
            visibleScanTypes.add(scanType);
            LinearLayout layout = (LinearLayout) findViewById(buttonId);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            params.width = switchWidth;
            layout.setLayoutParams(params);

            // On a 1080 px screen with three buttons, slot 2 sits at x = 360 × 2 = 720.
            float x = switchWidth * getScanTypeIndex(scanType);
            layout.setX(x);
        }
    }

    /**
     * Applies a new orientation: updates landscape state, rebuilds the overlay and rotates the
     * buttons; a repeat of the last handled value does nothing.
     */
    public final void updateOrientation() {
        if (orientation == lastOrientation) {
            return;
        }
        lastOrientation = orientation;
        // QR stays portrait: orientation is forced back to 1 after lastOrientation has recorded
        // the requested value.
        if (scanType == Constants.SCAN_TYPE_QRCODE){
            orientation = 1;
        }
        updateLandscapeState();
        AddView();
        // 0 turns the buttons 90°, 2 turns them −90°, 3 turns them 180°, and 1 returns them
        // upright, each over 500 ms.
        switch (orientation){
            case 0:
                rotateButtons(90,500);
                break;
            case 1:
                rotateButtons(0,500);
                break;
            case 2:
                rotateButtons(-90,500);
                break;
            case 3:
                rotateButtons(180,500);
                break;
        }
    }

    /**
     * 1 and 3 are portrait and 0 and 2 landscape; the select buttons and tip are shown only in
     * portrait.
     */
    public final void updateLandscapeState() {
        if (orientation == 1 || orientation == 3) {
            isLandscape = false;
        } else {
            isLandscape = true;
        }

        if (isLandscape) {
            hideSelectButtons();
        } else {
            showSelectButtons();
        }
    }

    /**
     * Only buttons whose tag is selected are touched, so unconfigured ones stay hidden; INVISIBLE
     * keeps their layout space.
     */
    public final void hideSelectButtons() {
        for (Button b : selectCarNoButtons) {
            ButtonTag tag = (ButtonTag) b.getTag();
            if (tag.selected) {
                b.setVisibility(View.INVISIBLE);
            }
        }
        buttonTipText.setVisibility(View.INVISIBLE);
    }

    public final void showSelectButtons() {
        for (Button b : selectCarNoButtons) {
            ButtonTag tag = (ButtonTag) b.getTag();
            if (tag.selected) {
                b.setVisibility(View.VISIBLE);
            }
        }
        buttonTipText.setVisibility(View.VISIBLE);
    }

    /**
     * Releases the camera fully, pauses recognition, and finishes with a JSON result describing
     * the tapped select button.
     */
    public final void returnResultAndFinish(int index) {
        CloseCameraAndStopTimer(0);
        pauseRecognition();

        Intent intent = new Intent();
        try {
            JSONObject params = new JSONObject();
            // buttonContent gives {"typeId": SCAN_TYPE_SELECT_BUTTON}; per-type texts give
            // {"typeId": scanType, "selectButton": 2} for the second button; otherwise {"typeId":
            // SCAN_TYPE_SELECT_CAR_NO}.
            if (scanConfig.buttonContent != null && !scanConfig.buttonContent.equals("")){
                params.put("typeId", Constants.SCAN_TYPE_SELECT_BUTTON);
            } else if (scanConfig.buttonContentsByType.size() > 0) {
                params.put("typeId", scanType);
                params.put("selectButton", index);
            } else {
                params.put("typeId", Constants.SCAN_TYPE_SELECT_CAR_NO);
            }
            intent.putExtra("result", params.toString());
        } catch (JSONException e) {
            Log.e("CameraActivity", "run: ", e );
        }

        setResult(RESULT_OK, intent);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                overridePendingTransition(R.anim.zoom_enter, R.anim.push_down_out);
                finish();
            }
        });
    }

    /**
     * Tag on each select button: index is its 1-based position, and selected marks buttons given
     * text by updateSelectButtons.
     */
    public class ButtonTag {
        public boolean selected = false;
        public int index;

        public ButtonTag(int index){
            this.index = index;
        }
    }
}
