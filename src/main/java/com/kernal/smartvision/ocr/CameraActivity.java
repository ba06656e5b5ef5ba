package com.kernal.smartvision.ocr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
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
import com.kernal.smartvision.utils.CameraParametersUtils;
import com.telnero.utils.CameraSetting;
import com.kernal.smartvision.utils.Constants;
import com.kernal.smartvision.utils.ImageUtil;
import com.kernal.smartvision.utils.RecogOpera;
import com.kernal.smartvision.utils.RecogOperaCarNo;
import com.kernal.smartvision.utils.RecogOperaIdCard;
import com.kernal.smartvision.utils.RecogQrCode;
import com.kernal.smartvision.utils.ThreadManager;
import com.telnero.utils.Utils;
import com.kernal.smartvision.utils.VINRecogParameter;
import com.kernal.smartvision.utils.VINRecogResult;
import com.kernal.smartvision.view.CameraFlashView;
import com.kernal.smartvision.view.ViewfinderView;
import com.kernal.smartvisionocr.utils.KernalLSCXMLInformation;
import com.kernal.smartvisionocr.utils.Utills;
import com.telnero.utils.CheckPermission;
import com.telnero.utils.DialogUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own SurfaceHolder callback, so it learns when the preview surface exists, and as the
 * camera's buffered preview callback, so every frame arrives in onPreviewFrame.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    // 扫描类型：vin：20   行驶证：6   车牌：19   二维码：21   快递单: 24
    private static final int CAR_NO = 19;
    private static final int DRIVER_CARD = 6;
    private static final int VIN = 20;
    private static final int QRCODE = 21;
    private static final int EXPRESS_CODE = 24;

    /**
     * Static, so it is shared by every instance and outlives this activity. The recognition
     * runnable returns early while it is true. setRecogPaused sets it on success or when leaving,
     * and resetRecogState, a cancelled photo pick or a refused permission clear it.
     */
    public static boolean isPauseRecog;

    // 页面View
    public View carNoContentView;
    public CameraFlashView flashView;
    public ImageView backButton;
    public TextView titleText, subTitleText, buttonTipText, photoPickText;
    public ImageView lockOrientationButton;
    public ImageButton carNoButton, driverCardButton, vinButton, qrCodeButton, expressCodeButton;
    public TextView carNoText, driverCardText, vinText, qrCodeText, expressCodeText;
    public SurfaceView surfaceView;
    public Button selectCarNoButton, selectCarNoButton2;
    public LinearLayout qrTypeSelector;
    public TextView qrTypeTip;
    public LinearLayout qrTypeButtons;
    public HorizontalScrollView qrTypeScroll;

    // 相机预览、帧数据
    public SurfaceHolder surfaceHolder;
    public Camera camera;
    /**
     * Passed to CameraSetting.setCameraParameters and re-queued with addCallbackBuffer when
     * cameraHandler restarts the preview. With setPreviewCallbackWithBuffer, frames are only
     * delivered while a queued buffer is available.
     */
    public byte[] previewBuffer;
    /**
     * Holds the most recent frame array. The recognition runnable reads this field when it runs,
     * not the frame that was current when it was queued.
     */
    public byte[] latestFrame; //相机预览的图像

    /**
     * The rotation handed to the VIN and DRIVER_CARD engines. onOrientationChanged maps modes 0,
     * 1, 2 and 3 to 0, 90, 180 and 270, so the default 90 matches the default portrait mode 1.
     */
    public int rotationAngle = 90;
    /**
     * Filled from the VIN result's savePath. returnRecogResult reads and deletes the first entry,
     * and resetRecogState replaces it with an empty list on every type change.
     */
    public ArrayList<String> savedImagePaths;

    public CameraParametersUtils cameraParametersUtils;

    public ViewfinderView myViewfinderView;

    // 屏幕宽高
    public int screenWidth;
    public int screenHeight;
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    public boolean flashOn = false; // 相机灯光是否打开
    /**
     * On the first open the surface callback applies the camera parameters through
     * applyCameraParameters, so OpenCameraAndSetParameters only applies them itself when the
     * camera is reopened later.
     */
    public boolean firstOpen = true; // 是否首次打开

    public boolean landscape = false; // 是否横屏
    public boolean autoFocusEnabled = false;
    /**
     * Set true once parameters are applied or the preview is restarted, and false whenever the
     * preview is stopped or the camera released. Both the auto-focus loop and the recognition
     * runnable check it.
     */
    public boolean previewReady = false; // 是否准备好了，即是否可以对帧数据进行识别
    // 是否锁定横竖屏
    public boolean orientationLocked = false;
    public int orientationMode = 1; // 屏幕方向：1、3 为竖屏，0、2 为横屏
    /**
     * The orientation that was last laid out. onOrientationChanged skips work when the mode equals
     * it, and onChangeScanType sets it to -1 so the next orientation call always rebuilds the
     * layout.
     */
    public int lastOrientationMode = 1;

    // 扫描类型相关参数
    public int currentScanType = CAR_NO;
    /**
     * Read from the "scanType" argument and copied into currentScanType in onCreate. findViews
     * also uses it to decide whether the switcher bar starts scrolled.
     */
    public int initialScanType = CAR_NO;
    /**
     * The parsed launch arguments, with any "serverUrl" extra merged in, passed unchanged to
     * RecogQrCode.
     */
    public JSONObject args = new JSONObject();
    /**
     * Filled by layoutScanButton in the fixed call order CAR_NO, VIN, QRCODE, DRIVER_CARD,
     * EXPRESS_CODE, not in the order of showScanTypes. It stays empty when no showScanTypes list
     * was given.
     */
    public ArrayList<Integer> visibleScanTypes = new ArrayList<Integer>();
    public Vibrator vibrator;
    public boolean needOrder = false; // 扫描类型是否需要排序
    /**
     * Per-type header, subtitle, scan tips, button tip and switcher label, keyed by scan type id
     * and filled from the "scanTips" array. A missing entry leaves the default texts in place.
     */
    public HashMap<Integer, ScanTypeInfo> scanTypeInfos = new HashMap<Integer, ScanTypeInfo>() {
    };

    /**
     * Passed to the photo recognition screen only for VIN, as the "newAlbum" extra.
     */
    public boolean newAlbum = false;
    //VIN 识别相关参数
    public VINRecogResult recogResult = new VINRecogResult();// 识别结果信息
    public VINRecogParameter recogParameter = new VINRecogParameter();// 识别参数设置
    public RecogOpera recogOpera;
    public RecogOperaIdCard idCardRecog;

    /**
     * Points at either portraitConfig or landscapeConfig, depending on orientationMode. Its
     * template list is indexed by templateIndex when the viewfinder and flash views are built.
     */
    public KernalLSCXMLInformation currentConfig;
    public KernalLSCXMLInformation landscapeConfig;
    public KernalLSCXMLInformation portraitConfig;

    public int resultPosting = 0;//识别结果是否正在被发送，防止识别结果多次发送

    /**
     * onChangeScanType sets it to 0 for CAR_NO, 1 for DRIVER_CARD, 2 for VIN and 3 for QRCODE and
     * EXPRESS_CODE. A config with fewer templates makes AddView fail and close the screen.
     */
    public int templateIndex = 0; // 当前配置正在使用的模板下标
    public Camera.Size previewSize;//预览图像的大小
    /**
     * Only the most recently queued task is kept here, and that task is what returnRecogResult and
     * onDestroy remove from ThreadManager.
     */
    public Runnable recogRunnable;

    /**
     * The raw comma-separated "showScanTypes" list, for example "19,20,21". Several methods search
     * it as plain text with contains and split, so its exact spelling matters.
     */
    public String scanTypesConfig = "";
    /**
     * When non-empty it labels the first bottom button in the type-23 layout, and
     * returnSelectedButtonResult then reports typeId 23.
     */
    public String buttonContent = "";

    /**
     * Maps a scan type to two labels, the first and second bottom buttons, from "buttonContent"
     * and "buttonContent2". An empty label leaves that button unshown by updateScanButtons.
     */
    public final HashMap<Integer, String[]> scanButtonContents = new HashMap<Integer, String[]>() {
    };

    // 二维码类型的自定义按钮信息
    public final HashMap<Integer, List<QRButtonInfo>> qrButtonInfos = new HashMap<Integer, List<QRButtonInfo>>() {
    };

    /**
     * With stuffScanner, this decides whether the photo album entry is visible. Either showPhoto
     * being false or stuffScanner being true hides it.
     */
    public boolean showPhoto = true;
    public boolean stuffScanner = false;

    // 当前选中的二维码类型按钮下标
    public int selectedQrButtonIndex = 0;

    /**
     * The timestamp of the last brightness sample. It throttles updateFlashButtonByBrightness to
     * one sample per brightnessIntervalMs.
     */
    public long lastFrameTime = System.currentTimeMillis();
    public int brightnessIndex = 0;
    /**
     * A ring of the last four average brightness values. It starts at 255 so the flash button
     * needs four dark samples in a row, about four 300 ms intervals, before it appears.
     */
    public long[] brightnessSamples = {255, 255, 255, 255};
    public int brightnessIntervalMs = 300;
    /**
     * A sample counts as dark when its average luminance on the 0–255 scale is at or below this
     * value. A single sample above it hides the button again.
     */
    public int brightnessThreshold = 90;

    /**
     * Drives a repeating focus loop. Message 100 focuses when the preview is ready and then
     * re-posts itself every 2500 ms. surfaceChanged starts it and onDestroy removes pending
     * messages.
     */
    public Handler autoFocusHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 100) {

                // Focus is skipped while the preview is stopped, but the loop is re-armed either
                // way, so focusing resumes on its own once previewReady turns true again.
                if (previewReady) {
                    /* 预览就绪时进行自动聚焦 */
                    CameraSetting.getInstance(CameraActivity.this).autoFocus(camera);
                }
                //设置定时自动聚焦
                autoFocusHandler.sendEmptyMessageDelayed(100, 2500);
            }

            return false;
        }
    });

    public RecogQrCode qrCodeRecog;
    public RecogOperaCarNo carNoRecog;
    /**
     * Handles Constants.OPEN_CAMERA. It restarts buffered preview on an existing camera or opens
     * and configures one when none is held.
     */
    public Handler cameraHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == Constants.OPEN_CAMERA) {
                if (camera != null) {

                    // The buffer must be queued and the callback registered before startPreview,
                    // or no frames reach onPreviewFrame.
                    camera.addCallbackBuffer(previewBuffer);
                    camera.setPreviewCallbackWithBuffer(CameraActivity.this);
                    camera.startPreview();

                    previewReady = true;

                } else {
                    OpenCameraAndSetParameters();
                }


            }

            return false;
        }
    });

    // 重力感应传感器
    public SensorManager sensorManager;
    /**
     * Turns accelerometer readings into orientationMode. VIN, QRCODE and EXPRESS_CODE are pinned
     * to portrait mode 1, and a VIN scan stops following the sensor once the lock button has been
     * pressed.
     */
    public SensorEventListener orientationListener = new SensorEventListener() {
        // 当方向发生变化时
        public void onSensorChanged(SensorEvent event) {

            int sensorType = event.sensor.getType();
            if (sensorType == Sensor.TYPE_ACCELEROMETER) // 重力感应器
            {
                // VIN 模式下锁定方向后，不再随传感器改变方向
                if (getScanType() == VIN && isOrientationLocked()) {
                    return;
                }

                // For these types the screen is forced back to portrait once, and later events
                // return early because the mode is already 1.
                if (getScanType() == VIN || getScanType() == QRCODE || getScanType() == EXPRESS_CODE) {
                    if (getOrientationMode() == 1) {
                        return;
                    }
                    setOrientationMode(1);
                    onOrientationChanged();
                    return;
                }
                // 重力加速度分量超过 7 时判定为对应方向
                final float x = event.values[0];
                // The values are captured now because the reading is applied 100 ms later on the
                // handler.
                final float y = event.values[1];

                // The Handler is created on the thread that delivers sensor events and runs the
                // comparison after 100 ms, so a brief tilt still ends up applied after the delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Portrait is the fallback: when no axis goes beyond ±7, for example with
                        // the phone lying flat, the mode becomes 1. For example x = 9.5 gives mode
                        // 0, x = -8 gives 2, and y = -9 gives 3.
                        int newOrientationMode = 1;
                        if (x > 7) {
                            newOrientationMode = 0;
                        } else if (x < -7) {
                            newOrientationMode = 2;
                        } else if (y < -7) {
                            newOrientationMode = 3;
                        } else if (y > 7) {
                            newOrientationMode = 1;
                        }

                        // This skips relayout when the device is still in the same orientation.
                        // onOrientationChanged repeats the check against lastOrientationMode.
                        if (newOrientationMode == getOrientationMode()) {
                            return;
                        }

                        setOrientationMode(newOrientationMode);
                        onOrientationChanged();
                    }
                }, 100);
            }
        }

        // 当精确度发生变化时
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    // 固定字体缩放比例
    @Override
    public Resources getResources() {
        // Pins text to the default font scale. When the system font scale differs from 1.0, the
        // configuration is reset to defaults and pushed back into the resources before they are
        // returned.
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1.0f) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * @Title: openPhotoChooser
     * @Description: 打开相册选择图片
     */
    public static void openPhotoChooser(Activity activity) {
        // Wraps an ACTION_PICK on external images in a chooser. The result comes back under
        // Constants.SELECT_RESULT_CODE for afterPhotoChooser.
        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "请选择一张图片");
        try {
            // If no activity can take the intent, a toast is shown and nothing else happens.
            activity.startActivityForResult(intent, Constants.SELECT_RESULT_CODE);
        } catch (Exception e) {
            Toast.makeText(activity, "请安装文件管理器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return 压缩后图片路径与原图片路径
     * @Title: afterPhotoChooser
     * @Description: 获取相册选取的照片
     */
    public static String[] afterPhotoChooser(int requestCode,
                                             int resultCode, Intent data, Activity activity) {
        // Index 0 receives the path of the compressed copy and index 1 the original path. Both
        // stay null on any failure, so callers must check for null.
        String[] datas = new String[2];
        // Results with another request code, or a result that is not RESULT_OK, fall through and
        // return the empty array.
        if (requestCode == Constants.SELECT_RESULT_CODE && resultCode == RESULT_OK) {

            Uri uri = data.getData();
            if (uri == null) {
                Utils.setErrorIntent(activity,
                        Constants.RECOG_PIC_ERROR_CODE, "图片选择出错，请重新选择");
                return datas;
            }

            // An empty, blank or literal "null" path is treated as unreadable and returned without
            // setting an error intent.
            String path = Utils.getPath(activity.getApplicationContext(), uri);
            if (path == null || path.equals("") || path.equals(" ") || path.equals("null")) {

                return datas;
            }
            // The extension test is case-insensitive because the path is upper-cased first. For
            // example "a.jpeg" and "A.JPEG" both pass, while ".gif" gets the unsupported-format
            // error.
            if (path.toUpperCase().endsWith(".JPG")
                    || path.toUpperCase().endsWith(".PNG")
                    || path.toUpperCase().endsWith(".JPEG")
                    || path.toUpperCase().endsWith(".HEIC")
                    || path.toUpperCase().endsWith(".HEIF")) {

                // The image is loaded through ImageUtil.getImage and re-saved, and the saved
                // copy's path becomes the first element.
                Bitmap bitmap = ImageUtil.getImage(path, 90, 1024, 1024);
                String newPath = ImageUtil.saveBitmap(activity.getApplicationContext(), bitmap);
                datas[0] = newPath;
                datas[1] = path;

            } else {
                Utils.setErrorIntent(activity, Constants.RECOG_PIC_ERROR_CODE, "不支持该图片格式，请重新选择");
            }


        }

        return datas;
    }

    /**
     * @Title: AddView
     * @Description: 添加扫描框和闪光灯控件
     */
    public void AddView() {

        // Clears the old overlay first so repeated calls, on type or orientation changes, never
        // stack views.
        RemoveView();

        // Without a template list the overlay cannot be built, so the screen logs the error and
        // closes.
        if (currentConfig == null || currentConfig.template == null
                || currentConfig.template.size() == 0) {
            sendErrorLog("扫码", "参数错误, 无法扫描");
            Toast.makeText(CameraActivity.this, "参数错误, 无法扫描", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Building the views reads the template at templateIndex. An index past the template list,
        // or any other failure in the constructors, lands in the catch block and closes the
        // screen.
        try {

            // 画出外框
            myViewfinderView = new ViewfinderView(this,
                    currentConfig,
                    currentConfig.template.get(templateIndex).templateType, landscape, orientationMode);
            // Tip precedence: the fixed EXPRESS_CODE tip is set first and is then replaced by any
            // configured non-empty scanTip.
            ScanTypeInfo scanTypeInfo = scanTypeInfos.get(currentScanType);
            String mScanTip = null;
            String mSubScanTip = null;
            if (scanTypeInfo != null) {
                mScanTip = scanTypeInfo.scanTip;
                mSubScanTip = scanTypeInfo.subScanTip;
            }

            // 快递单码使用固定提示词
            if (currentScanType == EXPRESS_CODE) {
                myViewfinderView.setScanTip("请将拣货单条形码/快递单置于框内");
            }

            if (!Utils.isStringEmpty(mScanTip)) {
                myViewfinderView.setScanTip(mScanTip);
            }
            if (!Utils.isStringEmpty(mSubScanTip)) {
                myViewfinderView.setSubScanTip(mSubScanTip);
            }

            // The flash view is built from the same config, template type, orientation flag and
            // mode as the viewfinder, so both overlays share the frame geometry that later layout
            // steps read from flashView.frame.
            flashView = new CameraFlashView(this,
                    currentConfig,
                    currentConfig.template.get(templateIndex).templateType, landscape, orientationMode);

        } catch (Exception e) {
            sendErrorLog("扫码", "参数错误");
            Toast.makeText(this, "参数错误", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        ((RelativeLayout) findViewById(R.id.layout_mask)).addView(myViewfinderView);

        // The flash view is recreated on every redraw, so it is given the remembered flashOn state
        // to stay in sync with the torch.
        flashView.setFlashState(flashOn);
        // flashOn records the user's choice, so a later redraw shows the same state.
        flashView.setOnFlashClickListener(new CameraFlashView.OnFlashClickListener() {
            @Override
            public void onFlashClick(boolean open) {
                sendScanLog("扫码", "点击手电筒");
                if (open) {
                    flashOn = true;
                    CameraSetting.getInstance(CameraActivity.this).openCameraFlash(camera);
                } else {
                    flashOn = false;
                    CameraSetting.getInstance(CameraActivity.this).closedCameraFlash(camera);
                }
            }
        });
        ((RelativeLayout) findViewById(R.id.layout_mask)).addView(flashView);
        // The animation is started here and stopped in RemoveView, so each flash view's animation
        // lasts exactly as long as the view.
        flashView.startScanAnimation();

        // These three steps read flashView.frame, so they must run after the flash view exists.
        layoutCarNoButtons();
        updateSubTitleVisibility();
        adjustOrientationButton();
    }

    /**
     * @Title: RemoveView
     * @Description: 移除扫描框和闪光灯控件
     */
    public void RemoveView() {
        // Also used on teardown. The flash animation is stopped before the mask container is
        // emptied.
        myViewfinderView = null;
        if (flashView != null) {
            flashView.stopScanAnimation();
            flashView = null;
        }
        ((RelativeLayout) findViewById(R.id.layout_mask)).removeAllViews();
    }

    /**
     * @return void
     * @Title: ClickEvent
     * @Description: 布局点击监听
     */
    public void ClickEvent() {


        // One shared listener serves all five switcher cells and tells them apart by view id.
        ScanTypeClickListener scanTypeClickListener = new ScanTypeClickListener();

        findViewById(R.id.layout_car_no).setOnClickListener(scanTypeClickListener);

        findViewById(R.id.layout_driver_card).setOnClickListener(scanTypeClickListener);

        findViewById(R.id.layout_qrcode).setOnClickListener(scanTypeClickListener);

        findViewById(R.id.layout_vin).setOnClickListener(scanTypeClickListener);

        findViewById(R.id.layout_express_code).setOnClickListener(scanTypeClickListener);

        // Unlike the hardware back key, this button finishes explicitly after backLastActivity.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                sendScanLog("扫码", "点击返回键");
                backLastActivity();
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Opens photo recognition for the current type, after a storage permission check.
        photoPickText.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                sendScanLog("扫码", "点击相册");

                // The entry is disabled and live recognition paused until the flow ends.
                // Cancelling the dialog, a refused permission or a non-OK result from the photo
                // screen re-enables it.
                photoPickText.setEnabled(false);
                setRecogPaused();
                CheckPermission mCheckPermission = new CheckPermission(CameraActivity.this);
                // If either storage permission is missing, an explanation dialog is shown. Its
                // positive button requests both permissions, and onRequestPermissionsResult
                // continues from there.
                if (mCheckPermission.isAnyPermissionDenied("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {

                    DialogUtil.showCustomDialog(CameraActivity.this, "需要访问您的手机存储空间，以便您正常使用扫一扫车牌号、VIN码、二维码或行驶证等服务", "去允许", "取消", new DialogUtil.AlertDialogBtnClickListener() {
                                @Override
                                public void clickNegative() {
                                    photoPickText.setEnabled(true);
                                    isPauseRecog = false;
                                }

                                @Override
                                public void clickPositive() {
                                    CheckPermission.requestPermissions(CameraActivity.this, CheckPermission.PERMISSION_REQUEST_CODE,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                                }
                            }
                            , screenWidth);

                } else {
                    // With permissions in place the photo screen opens directly.
                    startRecogActivity();
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    /**
     * @Title: CloseCameraAndStopTimer
     * @Description: 关闭摄像头
     */
    public synchronized void CloseCameraAndStopTimer(int flag) {

        // Flag 1 only stops the preview and keeps the camera open, so it can restart. Any other
        // value releases the camera through CameraSetting and resets the torch state.
        if (camera != null) {
            // This path is used after a result so no further frames arrive while the screen
            // closes.
            if (flag == 1) {
                camera.stopPreview();
                previewReady = false;
            } else {
                // previewReady is cleared before release so a queued recognition task bails out
                // rather than reading from a released camera.
                previewReady = false;
                camera = CameraSetting.getInstance(this).closeCamera(
                        camera);
                flashOn = false;
                flashView.setFlashState(false);
            }

        }

    }

    /**
     * Called for every delivered preview frame. It samples brightness, returns the buffer and
     * queues recognition.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Only the reference is stored. The same array is handed back to the camera below for the
        // next frame.
        latestFrame = data;

        // The brightness check only runs when the camera reports a usable flash mode.
        if (hasFlash()) {
            updateFlashButtonByBrightness();
        }

        // Re-queuing the buffer is what keeps frames flowing. Without it the camera stops calling
        // back once its queued buffers are used up.
        camera.addCallbackBuffer(data);
        // A new task is queued for every frame, and each task checks the pause and ready flags
        // when it runs.
        startRecogThread();
    }

    /**
     * @Title: updateFlashButtonByBrightness
     * @Description: 计算预览图片灰度均值，判断是否需要显示补光按钮
     */
    public final void updateFlashButtonByBrightness() {
        // Until applyCameraParameters has read the preview size, the frame length cannot be
        // checked, so nothing is sampled.
        if (previewSize == null) {
            return;
        }
        // 限制亮度计算的频率，避免耗时
        final long curStamp = System.currentTimeMillis();
        // Throttles the average: with the 300 ms interval, at most about three samples are taken
        // per second, however fast frames arrive.
        if (curStamp - lastFrameTime < brightnessIntervalMs) {
            return;
        }
        lastFrameTime = curStamp;

        // The code treats the first width × height bytes of the frame as brightness values, one
        // byte per pixel.
        int previewWidth = previewSize.width;
        int previewHeight = previewSize.height;
        long total = 0L;
        // The product is taken in long so large preview sizes cannot overflow int.
        long pixels = (long) previewWidth * previewHeight;
        // 只处理大小符合预览尺寸的帧数据
        if (Math.abs(latestFrame.length - pixels * 1.5f) < 0.00001f) {
            // Only frames of exactly 1.5 × width × height bytes are sampled. For 640×480 that is
            // 307200 brightness bytes in a 460800-byte frame, and frames of any other length are
            // skipped.
            for (int j = 0; j < pixels; j += 10) {
                total += 0xff & latestFrame[j];
            }
            // Every tenth byte is read, so the sum is divided by pixels / 10. For 640×480 that is
            // 30720 samples, which gives an average between 0 and 255.
            total = total / (pixels / 10);
            //最近几次采样亮度都过暗，则显示补光按钮
            brightnessIndex %= brightnessSamples.length;
            // The index is wrapped before writing, so the four slots are overwritten in turn: 0,
            // 1, 2, 3, 0, and so on.
            brightnessSamples[brightnessIndex] = total;
            brightnessIndex++;
            // The scene counts as dark only when every stored sample is at or below
            // brightnessThreshold.
            boolean isDark = true;
            //判断图像是否是暗图
            for (int j = 0; j < brightnessSamples.length; j++) {
                if (brightnessSamples[j] > brightnessThreshold) {
                    isDark = false;
                    break;
                }
            }
            // The flash view can be null while the overlay is being rebuilt, and the sample is
            // still recorded in that case.
            if (flashView != null) {
                if (isDark) {
                    flashView.showFlashButton();
                } else {
                    flashView.hideFlashButtonIfNecessary();
                }
            }
        }
    }

    /**
     * @return void
     * @Title: startRecogThread
     * @Description: 开始识别
     */
    public final void startRecogThread() {

        // The runnable reads the shared fields when it executes on ThreadManager, so a type switch
        // or pause after queuing still takes effect.
        recogRunnable = new Runnable() {
            public void run() {
                // Skips work while paused, before the camera is ready, before any frame has
                // arrived, or when the preview size is not a positive width and height.
                if (isPauseRecog || !previewReady || latestFrame == null
                        || getPreviewSize().width <= 0
                        || getPreviewSize().height <= 0) {
                    return;
                }

                // QRCODE and EXPRESS_CODE share one decoder. An unknown type does nothing.
                switch (getScanType()) {

                    case CAR_NO:
                        recogCarNo(latestFrame);
                        break;
                    case VIN:
                        recogVin(latestFrame);
                        break;
                    case QRCODE:
                    case EXPRESS_CODE:
                        recogQrCode(latestFrame);
                        break;
                    case DRIVER_CARD:
                        recogIdCard(latestFrame);
                        break;
                }

            }

        };
        // The task is handed to the shared ThreadManager instead of running in the preview
        // callback.
        ThreadManager.getInstance().execute(recogRunnable);
    }

    /**
     * @return void
     * @Title: recogCarNo
     * @Description: 车牌识别
     */
    public final void recogCarNo(byte[] data) {
        // The engine exists only after onChangeScanType has selected CAR_NO at least once.
        if (carNoRecog == null) {
            return;
        }

        /* 调用初始化接口 如果调用初始化接口成功返回码为0 */
        int i = carNoRecog.iInitPlateIDSDK;
        // 初始化失败
        if (!checkInitResult(i))
            return;

        /* 预览图片在解码后开始识别 */
        if (previewReady) {

            // The plate engine needs the preview dimensions, so frames that arrive before
            // applyCameraParameters are ignored.
            if (previewSize == null)
                return;

            // The current orientation mode, not rotationAngle, is passed to the plate engine. Any
            // exception it throws is swallowed and the next frame is tried.
            try {
                // 对帧数据(data)和预览图像大小(previewSize)等参数进行车牌识别
                recogResult = carNoRecog
                        .startOcr(data, previewSize, getOrientationMode());
                // Three outcomes: OK returns the result, a non-empty errorMsg closes the screen
                // with an error intent, and anything else just waits for the next frame.
                if (recogResult != null) {
                    /* 识别成功 */
                    if (recogResult.isRecogOK()) {
                        // Pausing first stops frames that are already queued from producing a
                        // second result while this one is returned.
                        setRecogPaused();

                        // A 200 ms vibration confirms the scan. The same pattern follows every
                        // successful recognition here.
                        vibrator = (Vibrator) getApplication().getSystemService(
                                Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(200);

                        // Builds the result intent and finishes, see returnRecogResult.
                        returnRecogResult(recogResult);

                    }
                    /* 识别出错 */
                    else if (!recogResult.errorMsg.equals("")) {
                        sendErrorLog("扫码", "识别车牌号错误 ： " + recogResult.errorMsg);
                        Utils.setErrorIntent(CameraActivity.this,
                                Constants.RECOG_CAMERA_ERROR_CODE, recogResult.errorMsg);
                        finish();
                    }
                }
            } catch (Exception exception) {

            }

        }
    }

    /**
     * @return void
     * @Title: recogIdCard
     * @Description: 行驶证OCR识别
     */
    public final void recogIdCard(byte[] data) {

        // Same flow as recogCarNo, but the engine gets rotationAngle and no init code is checked.
        if (idCardRecog == null)
            return;

        // 对帧数据(data)和预览图像大小(previewSize)等参数进行行驶证识别
        recogResult = idCardRecog
                .startOcr(data, previewSize, rotationAngle);
        // A null result just means nothing was recognised in this frame.
        if (recogResult == null) {
            return;
        }

        // Success pauses, vibrates and returns the result, while a non-empty errorMsg closes the
        // screen with an error intent.
        if (recogResult.isRecogOK()) {// 识别成功
            setRecogPaused();
            vibrator = (Vibrator) getApplication().getSystemService(
                    Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);

            returnRecogResult(recogResult);
        } else if (!recogResult.errorMsg.equals("")) {
            sendErrorLog("扫码", "识别行驶证错误 ： " + recogResult.errorMsg);
            Utils.setErrorIntent(this, Constants.RECOG_CAMERA_ERROR_CODE,
                    recogResult.errorMsg);
            finish();
        }

    }

    /**
     * Decodes QRCODE and EXPRESS_CODE frames. Its checks come before the decoder because the
     * decoder is only worth running while the viewfinder frame exists and no result is being
     * posted.
     */
    public final void recogQrCode(final byte[] data) {

        // previewSize supplies the frame dimensions handed to the decoder.
        int picWidth = previewSize.width;
        int picHeight = previewSize.height;
        // A result in flight (resultPosting above 0) or a missing viewfinder frame skips the
        // frame.
        if (picWidth <= 0 || picHeight <= 0 || myViewfinderView == null
                || myViewfinderView.frame == null || resultPosting > 0)
            return;

        if (qrCodeRecog == null) {
            return;
        }

        // Unlike the other engines, this decoder takes the raw width and height instead of the
        // Camera.Size object.
        recogResult = qrCodeRecog.startOcr(data, picWidth,
                picHeight);

        if (recogResult == null) {
            return;
        }
        // Any non-null result object stops the preview at once, even before it is known whether it
        // holds text or an error.
        CloseCameraAndStopTimer(1);
        // Non-empty text counts as success. Otherwise a non-empty errorMsg closes the screen with
        // an error.
        if (recogResult.result != null && !"".equals(recogResult.result)) {
            setRecogPaused();
            vibrator = (Vibrator) getApplication().getSystemService(
                    VIBRATOR_SERVICE);
            vibrator.vibrate(200);
            returnRecogResult(recogResult);

        } else if (!recogResult.errorMsg.equals("")) {
            // 识别结果出错
            sendErrorLog("扫码", "识别二维码错误 ： " + recogResult.errorMsg);
            // Utils.setErrorIntent receives this activity and the camera error code before finish.
            Utils.setErrorIntent(this, Constants.RECOG_CAMERA_ERROR_CODE,
                    recogResult.errorMsg);
            finish();
        }

    }

    /**
     * @Title: returnRecogResult
     * @Description: 返回识别结果
     */
    public final void returnRecogResult(VINRecogResult vinRecogResult) {
        // Removes the still-pending latest task and stops the preview, so no further frame reaches
        // an engine while the result is built.
        ThreadManager.getInstance().remove(recogRunnable);
        // Flag 1 keeps the camera open and only stops the preview, and onDestroy releases it
        // later.
        CloseCameraAndStopTimer(1);

        // For CAR_NO, VIN and DRIVER_CARD the intent carries one "result" extra holding a JSON
        // string with the recognised value, an image and typeId.
        Intent resultIntent = new Intent();

        try {
            JSONObject resultJson = null;
            // The branch follows currentScanType at the moment of success, which matches the type
            // whose runnable produced the result.
            switch (currentScanType) {

                case CAR_NO:

                    resultJson = new JSONObject();
                    resultJson.put("carNo", vinRecogResult.result);
                    resultJson.put("image", vinRecogResult.savedImageStr);
                    resultJson.put("typeId", CAR_NO);
                    resultIntent.putExtra("result", resultJson.toString());
                    break;
                case VIN:
                    resultJson = new JSONObject();
                    // The stored VIN is the second colon-separated field of the raw result. For
                    // example "X:ABC" gives "ABC".
                    resultJson.put("vin", vinRecogResult.result.split(":")[1]);

                    // The image is read from the first saved path and then deleted below, so the
                    // file exists only until the result is built.
                    resultJson.put("image", Utils.GetImageStr(savedImagePaths.get(0)));
                    resultJson.put("typeId", VIN);
                    resultIntent.putExtra("result", resultJson.toString());
                    Utils.deleteFile(savedImagePaths.get(0));

                    break;

                case QRCODE:
                case EXPRESS_CODE:
                    // This counter wraps the hand-off so that recogQrCode skips new frames while
                    // it is above zero.
                    if (resultPosting == 0) {
                        resultPosting += 1;
                        if (vinRecogResult != null) {
                            resultIntent
                                    .putExtra(
                                            "SCAN_RESULT",
                                            vinRecogResult.result);

                            // The QR handler runs on the UI thread with the selected QR button
                            // index. It owns the rest of the flow, which is why this branch
                            // returns without setResult or finish.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (qrCodeRecog != null) {
                                        qrCodeRecog.mSelectedQrButtonIndex = getSelectedQrButtonIndex();
                                        qrCodeRecog.handleQrCodeScanResult(resultIntent, getScanType());

                                    }
                                }
                            });

                        } else {
                            Log.e("updateUI", "run: vinRecogResult is null!!"
                            );
                        }
                        // The counter is reset as soon as the hand-off is posted, not when the UI
                        // thread finishes handling it.
                        resultPosting -= 1;
                    }
                    // Returning here skips the setResult and finish below for QR and express
                    // results.
                    return;
                case DRIVER_CARD:
                    resultJson = new JSONObject();
                    resultJson.put("idCard", vinRecogResult.result);
                    resultJson.put("image", vinRecogResult.savedImageStr);
                    resultJson.put("typeId", DRIVER_CARD);
                    resultIntent.putExtra("result", resultJson.toString());
                    break;
                default:
                    break;

            }

        } catch (JSONException e) {

            Log.e("CameraActivity", "run: ", e);
        }

        // Set even when JSON building failed, in which case the intent has no "result" extra.
        setResult(RESULT_OK, resultIntent);
        // The transition override and finish run on the UI thread because this method is called
        // from the recognition worker.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                overridePendingTransition(getResources().getIdentifier("zoom_enter", "anim", getApplication().getPackageName()),
                        getResources().getIdentifier("push_down_out", "anim", getApplication().getPackageName())
                );
                finish();
            }
        });

    }

    /**
     * @return void
     * @Title: recogVin
     * @Description: VIN码识别
     */
    public final void recogVin(byte[] data) {
        // The VIN engine exists only after onChangeScanType has selected VIN.
        if (recogOpera == null) {
            return;
        }

        /* 调用初始化接口 如果调用初始化接口成功返回码为0 */
        int i = recogOpera.iTH_InitSmartVisionSDK;
        // 初始化失败
        if (!checkInitResult(i)) {
            return;
        }
        // The parameter object is reused across frames, so every field is overwritten here before
        // each call.
        recogParameter.data = data;
        recogParameter.islandscape = landscape;
        recogParameter.rotation = rotationAngle;
        recogParameter.selectedTemplateTypePosition = templateIndex;
        recogParameter.wlci = currentConfig;
        recogParameter.size = previewSize;

        // The engine gets the landscape flag, rotation, template position and current config, so
        // the result follows the current layout.
        recogResult = recogOpera.startOcr(recogParameter);

        if (recogResult != null) {
            if (recogResult.isRecogOK()) {

                setRecogPaused();
                vibrator = (Vibrator) getApplication().getSystemService(
                        Context.VIBRATOR_SERVICE);
                vibrator.vibrate(200);

                // The saved paths must be captured before returnRecogResult, which reads the first
                // one as the image.
                savedImagePaths = recogResult.savePath;

                returnRecogResult(recogResult);

            } else if (!recogResult.errorMsg.equals("")) {
                sendErrorLog("扫码", "识别VIN码错误 ： " + recogResult.errorMsg);
                Utils.setErrorIntent(CameraActivity.this,
                        Constants.RECOG_CAMERA_ERROR_CODE, recogResult.errorMsg);
                finish();
            }
        }

    }

    /**
     * @return void
     * @Title: findViews
     * @Description: Find控件
     */
    public final void findViews() {

        // Ordering: parseIntentArgs and getPhoneSizeAndRotation run first, because widths here
        // depend on scanTypesConfig and screenWidth.
        carNoContentView = findViewById(R.id.bt_select_carNo_content);
        selectCarNoButton = (Button) findViewById(R.id.bt_select_carNo);
        selectCarNoButton2 = (Button) findViewById(R.id.bt_select_carNo2);

        //如果传入模式只有一个， 则隐藏切换按钮
        if (!hasMultipleScanTypes()) {
            // A single configured type, or two where one is 22 or 23, hides the switcher bar.
            findViewById(R.id.layout_switch).setVisibility(View.GONE);
        }

        // Switcher cells are only sized and placed when showScanTypes was given. Otherwise the
        // layout's own sizes stay.
        if (scanTypesConfig != null && !"".equals(scanTypesConfig)) {

            // Up to four types share the screen width evenly, and from five on each cell is
            // screenWidth / 3.5 so the bar scrolls. For example 1080 px with three types gives 360
            // px, with five types 308 px.
            int scrollViewWidth = 0;
            int scanTypes = getScanTypeCount();
            if (scanTypes < 5) {
                scrollViewWidth = screenWidth / scanTypes;
            } else {
                scrollViewWidth = (int) (screenWidth / 3.5f);
            }
            // Types absent from the config are hidden, and the others are sized and placed by
            // their index.
            layoutScanButton(CAR_NO, R.id.layout_car_no, scrollViewWidth);
            layoutScanButton(VIN, R.id.layout_vin, scrollViewWidth);
            layoutScanButton(QRCODE, R.id.layout_qrcode, scrollViewWidth);
            layoutScanButton(DRIVER_CARD, R.id.layout_driver_card, scrollViewWidth);
            layoutScanButton(EXPRESS_CODE, R.id.layout_express_code, scrollViewWidth);

            // Shows the bottom buttons that belong to the initial type.
            updateScanButtons(initialScanType);

            RelativeLayout scrollContainer = (RelativeLayout) findViewById(R.id.layout_container);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollContainer.getLayoutParams();
            // The container is exactly as wide as its visible cells, for example 5 × 308 = 1540
            // px.
            params.width = scanTypes * scrollViewWidth;
            scrollContainer.setLayoutParams(params);
            // VIN and EXPRESS_CODE sit at the end of a bar with more than four types, so the bar
            // starts scrolled by two cells.
            if (scanTypes > 4 && (initialScanType == VIN || initialScanType == EXPRESS_CODE)) {
                final int finalScrollViewWidth = scrollViewWidth;
                // The 100 ms delay lets the container get its new width before scrolling.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.layout_switch);
                        hsv.scrollBy(finalScrollViewWidth * 2, 0);

                    }
                }, 100);
            }

        }


        // These views are looked up after the switcher layout. The labels below override the
        // layout text only when a non-empty scanTypeName was configured.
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


        // Each of the five types gets the same lookup, and a missing entry or empty name keeps the
        // layout label.
        ScanTypeInfo carInfo = scanTypeInfos.get(CAR_NO);
        if (carInfo != null && !Utils.isStringEmpty(carInfo.scanTypeName)) {
            carNoText.setText(carInfo.scanTypeName);
        }

        ScanTypeInfo vinInfo = scanTypeInfos.get(VIN);
        if (vinInfo != null && !Utils.isStringEmpty(vinInfo.scanTypeName)) {
            vinText.setText(vinInfo.scanTypeName);
        }

        ScanTypeInfo qrInfo = scanTypeInfos.get(QRCODE);
        if (qrInfo != null && !Utils.isStringEmpty(qrInfo.scanTypeName)) {
            qrCodeText.setText(qrInfo.scanTypeName);
        }

        ScanTypeInfo driverLicenseInfo = scanTypeInfos.get(DRIVER_CARD);
        if (driverLicenseInfo != null && !Utils.isStringEmpty(driverLicenseInfo.scanTypeName)) {
            driverCardText.setText(driverLicenseInfo.scanTypeName);
        }

        ScanTypeInfo waybillInfo = scanTypeInfos.get(EXPRESS_CODE);
        if (waybillInfo != null && !Utils.isStringEmpty(waybillInfo.scanTypeName)) {
            expressCodeText.setText(waybillInfo.scanTypeName);
        }

        surfaceView = (SurfaceView) findViewById(R.id.surfaceview_camera);

        backButton = (ImageView) findViewById(R.id.iv_camera_back);

        titleText = (TextView) findViewById(R.id.iv_title);

        subTitleText = (TextView) findViewById(R.id.iv_sub_title);

        buttonTipText = (TextView) findViewById(R.id.iv_button_tip);

        photoPickText = (TextView) findViewById(R.id.it_photo_pick);
        // Either a stuffScanner launch or ShowPhoto being false hides the album entry while
        // keeping its space.
        if (stuffScanner || !showPhoto) {
            photoPickText.setVisibility(View.INVISIBLE);
        } else {
            photoPickText.setVisibility(View.VISIBLE);
        }


        lockOrientationButton = (ImageView) findViewById(R.id.bt_lock_orientation);
        // Toggles between portrait mode 1 and landscape mode 0 and locks that choice, which the
        // sensor listener honours for VIN.
        lockOrientationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                sendScanLog("扫码", "点击切换横竖屏");
                // From here on the accelerometer no longer changes the mode during a VIN scan.
                setOrientationLocked(true);
                // Modes 2 and 3 are left as they are, but the layout is still refreshed.
                if (getOrientationMode() == 1) {
                    setOrientationMode(0);
                } else if (getOrientationMode() == 0) {
                    setOrientationMode(1);
                }
                onOrientationChanged();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        // The two bottom buttons report 1 or 2 through returnSelectedButtonResult, which closes
        // the screen.
        selectCarNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                sendScanLog("扫码", "点击第一个按钮");
                returnSelectedButtonResult(1);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        selectCarNoButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                sendScanLog("扫码", "点击第二个按钮");
                returnSelectedButtonResult(2);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The QR type selector views are fetched last. buildQrTypeButtons tolerates them being
        // null.
        qrTypeSelector = (LinearLayout) findViewById(R.id.layout_qr_type_selector);
        qrTypeTip = (TextView) findViewById(R.id.tv_qr_type_tip);
        qrTypeScroll = (HorizontalScrollView) findViewById(R.id.scroll_qr_type_buttons);
        qrTypeButtons = (LinearLayout) findViewById(R.id.layout_qr_type_buttons);
    }

    /**
     * @Title: OpenCameraAndSetParameters
     * @Description: 打开摄像头并设置参数
     */
    public void OpenCameraAndSetParameters() {

        // Any failure while opening or configuring, such as a missing camera permission, returns
        // Constants.OPEN_CAMERA_ERROR_CODE to the caller and closes the screen.
        try {
            // A camera that is already open is kept, so repeated calls do not reopen it.
            if (camera == null) {
                camera = CameraSetting.getInstance(CameraActivity.this).open(
                        camera);

                // On the first open the surface callback applies parameters right after this
                // method, so they are only applied here on later reopenings.
                if (!firstOpen) {
                    CameraSetting.getInstance(CameraActivity.this).setCameraParameters(CameraActivity.this, surfaceHolder, camera, false, 90, autoFocusEnabled, previewBuffer);
                    previewReady = true;

                }

                // Cleared after the first open attempt, so any later open applies the parameters
                // itself.
                firstOpen = false;
            }
        } catch (Exception e) {
            Log.e(CameraActivity.class.getSimpleName(), "OpenCameraAndSetParameters: ", e);
            // 摄像头不可用，返回错误结果
            Intent intent = new Intent();
            // The caller receives code "-1" and a readable message in "result".
            intent.putExtra("code", "-1");
            intent.putExtra(
                    "result",
                    "打开相机失败，请检查是否有相机权限");
            // A custom result code, not RESULT_CANCELED, is used so the caller can tell a camera
            // failure from a normal back press.
            setResult(Constants.OPEN_CAMERA_ERROR_CODE, intent);
            finish();
        }

    }

    /**
     * Rebuilds the QR type buttons from scratch on every call and highlights the selected one. A
     * tap selects another index and calls this method again, so the view state always comes from
     * selectedQrButtonIndex.
     */
    public final void buildQrTypeButtons() {
        // Does nothing until findViews has run.
        if (qrTypeSelector == null || qrTypeButtons == null) return;

        // The selector belongs to QRCODE only, and EXPRESS_CODE hides it even though it shares the
        // decoder.
        if (currentScanType != QRCODE) {
            qrTypeSelector.setVisibility(View.GONE);
            return;
        }

        List<QRButtonInfo> buttons = qrButtonInfos.get(currentScanType);
        if (buttons == null || buttons.isEmpty()) {
            qrTypeSelector.setVisibility(View.GONE);
            return;
        }

        qrTypeSelector.setVisibility(View.VISIBLE);
        // Old buttons are removed first, since every selection change rebuilds the row.
        qrTypeButtons.removeAllViews();

        // 校正 index
        if (selectedQrButtonIndex >= buttons.size()) {
            // Keeps the index within a shorter list, for example index 3 with two buttons falls
            // back to 0.
            selectedQrButtonIndex = 0;
        }

        // 更新上方气泡提示文字
        String currentTip = buttons.get(selectedQrButtonIndex).buttonTip;
        // The tip above the row shows the selected button's buttonTip and is hidden when that tip
        // is null or empty.
        if (qrTypeTip != null) {
            qrTypeTip.setText(currentTip != null ? currentTip : "");
            qrTypeTip.setTextSize(13);
            // 设置气泡样式
            GradientDrawable tipBg = new GradientDrawable();
            tipBg.setShape(GradientDrawable.RECTANGLE);
            // A 162 dp radius is far larger than the tip's height, so the background is drawn as a
            // pill.
            tipBg.setCornerRadius(162 * getResources().getDisplayMetrics().density);
            tipBg.setColor(Color.parseColor("#B2000000"));
            qrTypeTip.setBackground(tipBg);
            // A null tip shows as empty text and hides the bubble.
            qrTypeTip.setVisibility(currentTip != null && !currentTip.isEmpty() ? View.VISIBLE : View.GONE);
        }

        int orangeColor = Color.parseColor("#FF7600");
        // Sizes below are given in dp and converted with this density. For density 3.0, 80×44 dp
        // becomes 240×132 px, the margin 24 px and the padding 21 px.
        float density = getResources().getDisplayMetrics().density;

        // Buttons are added in list order, and their index is what selection stores.
        for (int i = 0; i < buttons.size(); i++) {
            QRButtonInfo btnInfo = buttons.get(i);
            Button button = new Button(this);
            button.setText(btnInfo.buttonText);
            button.setTextSize(15);
            button.setAllCaps(false);

            // 更新布局参数
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) (80 * density),   // 宽度 80dp
                    (int) (44 * density)    // 高度 44dp
            );
            // The margin applies left and right only, so neighbouring buttons are 16 dp apart.
            int marginPx = (int) (8 * density);  // 间距 8dp
            int paddingPx = (int) (7 * density);  // 上下padding 7dp
            params.setMargins(marginPx, 0, marginPx, 0);
            button.setLayoutParams(params);
            button.setPadding(0, paddingPx, 0, paddingPx);

            float cornerRadiusPx = 10 * density;  // 圆角 10dp
            int strokeWidthPx = (int) (1 * density);  // 描边 1dp

            // The selected button gets orange text and an orange 1 dp stroke. The others get 80%
            // white text and a zero-colour stroke over the same background.
            if (i == selectedQrButtonIndex) {
                button.setTextColor(orangeColor);
                GradientDrawable bg = new GradientDrawable();
                bg.setShape(GradientDrawable.RECTANGLE);
                bg.setCornerRadius(cornerRadiusPx);
                bg.setColor(Color.parseColor("#40000000"));  // 25% 透明黑色
                bg.setStroke(strokeWidthPx, orangeColor);  // 橙色描边
                // The background is inset by the vertical padding, so the drawn box is shorter
                // than the button's touch area.
                InsetDrawable insetBg = new InsetDrawable(bg, 0, paddingPx, 0, paddingPx);
                button.setBackground(insetBg);

            } else {
                button.setTextColor(Color.parseColor("#CCFFFFFF"));  // 80% 白色
                GradientDrawable bg = new GradientDrawable();
                bg.setShape(GradientDrawable.RECTANGLE);
                bg.setCornerRadius(cornerRadiusPx);
                bg.setColor(Color.parseColor("#40000000"));  // 25% 透明黑色
                bg.setStroke(strokeWidthPx, 0);
                InsetDrawable insetBg = new InsetDrawable(bg, 0, paddingPx, 0, paddingPx);
                button.setBackground(insetBg);

            }

            // Copied into a final local so the click listener keeps its own index.
            final int index = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // 如果点击的是当前已选中的按钮，直接返回
                    if (getSelectedQrButtonIndex() == index) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // Selecting re-runs the whole build, which redraws the highlight and the tip.
                    setSelectedQrButtonIndex(index);
                    // Tapping the already-selected button returns earlier, so it causes no
                    // rebuild.
                    buildQrTypeButtons();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // Buttons are added to the row inside the horizontal scroll view.
            qrTypeButtons.addView(button);
        }

        // 居中对齐：按钮总宽度 < 容器宽度时，容器撑满父级并居中
        qrTypeButtons.post(new Runnable() {
            @Override
            public void run() {
                // Posted so widths are measured after layout. Before that both widths would still
                // be zero.
                if (getQrTypeScroll() == null) {
                    return;
                }
                int scrollWidth = getQrTypeScroll().getWidth();
                int contentWidth = getQrTypeButtons().getWidth();
                FrameLayout.LayoutParams slp = (FrameLayout.LayoutParams) getQrTypeButtons().getLayoutParams();
                // A row narrower than the scroll view is stretched and centred, while a wider one
                // wraps its content and scrolls from the left.
                if (contentWidth < scrollWidth) {
                    slp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    slp.gravity = android.view.Gravity.CENTER_HORIZONTAL;
                } else {
                    slp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                    slp.gravity = android.view.Gravity.NO_GRAVITY;
                }
                getQrTypeButtons().setLayoutParams(slp);
            }
        });
    }

    /**
     * @return int
     * @Title: getScanTypeCount
     * @Description: 已选择被显示 scanType 的个数
     */
    public final int getScanTypeCount() {
        // An empty config counts zero types.
        if (scanTypesConfig.length() == 0) {
            return 0;
        } else {
            // Types 22 and 23 are not counted as switcher cells. For example "19,20,22" counts 2.
            String[] scanTypes = scanTypesConfig.split(",");
            // A single entry counts as 1 without parsing, even if it is 22 or 23.
            if (scanTypes.length == 1) {
                return 1;
            }
            // Every entry is parsed as an integer after trimming, so " 20" is accepted.
            int count = 0;
            for (int i = 0; i < scanTypes.length; i++) {
                int scanType = Integer.parseInt(scanTypes[i].trim());
                if (scanType != 23 && scanType != 22) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * @return int
     * @Title: getScanTypeIndex
     * @Description: 根据scan_type获取索引
     */
    public final int getScanTypeIndex(int scanType) {
        // Without a config, every type is placed at position 0.
        if (scanTypesConfig.length() == 0) {

            return 0;
        }

        // Without needOrder, cells follow the fixed order CAR_NO, VIN, QRCODE, DRIVER_CARD,
        // EXPRESS_CODE, and a type's index counts the earlier types present in the config text.
        if (!needOrder) {
            if (scanType == CAR_NO) {
                return 0;
            } else if (scanType == VIN) {
                // For example with "19,20" VIN gets index 1, and with "20,21" it gets 0.
                return scanTypesConfig.contains(String.valueOf(CAR_NO)) ? 1 : 0;

            } else if (scanType == QRCODE) {
                // Presence is tested by substring search in the config string, not by parsing its
                // entries.
                int count = 0;
                if (scanTypesConfig.contains(String.valueOf(CAR_NO)))
                    count++;
                if (scanTypesConfig.contains(String.valueOf(VIN)))
                    count++;
                return count;

            } else if (scanType == DRIVER_CARD) {
                int count = 0;
                if (scanTypesConfig.contains(String.valueOf(CAR_NO)))
                    count++;
                if (scanTypesConfig.contains(String.valueOf(VIN)))
                    count++;
                if (scanTypesConfig.contains(String.valueOf(QRCODE)))
                    count++;
                return count;

            } else if (scanType == EXPRESS_CODE) {

                int count = 0;
                if (scanTypesConfig.contains(String.valueOf(CAR_NO)))
                    count++;
                if (scanTypesConfig.contains(String.valueOf(VIN)))
                    count++;
                if (scanTypesConfig.contains(String.valueOf(QRCODE)))
                    count++;
                if (scanTypesConfig.contains(String.valueOf(DRIVER_CARD)))
                    count++;
                return count;
            }
        }

        // With needOrder, the cell index follows the config order. For example in "20,19,21" type
        // 21 gets index 2.
        String[] scanTypes = scanTypesConfig.split(",");
        int index = 0;
        for (int i = 0; i < scanTypes.length; i++) {
            int type = Integer.parseInt(scanTypes[i].trim());
            if (type == scanType) {
                return index;
            }
            // Types 22 and 23 do not take a cell, so they do not advance the index.
            if (type != 23 && type != 22) {
                index++;
            }

        }

        // A type missing from the list gets the count of all cells, one past the last.
        return index;

    }

    /**
     * @return boolean
     * @Title: hasFlash
     * @Description: 是否含有闪光灯
     */
    public boolean hasFlash() {
        // No camera, unreadable parameters or no current flash mode all count as no flash.
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters;
        // getParameters can throw, for example on a released camera, and that is treated as having
        // no flash.
        try {
            parameters = camera.getParameters();
        } catch (Exception e) {
            return false;
        }

        // A null flash mode means the device exposes no flash control.
        if (parameters.getFlashMode() == null) {
            return false;
        }

        // A list that only contains "off" means the flash cannot light, so it also counts as
        // missing.
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if (supportedFlashModes == null || supportedFlashModes.isEmpty()
                || (supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
            return false;
        }
        return true;
    }

    /**
     * The accelerometer listener is active only between onResume and onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        // SENSOR_DELAY_UI gives a rate suited to UI updates, and each event is applied 100 ms
        // later by the listener.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);

    }

    /**
     * Unregistering here stops orientation changes while the screen is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(orientationListener);
    }

    /**
     * @return void
     * @Title: initSensor
     * @Description: 初始化传感器
     */
    public void initSensor() {

        // 获取sensor
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sensor manager must exist before onResume registers the listener.
        initSensor();//初始化重力感应传感器

        // Window features must be requested before setContentView, so this runs first.
        setupWindowFlags();

        // Arguments must be parsed before the layout is built, because findViews and the type
        // switch read them.
        parseIntentArgs();

        // The layout is resolved by name through getIdentifier instead of R.layout.
        setContentView(getResources().getIdentifier("activity_camera", "layout", getPackageName()));

        // Fills the displayMetrics field. The screen size used for layout is read again in
        // getPhoneSizeAndRotation.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        cameraParametersUtils = new CameraParametersUtils(CameraActivity.this);

        // screenWidth and screenHeight must be set before findViews sizes the switcher cells.
        getPhoneSizeAndRotation();

        // The window draws under the status bar on newer platforms, so the header is pushed down
        // by the bar's height.
        adjustHeaderTopMargin();

        // Views are looked up before ClickEvent attaches listeners to them.
        findViews();

        ClickEvent();

        // The surface callback opens the camera later, once the surface exists, not here.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(CameraActivity.this);
        // The initial type is applied before the QR row and onChangeScanType read currentScanType.
        currentScanType = initialScanType;
        // Runs again inside onChangeScanType, and this first call only reflects the initial type.
        buildQrTypeButtons();
        int layoutSize = (int) getResources().getDimension(R.dimen.layout_switch_height);
        int scanHeader = (int) getResources().getDimension(R.dimen.scan_header_height);
        int scanFrameMargin = (int) getResources().getDimension(R.dimen.scan_frame_margin_left);

        // These values are kept in static fields of Utils for use outside this class. The switch
        // height includes the navigation bar, plus the switcher bar only when it is shown.
        if (hasMultipleScanTypes()) {
            Utils.mSwitchViewHeight = layoutSize + getNavigationBarHeight();
        } else {
            Utils.mSwitchViewHeight = getNavigationBarHeight();
        }
        // The status bar height comes from the system dimension and is 0 when that dimension is
        // not found.
        Utils.mStatusBarHeight = getStatusBarHeight();
        Utils.mScanHeaderHeight = scanHeader;
        Utils.mScanFrameMargin = scanFrameMargin;

        // Sets up the recognizer, highlights and overlay for the initial type. The preview size is
        // not known yet at this point.
        onChangeScanType();

    }

    /**
     * Reads the JSON "args" extra into scan settings and loads both template configs. Missing args
     * show a toast and finish, and a JSON error is only logged, leaving the defaults in place.
     */
    public final void parseIntentArgs() {

        // Expected keys: scanType, showScanTypes, needOrder, newAlbum, scanTips, buttonContent,
        // showScanButtons, ShowPhoto and isStuffScanner.
        String params = getIntent().getStringExtra("args");
        // finish here only schedules the close, and onCreate keeps running after it.
        if (params == null || params.isEmpty()) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        try {

            JSONObject jsonObject = new JSONObject(params);
            // Each optX call falls back to its default when a key is missing, for example CAR_NO
            // for scanType.
            initialScanType = jsonObject.optInt("scanType", CAR_NO);
            scanTypesConfig = jsonObject.optString("showScanTypes", "");
            needOrder = jsonObject.optBoolean("needOrder", false);
            newAlbum = jsonObject.optBoolean("newAlbum", false);
            sendScanLog("扫码", "scanTypeId: " + initialScanType + ", scanTypes: " + scanTypesConfig);
            // Each entry fills one ScanTypeInfo, and a repeated scanType replaces the earlier
            // entry.
            JSONArray scanTips = jsonObject.optJSONArray("scanTips");
            if (scanTips != null) {
                for (int i = 0; i < scanTips.length(); ++i) {
                    JSONObject obj = scanTips.getJSONObject(i);
                    int scanType = obj.optInt("scanType");
                    String mScanTypeName = obj.optString("scanTypeName");
                    String mHeader = obj.optString("header");
                    String mSubHeader = obj.optString("subHeader");
                    String mScanTip = obj.optString("scanTip");
                    String mSubScanTip = obj.optString("subScanTip");
                    String mButtonTip = obj.optString("buttonTip");
                    // Missing text keys come back from optString as empty strings, which the UI
                    // treats as "not configured".
                    ScanTypeInfo t = new ScanTypeInfo(scanType);
                    t.header = mHeader;
                    t.subHeader = mSubHeader;
                    t.scanTip = mScanTip;
                    t.subScanTip = mSubScanTip;
                    t.buttonTip = mButtonTip;
                    t.scanTypeName = mScanTypeName;
                    scanTypeInfos.put(scanType, t);
                }
            }

            // Read before the button arrays. It drives the type-23 label and the typeId of
            // returnSelectedButtonResult.
            buttonContent = jsonObject.optString("buttonContent", "");

            // Non-QR entries give two bottom-button labels. QRCODE entries give a list of selector
            // buttons from "buttonContents4QR".
            JSONArray scanButtonsArray = jsonObject.optJSONArray("showScanButtons");
            if (scanButtonsArray != null) {
                for (int i = 0; i < scanButtonsArray.length(); ++i) {
                    JSONObject obj = scanButtonsArray.getJSONObject(i);
                    int scanType = obj.optInt("scanType");
                    // QRCODE never gets bottom-button labels from this array.
                    if (scanType != QRCODE) {
                        String[] contents = new String[]{obj.optString("buttonContent"), obj.optString("buttonContent2")};
                        scanButtonContents.put(obj.optInt("scanType"), contents);
                    } else {
                        //二维码类型的按钮数组保存在 buttonContents4QR 中

                        JSONArray buttonArray = obj.optJSONArray("buttonContents4QR");
                        // An empty or missing button array leaves no entry, and the selector stays
                        // hidden.
                        if (buttonArray != null && buttonArray.length() > 0) {
                            List<QRButtonInfo> qrButtonList = new ArrayList<>();
                            for (int j = 0; j < buttonArray.length(); j++) {
                                JSONObject btnObj = buttonArray.optJSONObject(j);
                                if (btnObj != null) {
                                    qrButtonList.add(new QRButtonInfo(btnObj));
                                }
                            }
                            qrButtonInfos.put(obj.optInt("scanType"), qrButtonList);
                        }

                    }

                }
            }

            // The key is "ShowPhoto" with a capital S, and it defaults to showing the album entry.
            showPhoto = jsonObject.optBoolean("ShowPhoto", true);

            stuffScanner = jsonObject.optBoolean("isStuffScanner", false);

            // The server URL arrives as a separate extra and is merged into the same JSON, so
            // RecogQrCode sees it in args.
            if (getIntent().hasExtra("serverUrl")) {
                jsonObject.put("serverUrl", getIntent().getStringExtra("serverUrl"));
            }

            // Stored only after parsing succeeds, so a JSON error leaves args as an empty object.
            this.args = jsonObject;

            // Utills.copyFile runs before the template XML files are parsed.
            Utills.copyFile(this);
            loadTemplateConfigs();

        } catch (JSONException e) {
            Log.e("initDataParams", "initDataParams: " + params, e);
        }


    }

    public final void setupWindowFlags() {
        // The title bar is removed and the screen kept on while scanning.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        int sdkInt = Build.VERSION.SDK_INT;
        // From API 21 the layout extends under a transparent status bar. On API 19 and 20 the
        // translucent status flag is used, and older versions keep the default bar.
        if (sdkInt >= 21) {

            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {

            // FLAG_TRANSLUCENT_STATUS is added only on API 19 and 20, below the API 21 branch.
            if (sdkInt >= 19) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

        }

    }

    /**
     * Decides whether the type switcher bar is shown.
     */
    public final boolean hasMultipleScanTypes() {
        // No config means all types are offered, so the bar is shown.
        if (scanTypesConfig.length() == 0) {
            return true;
        } else {
            String[] scanTypes = scanTypesConfig.split(",");
            // One entry, or two entries where either is 22 or 23, means a single real type. For
            // example "19" and "19,22" give false and "19,20" gives true.
            if (scanTypes.length == 1) {
                return false;
            }
            // With three or more entries the bar is shown even if 22 or 23 is among them.
            if (scanTypes.length == 2) {
                for (int i = 0; i < scanTypes.length; i++) {
                    int type = Integer.parseInt(scanTypes[i].trim());
                    if (type == 23 || type == 22) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    // 初始化返回码为0表示成功，-1时不处理，其它值报错并关闭页面
    public final boolean checkInitResult(int status) {
        // Called for every frame before recognition, so the check costs only a comparison when
        // initialisation has succeeded.
        if (status == 0) {
            return true;
        }
        // For any other code the screen closes with an error intent carrying that code.
        if (status != -1) {
            sendErrorLog("扫码", "识别初始化失败，错误码：" + status);
            Utils.setErrorIntent(this,
                    Constants.RECOG_CAMERA_ERROR_CODE,
                    "识别初始化失败，错误码：" + status);
            // The close uses the same zoom and push-down animations as a normal result.
            overridePendingTransition(getResources().getIdentifier("zoom_enter", "anim", getApplication().getPackageName()),
                    getResources().getIdentifier("push_down_out", "anim", getApplication().getPackageName())
            );
            finish();
        }
        // Both -1 and the error case return false, so the caller skips the frame.
        return false;
    }

    /**
     * Opens the photo-based recognizer that matches the current type and waits for its result.
     */
    public final void startRecogActivity() {

        Class<?> cls = null;
        // CAR_NO, VIN and DRIVER_CARD share the photo-scan request code. QRCODE and EXPRESS_CODE
        // get their own codes, which onActivityResult sends to the QR handler.
        int requestCode = Constants.REQUEST_CODE_PHOTO_SCAN;
        // QRCODE and EXPRESS_CODE open the same picture screen and differ only by request code.
        switch (currentScanType) {

            case CAR_NO:

                cls = PicCarNoRecogActivity.class;
                break;
            case QRCODE:
                cls = PicQrCodeRecogActivity.class;
                requestCode = Constants.REQUEST_CODE_QR_CODE;
                break;
            case VIN:
                cls = PicRecogActivity.class;
                break;
            case DRIVER_CARD:
                cls = VehicleLicenseMainActivity.class;
                break;
            case EXPRESS_CODE:
                cls = PicQrCodeRecogActivity.class;
                requestCode = Constants.REQUEST_CODE_EXPRESS_CODE;
                break;
            default:
                break;

        }


        // An unknown type opens nothing, and the album entry stays disabled.
        if (cls != null) {
            Intent recogIntent = new Intent(CameraActivity.this, cls);
            // Only VIN receives the newAlbum flag.
            if (currentScanType == VIN) {
                recogIntent.putExtra("newAlbum", newAlbum);
            }
            startActivityForResult(recogIntent, requestCode);

        }
    }

    /**
     * @param requestCode
     * @param resultCode
     * @param data
     * @return void
     * @Title: onActivityResult
     * @Description: Activity回调处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Photo results for the three request codes are handled here, and any other request code
        // is passed straight back to the caller.
        super.onActivityResult(requestCode, resultCode, data);

        // Picks (16), QR (15) and express (17) results enter this branch. The 0x2C picker code
        // takes the last branch and is passed straight back to the caller.
        if (requestCode == Constants.REQUEST_CODE_PHOTO_SCAN || requestCode == Constants.REQUEST_CODE_QR_CODE || requestCode == Constants.REQUEST_CODE_EXPRESS_CODE) {

            // A successful photo scan of CAR_NO, VIN or DRIVER_CARD becomes this screen's own
            // result. QR and express results go to the QR handler, and the camera screen stays
            // open.
            if (resultCode == RESULT_OK) {


                // QR and express results go to the QR handler.
                if (requestCode == Constants.REQUEST_CODE_QR_CODE || requestCode == Constants.REQUEST_CODE_EXPRESS_CODE) {
                    if (qrCodeRecog != null) {
                        qrCodeRecog.mSelectedQrButtonIndex = getSelectedQrButtonIndex();
                        qrCodeRecog.handleQrCodeScanResult(data, getScanType());
                    }
                } else {
                    // The photo screen's intent is forwarded unchanged as this screen's result.
                    setResult(RESULT_OK, data);
                    finish();
                }

            } else {
                // A failed or cancelled photo scan brings live scanning back.
                photoPickText.setEnabled(true);
                // The plate engine's state is reset before live plate scanning resumes.
                if (carNoRecog != null) {
                    carNoRecog.resetRecogArgu();
                }
                // The photo screen's "result" text is shown if present, otherwise a generic retry
                // message, and a null intent shows nothing.
                if (data != null) {
                    String result = data.getStringExtra("result");
                    Toast.makeText(CameraActivity.this, result == null || result.equals("") ? "识别失败，请重新识别" : result, Toast.LENGTH_LONG).show();
                }
                // Clears the pause set when the album entry was tapped, so frames are recognised
                // again.
                isPauseRecog = false;
            }
        } else {
            // Results for other request codes, such as the album picker, are forwarded with their
            // own result code, and this screen closes.
            setResult(resultCode, data);
            finish();
        }

    }

    /**
     * @return void
     * @Title: onChangeScanType
     * @Description: 扫描类型改变时的布局变化
     */
    public void onChangeScanType() {
        // Orange highlight used for the selected switcher label.
        int color = Color.parseColor("#F0871A");
        /**
         * 复位-1 表示需要重新计算横竖屏
         */
        lastOrientationMode = -1;

        // Header, subtitle and button tip come from the type's ScanTypeInfo and are cleared when
        // it has no text, so texts from the previous type never remain.
        ScanTypeInfo info = scanTypeInfos.get(currentScanType);
        if (info != null && info.header != null && !info.header.isEmpty()) {
            titleText.setText(info.header);
        } else {
            titleText.setText("");
        }

        if (info != null && info.subHeader != null && !info.subHeader.isEmpty()) {
            // The subtitle is parsed as HTML, so it may contain markup.
            subTitleText.setText(Html.fromHtml(info.subHeader));
        } else {
            subTitleText.setText("");
        }

        if (info != null && info.buttonTip != null && !info.buttonTip.isEmpty()) {
            buttonTipText.setText(info.buttonTip);
        } else {
            buttonTipText.setText("");
        }

        // Each engine is created and initialised once, the first time its type is chosen, and
        // stays until onDestroy frees it.
        switch (currentScanType) {

            case CAR_NO:
                // On the first call from onCreate previewSize is still null, so the plate engine
                // is initialised with 0×0.
                if (carNoRecog == null) {
                    carNoRecog = new RecogOperaCarNo(this);

                    // initOcr receives width and height, or 0 for each while the preview size is
                    // unknown.
                    carNoRecog.initOcr(previewSize != null ? previewSize.width : 0,
                            previewSize != null ? previewSize.height : 0);
                }


                carNoButton.setBackgroundResource(R.drawable.btn_carno_focus);
                driverCardButton.setBackgroundResource(R.drawable.btn_idcard);
                vinButton.setBackgroundResource(R.drawable.btn_vin);
                qrCodeButton.setBackgroundResource(R.drawable.btn_qrcode);
                expressCodeButton.setBackgroundResource(R.drawable.btn_express_code);
                carNoText.setTextColor(color);
                driverCardText.setTextColor(Color.WHITE);
                vinText.setTextColor(Color.WHITE);
                qrCodeText.setTextColor(Color.WHITE);
                expressCodeText.setTextColor(Color.WHITE);

                // The template index picks the frame layout from the current config for this type.
                templateIndex = 0;

                // Only VIN shows the orientation lock button.
                lockOrientationButton.setVisibility(View.GONE);

                break;
            case DRIVER_CARD:
                if (idCardRecog == null) {
                    idCardRecog = new RecogOperaIdCard(this);
                    idCardRecog.initOcr();
                }

                carNoButton.setBackgroundResource(R.drawable.btn_carno);
                driverCardButton.setBackgroundResource(R.drawable.btn_idcard_focus);
                vinButton.setBackgroundResource(R.drawable.btn_vin);
                qrCodeButton.setBackgroundResource(R.drawable.btn_qrcode);
                expressCodeButton.setBackgroundResource(R.drawable.btn_express_code);
                carNoText.setTextColor(Color.WHITE);
                driverCardText.setTextColor(color);
                vinText.setTextColor(Color.WHITE);
                qrCodeText.setTextColor(Color.WHITE);
                expressCodeText.setTextColor(Color.WHITE);

                // DRIVER_CARD uses template 1.
                templateIndex = 1;

                lockOrientationButton.setVisibility(View.GONE);

                break;
            case VIN:
                if (recogOpera == null) {
                    recogOpera = new RecogOpera(this);
                    recogOpera.initOcr();
                }

                carNoButton.setBackgroundResource(R.drawable.btn_carno);
                driverCardButton.setBackgroundResource(R.drawable.btn_idcard);
                vinButton.setBackgroundResource(R.drawable.btn_vin_focus);
                qrCodeButton.setBackgroundResource(R.drawable.btn_qrcode);
                expressCodeButton.setBackgroundResource(R.drawable.btn_express_code);
                carNoText.setTextColor(Color.WHITE);
                driverCardText.setTextColor(Color.WHITE);
                vinText.setTextColor(color);
                qrCodeText.setTextColor(Color.WHITE);
                expressCodeText.setTextColor(Color.WHITE);

                // VIN uses template 2.
                templateIndex = 2;

                // The lock button appears only for VIN, the one type whose orientation the user
                // can lock.
                lockOrientationButton.setVisibility(View.VISIBLE);

                break;
            case QRCODE:
                if (qrCodeRecog == null) {
                    qrCodeRecog = new RecogQrCode(this, args);
                    qrCodeRecog.initOcr();
                }

                carNoButton.setBackgroundResource(R.drawable.btn_carno);
                driverCardButton.setBackgroundResource(R.drawable.btn_idcard);
                vinButton.setBackgroundResource(R.drawable.btn_vin);
                qrCodeButton.setBackgroundResource(R.drawable.btn_qrcode_focus);
                expressCodeButton.setBackgroundResource(R.drawable.btn_express_code);
                carNoText.setTextColor(Color.WHITE);
                driverCardText.setTextColor(Color.WHITE);
                vinText.setTextColor(Color.WHITE);
                qrCodeText.setTextColor(color);
                expressCodeText.setTextColor(Color.WHITE);
                // QRCODE and EXPRESS_CODE share template 3.
                templateIndex = 3;

                lockOrientationButton.setVisibility(View.GONE);

                break;

            case EXPRESS_CODE:
                // EXPRESS_CODE reuses one RecogQrCode instance with QRCODE, so whichever is chosen
                // first creates it.
                if (qrCodeRecog == null) {
                    qrCodeRecog = new RecogQrCode(this, args);
                    qrCodeRecog.initOcr();
                }

                carNoButton.setBackgroundResource(R.drawable.btn_carno);
                driverCardButton.setBackgroundResource(R.drawable.btn_idcard);
                vinButton.setBackgroundResource(R.drawable.btn_vin);
                qrCodeButton.setBackgroundResource(R.drawable.btn_qrcode);
                expressCodeButton.setBackgroundResource(R.drawable.btn_express_code_focus);
                carNoText.setTextColor(Color.WHITE);
                driverCardText.setTextColor(Color.WHITE);
                vinText.setTextColor(Color.WHITE);
                qrCodeText.setTextColor(Color.WHITE);
                expressCodeText.setTextColor(color);
                // Same template as QRCODE.
                templateIndex = 3;

                lockOrientationButton.setVisibility(View.GONE);

                break;
            default:
                break;

        }
        // The config must be picked for the current orientation before AddView reads it.
        applyOrientationLayout();
        // Shows or hides the QR selector for the new type.
        buildQrTypeButtons();
        // Clears the pause and the saved image list, so scanning resumes for the new type.
        resetRecogState();

        // Rebuilds the overlay last, after the config and template index are set.
        AddView();

    }

    /**
     * @return void
     * @Title: updateScanButtons
     * @Description: 根据类型不同，获取相应的底部按钮内容。
     */
    public final void updateScanButtons(int type) {

        // 如果有显示传入的按钮内容，则切换按钮区域的显示
        if (scanTypesConfig.contains(String.valueOf(22))) {
            // A config containing 22 shows only the first button, with its layout text. 22 is
            // checked before 23.
            selectCarNoButton.setVisibility(View.VISIBLE);
            selectCarNoButton2.setVisibility(View.GONE);

        } else if (scanTypesConfig.contains(String.valueOf(23))) {
            // With 23 the first button shows, relabelled with buttonContent when that is
            // non-empty.
            selectCarNoButton.setVisibility(View.VISIBLE);
            if (buttonContent != null && !buttonContent.equals("")) {

                // An empty buttonContent keeps the layout's own label.
                selectCarNoButton.setText(buttonContent);
            }
            selectCarNoButton2.setVisibility(View.GONE);
        } else {
            // Otherwise the buttons follow the per-type labels from showScanButtons.
            if (scanButtonContents.containsKey(type)) {
                String[] buttonContents = scanButtonContents.get(type);
                // An empty first label does not hide the first button. It keeps whatever
                // visibility it had.
                if (!buttonContents[0].equals("")) {
                    selectCarNoButton.setVisibility(View.VISIBLE);
                    selectCarNoButton.setText(buttonContents[0]);
                }
                if (!buttonContents[1].equals("")) {
                    selectCarNoButton2.setVisibility(View.VISIBLE);
                    selectCarNoButton2.setText(buttonContents[1]);
                } else {
                    selectCarNoButton2.setVisibility(View.GONE);
                }
            } else {

                // A type without configured labels hides both buttons. Because they are GONE,
                // showScanButtons will not bring them back on rotation.
                selectCarNoButton.setVisibility(View.GONE);
                selectCarNoButton2.setVisibility(View.GONE);

            }
        }

    }

    /**
     * @return void
     * @Title: returnSelectedButtonResult
     * @Description: 返回所选择的按钮结果
     */
    public final void returnSelectedButtonResult(int selectedButton) {

        // Flag 0 releases the camera completely, since the screen closes right after.
        CloseCameraAndStopTimer(0);

        // Pausing stops queued frames from returning a recognition result as well.
        setRecogPaused();

        Intent resultIntent = new Intent();

        try {
            JSONObject resultJson = new JSONObject();

            // typeId priority: a non-empty buttonContent gives 23, configured per-type buttons
            // give the current type plus the pressed button, and anything else gives 22.
            if (buttonContent != null && !buttonContent.equals("")) {

                resultJson.put("typeId", 23);
            } else if (scanButtonContents.size() > 0) {

                // selectButton is 1 or 2, from the two bottom buttons.
                resultJson.put("typeId", currentScanType);
                resultJson.put("selectButton", selectedButton);

            } else {

                // The fallback when no button texts were configured at all.
                resultJson.put("typeId", 22);

            }

            resultIntent.putExtra("result", resultJson.toString());

        } catch (JSONException e) {

            Log.e("CameraActivity", "run: ", e);
        }

        // The transition and finish are posted to the UI thread, as in returnRecogResult.
        setResult(RESULT_OK, resultIntent);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                overridePendingTransition(getResources().getIdentifier("zoom_enter", "anim", getApplication().getPackageName()),
                        getResources().getIdentifier("push_down_out", "anim", getApplication().getPackageName())
                );
                finish();
            }
        });

    }

    /**
     * Maps orientationMode to the landscape flag and the matching template config, then shows or
     * hides the bottom buttons.
     */
    public final void applyOrientationLayout() {
        // Modes 1 and 3 are portrait, 0 and 2 landscape.
        if (orientationMode == 1 || orientationMode == 3) {
            landscape = false;
            currentConfig = portraitConfig;
        } else {
            landscape = true;
            currentConfig = landscapeConfig;
        }

        // Landscape hides the bottom buttons, the tip and the QR selector, and portrait restores
        // them.
        if (landscape) {
            hideScanButtons();
        } else {
            showScanButtons();
        }
    }

    /**
     * Both configs are parsed once, at startup. applyOrientationLayout only switches between them.
     */
    public final void loadTemplateConfigs() {
        // An XML file that cannot be parsed may leave a config null, and AddView then closes the
        // screen with an error.
        landscapeConfig = Utills.parseXmlFile(this, "appTemplateConfig.xml", false);
        portraitConfig = Utills.parseXmlFile(this, "appTemplatePortraitConfig.xml", false);
    }

    public final void smoothScrollToScanType(final int currentScanType) {
        // The item width follows the same rule as findViews. visibleScanTypes is only filled when
        // showScanTypes was given; without it the bar is not laid out and nothing scrolls.
        int mShowScanSize = visibleScanTypes.size();
        if (mShowScanSize == 0) {
            return;
        }

        int itemWidth = screenWidth;
        if (mShowScanSize < 5) {
            itemWidth = screenWidth / mShowScanSize;
        } else {
            itemWidth = (int) (screenWidth / 3.5f);
        }
        // The index is the position in visibleScanTypes, which is the fixed layout order.
        int index = 0;
        for (int i : visibleScanTypes) {
            if (i == currentScanType) {
                break;
            }
            index++;
        }

        // Only a bar with more than four cells scrolls. Cells after the third scroll to the far
        // end and the rest to the start.
        if (mShowScanSize > 4) {
            // For example five 308 px cells on a 1080 px screen give 5 × 308 − 1080 = 460 px.
            final int scrollTo = (index > 2) ? (itemWidth * mShowScanSize - screenWidth) : 0;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.layout_switch);
                    hsv.smoothScrollTo(scrollTo, 0);
                }
            }, 100);
        }
    }

    /**
     * Applies a new orientationMode: picks the config, redraws the overlay, sets the engine
     * rotation and turns the switcher icons to stay upright.
     */
    public final void onOrientationChanged() {

        // Repeated calls with an unchanged mode do nothing, and onChangeScanType resets
        // lastOrientationMode to force one rebuild.
        if (orientationMode == lastOrientationMode) {
            return;
        }

        // The incoming mode is recorded before QRCODE forces portrait, so a landscape request is
        // remembered as handled.
        lastOrientationMode = orientationMode;

        // QRCODE always lays out in portrait, whatever the sensor reports.
        if (currentScanType == QRCODE) {
            orientationMode = 1;
        }

        // The config must match the mode before AddView builds the overlay from it.
        applyOrientationLayout();
        AddView();


        // Rotation for the engines and icon angles per mode: 0 gives 0° and icons at 90°, 1 gives
        // 90° and 0°, 2 gives 180° and −90°, 3 gives 270° and 180°.
        switch (orientationMode) {

            case 0://旋转角度为0
                rotationAngle = 0;
                carNoButton.animate().rotation(90).setDuration(500);
                driverCardButton.animate().rotation(90).setDuration(500);
                vinButton.animate().rotation(90).setDuration(500);
                qrCodeButton.animate().rotation(90).setDuration(500);
                expressCodeButton.animate().rotation(90).setDuration(500);
                lockOrientationButton.animate().rotation(90).setDuration(500);
                break;
            case 1:
                rotationAngle = 90;
                carNoButton.animate().rotation(0).setDuration(500);
                driverCardButton.animate().rotation(0).setDuration(500);
                vinButton.animate().rotation(0).setDuration(500);
                qrCodeButton.animate().rotation(0).setDuration(500);
                expressCodeButton.animate().rotation(0).setDuration(500);
                lockOrientationButton.animate().rotation(0).setDuration(500);
                break;

            case 2:
                rotationAngle = 180;
                carNoButton.animate().rotation(-90).setDuration(500);
                driverCardButton.animate().rotation(-90).setDuration(500);
                vinButton.animate().rotation(-90).setDuration(500);
                qrCodeButton.animate().rotation(-90).setDuration(500);
                expressCodeButton.animate().rotation(-90).setDuration(500);
                lockOrientationButton.animate().rotation(-90).setDuration(500);
                break;

            case 3:
                rotationAngle = 270;
                carNoButton.animate().rotation(180).setDuration(500);
                driverCardButton.animate().rotation(180).setDuration(500);
                vinButton.animate().rotation(180).setDuration(500);
                qrCodeButton.animate().rotation(180).setDuration(500);
                expressCodeButton.animate().rotation(180).setDuration(500);
                lockOrientationButton.animate().rotation(180).setDuration(500);
                break;

            default:
                break;
        }
    }

    // 返回上一页面
    public void backLastActivity() {
        // Pauses recognition before leaving, so no result is posted while the screen closes.
        setRecogPaused();

        // The QR recognizer is told the scan ended without a result, for the current type.
        if (qrCodeRecog != null) {
            qrCodeRecog.stopScanAndFinish(null, currentScanType, false);
        }
        // Only the exit animation is set here. The caller, the back button or the back key, does
        // the finish.
        overridePendingTransition(getResources().getIdentifier("zoom_enter", "anim", getApplication().getPackageName()),
                getResources().getIdentifier("push_down_out", "anim", getApplication().getPackageName())
        );
    }

    @Override
    public void onDestroy() {

        // Each engine that was created is released here. The QR engine has no release call.
        if (recogOpera != null) {
            recogOpera.freeKernalOpera(this);
        }

        if (carNoRecog != null) {
            carNoRecog.freeKernalOpera(this);
        }

        if (idCardRecog != null) {

            idCardRecog.freeKernalOpera(this);
        }

        // Drops the queued recognition task before the camera goes away.
        ThreadManager.getInstance().remove(recogRunnable);

        // 关闭摄像头
        CloseCameraAndStopTimer(0);

        // Stops the repeating focus loop and any pending camera-open message, so neither runs
        // after destruction.
        autoFocusHandler.removeMessages(100);
        cameraHandler.removeMessages(Constants.OPEN_CAMERA);

        RemoveView();

        // Resets this static ViewfinderView field so the next scanner starts from position 0.
        ViewfinderView.fieldsPosition = 0;
        super.onDestroy();
    }

    @Override
    @SensorsDataInstrumented
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the new intent to the push analytics helper.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Runs the same cleanup as the back button. super.onKeyDown then performs the default
            // back handling.
            backLastActivity();
        }
        // The key event is not consumed here.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission granted from the album flow continues straight into photo recognition.
        if (requestCode == CheckPermission.PERMISSION_REQUEST_CODE && CheckPermission.hasAllPermissionGranted(grantResults)) {
            startRecogActivity();
            return;
        }
        // 根据被拒绝的权限给出提示
        String message = "您的相机权限未开启哦～去“权限管理-相机”开启吧～";
        // The first refused permission decides the message. A refused camera permission keeps the
        // camera text, and a refused storage permission switches to the storage text.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // For example, denied CAMERA then READ_EXTERNAL_STORAGE still shows the camera
                // message, because the loop stops at CAMERA.
                if (permissions[i].equals("android.permission.CAMERA")) {
                    break;
                }
                if (permissions[i].equals("android.permission.READ_EXTERNAL_STORAGE")
                        || permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    message = "您的存储权限未开启哦～去“权限管理-存储”开启吧～";
                    break;
                }
            }
        }
        // Live scanning and the album entry are restored after a refusal.
        isPauseRecog = false;
        photoPickText.setEnabled(true);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * @param holder
     * @param format
     * @param width
     * @param height
     * @return void
     * @Title: surfaceChanged
     * @Description: 开始定时自动聚焦
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Every surface change sends message 100 to the focus handler, which starts its 2.5 s
        // repeat.
        Message msg = new Message();
        msg.what = 100;
        autoFocusHandler.sendMessage(msg);
    }

    /**
     * @param holder
     * @return void
     * @Title: surfaceCreated
     * @Description: 打开摄像头并设置参数
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera first, then applies parameters and reads previewSize. This order is
        // what fills previewSize for the engines.
        OpenCameraAndSetParameters();
        applyCameraParameters();

    }

    /**
     * @param holder
     * @return void
     * @Title: surfaceDestroyed
     * @Description: Surface销毁
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released fully when the surface goes away.
        CloseCameraAndStopTimer(0);
    }

    /**
     * Reads the system navigation bar height, 0 when the dimension is not defined.
     */
    public int getNavigationBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Updates the camera helper with the screen size and stores the width and height used for all
     * layout math.
     */
    public void getPhoneSizeAndRotation() {
        cameraParametersUtils.setScreenSize(CameraActivity.this);

        // 获取界面的宽，高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

    }

    /**
     * Returns the selected QR button's info, or null when the current type has no buttons or the
     * index is out of range.
     */
    public QRButtonInfo getSelectedQRButtonInfo() {
        List<QRButtonInfo> buttons = qrButtonInfos.get(currentScanType);
        if (buttons == null || buttons.isEmpty()) {
            return null;
        }
        if (selectedQrButtonIndex >= buttons.size()) {
            return null;
        }
        return buttons.get(selectedQrButtonIndex);
    }

    /**
     * Reads the system status bar height, 0 when the dimension is not defined.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Sends a broadcast with a fixed action carrying "remark" and "message". The receiver lies
     * outside this class.
     */
    public final void sendScanLog(String remark, String message) {
        Intent intent = new Intent("com.priritor.mobile.sensor");
        intent.putExtra("remark", remark);
        intent.putExtra("message", message);
        sendBroadcast(intent);
    }

    /**
     * Same broadcast action as sendScanLog, but the text goes in an "errorMessage" extra.
     */
    public final void sendErrorLog(String remark, String errorMessage) {
        Intent intent = new Intent("com.priritor.mobile.sensor");
        intent.putExtra("remark", remark);
        intent.putExtra("errorMessage", errorMessage);
        sendBroadcast(intent);
    }

    /**
     * Only VISIBLE buttons are set to INVISIBLE. GONE ones are left alone so showScanButtons can
     * tell which were shown.
     */
    public final void hideScanButtons() {
        if (selectCarNoButton.getVisibility() == View.VISIBLE) {
            selectCarNoButton.setVisibility(View.INVISIBLE);
        }
        if (selectCarNoButton2.getVisibility() == View.VISIBLE) {
            selectCarNoButton2.setVisibility(View.INVISIBLE);
        }
        buttonTipText.setVisibility(View.INVISIBLE);
        if (qrTypeSelector != null) qrTypeSelector.setVisibility(View.GONE);
    }

    /**
     * Only INVISIBLE buttons come back, so buttons hidden as GONE by updateScanButtons stay
     * hidden.
     */
    public final void showScanButtons() {
        if (selectCarNoButton.getVisibility() == View.INVISIBLE) {
            selectCarNoButton.setVisibility(View.VISIBLE);
        }
        if (selectCarNoButton2.getVisibility() == View.INVISIBLE) {
            selectCarNoButton2.setVisibility(View.VISIBLE);
        }
        buttonTipText.setVisibility(View.VISIBLE);
        // Rebuilding also decides whether the QR selector is visible for the current type.
        buildQrTypeButtons();
    }

    /**
     * 点击切换类型的按钮响应事件
     */
    public class ScanTypeClickListener implements View.OnClickListener {

        /**
         * Order on click: set the type, update bottom buttons, scroll the bar, then
         * onChangeScanType rebuilds engines and overlay for the new type.
         */
        private ScanTypeClickListener() {
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v.getId() == R.id.layout_car_no) {
                setScanType(CAR_NO);
                sendScanLog("扫码", "点击车牌");
            } else if (v.getId() == R.id.layout_driver_card) {
                setScanType(DRIVER_CARD);
                sendScanLog("扫码", "点击行驶证");
            } else if (v.getId() == R.id.layout_vin) {
                setScanType(VIN);
                sendScanLog("扫码", "点击VIN码");
            } else if (v.getId() == R.id.layout_qrcode) {
                setScanType(QRCODE);
                sendScanLog("扫码", "点击二维码");
            } else if (v.getId() == R.id.layout_express_code) {
                setScanType(EXPRESS_CODE);
                sendScanLog("扫码", "点击快递单码");
            }

            // Buttons are updated before onChangeScanType, whose orientation step may then hide or
            // restore them.
            updateScanButtons(getScanType());
            smoothScrollToScanType(getScanType());
            // A tap on the already active type still re-runs the full type change.
            onChangeScanType();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    // 按扫描类型设置切换按钮的宽度和位置，未启用的类型隐藏
    public final void layoutScanButton(int scanType, int layoutID, int scrollViewWidth) {
        // Presence is tested with contains on the config text, so a type must appear there to get
        // a cell.
        if (!scanTypesConfig.contains(String.valueOf(scanType))) {
            findViewById(layoutID).setVisibility(View.GONE);
        } else {

            // Visible types are recorded in call order for smoothScrollToScanType.
            visibleScanTypes.add(scanType);
            LinearLayout layout = ((LinearLayout) findViewById(layoutID));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.width = scrollViewWidth;
            layout.setLayoutParams(layoutParams);

            // The cell is placed by absolute x. For example 360 px cells with index 2 give x =
            // 720.
            layout.setX(scrollViewWidth * getScanTypeIndex(scanType));

        }
    }

    public final void adjustOrientationButton() {
        // Positions the lock button from the flash view's frame and the screen size, so it must
        // run after AddView creates that view.
        Rect r = flashView.frame;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lockOrientationButton.getLayoutParams();

        float switchHeight = getResources().getDimension(R.dimen.layout_switch_height);
        if (!hasMultipleScanTypes()) {
            switchHeight = 0;
        }
        // Portrait puts the button below the frame, centred horizontally.
        if (orientationMode == 1) {
            // The bottom margin is the space under the frame, corrected by the status bar height,
            // minus the button height.
            float diff = screenHeight - r.bottom + getStatusBarHeight();
            params.bottomMargin = (int) (diff - getResources().getDimension(R.dimen.orientation_btn_height));
            // For example 1080 px width and a 120 px button give a left margin of (1080 − 120) / 2
            // = 480.
            params.leftMargin = (int) (screenWidth - getResources().getDimension(R.dimen.orientation_btn_height)) / 2;
        } else {
            // In landscape the button is centred vertically over the screen plus switcher height.
            // For example (2000 + 150 − 120) / 2 = 1015 px from the bottom.
            float diff = (screenHeight + switchHeight);
            params.bottomMargin = ((int) (diff - getResources().getDimension(R.dimen.orientation_btn_height))) / 2;
            // The left margin puts it beyond the frame's bottom edge plus the tip margin. For
            // example 1080 − 700 − 20 − 120 = 240 px.
            params.leftMargin = (int) (screenWidth - r.bottom - getResources().getDimension(R.dimen.button_tip_margin_top) - getResources().getDimension(R.dimen.orientation_btn_height));
        }
        lockOrientationButton.setLayoutParams(params);

    }


    /**
     * Centres the bottom buttons between the frame's bottom edge and the switcher bar, and keeps
     * the tip above them. Only runs in portrait with the first button visible.
     */
    public final void layoutCarNoButtons() {
        // In landscape these buttons are hidden, so no layout is needed.
        if (selectCarNoButton.getVisibility() == View.VISIBLE && !landscape) {
            Rect r = flashView.frame;
            float mCarNoHeight = getResources().getDimension(R.dimen.select_car_no_height);
            float mButtonTipHeightCopy = getResources().getDimension(R.dimen.scan_tip_height);
            float mSwitchViewHeight = getResources().getDimension(R.dimen.layout_switch_height);
            if (!hasMultipleScanTypes()) {
                mSwitchViewHeight = 0;
            }
            float mButtonTipHeight = getResources().getDimension(R.dimen.button_tip_margin_top) + mCarNoHeight;
            // For example screen 2000, frame bottom 1200, switcher 150 and button 120 give (2000 −
            // 1200 − 150 − 120) / 2 + 150 = 415 px.
            int diff = (int) (screenHeight - r.bottom - mSwitchViewHeight - mCarNoHeight) / 2 + (int) mSwitchViewHeight;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) carNoContentView.getLayoutParams();
            params.bottomMargin = diff;
            carNoContentView.setLayoutParams(params);

            RelativeLayout.LayoutParams tipParams = (RelativeLayout.LayoutParams) buttonTipText.getLayoutParams();
            // The tip sits above the buttons by the tip margin plus button height, offset by the
            // tip's own height.
            tipParams.bottomMargin = (int) (diff - mButtonTipHeight + mButtonTipHeightCopy);
            buttonTipText.setLayoutParams(tipParams);
        }


    }

    /**
     * For QRCODE and EXPRESS_CODE the subtitle is hidden when the frame starts inside the header's
     * safe area. This branch never shows it again, which only happens when another type is chosen.
     */
    public final void updateSubTitleVisibility() {
        if (currentScanType == QRCODE || currentScanType == EXPRESS_CODE) {
            Rect r = flashView.frame;
            int headerHeight = (int) getResources().getDimension(R.dimen.scan_safe_area_top);
            int top = r.top;
            // The frame top is measured against the safe-area dimension in pixels.
            if (top < headerHeight) {
                subTitleText.setVisibility(View.GONE);
            }
        } else {
            subTitleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies parameters to an open camera and reads the resulting preview size. Without a camera
     * nothing changes and previewReady stays as it was.
     */
    public final void applyCameraParameters() {
        if (camera != null) {
            CameraSetting.getInstance(CameraActivity.this)
                    .setCameraParameters(CameraActivity.this, surfaceHolder, camera, false, 90, autoFocusEnabled, previewBuffer);
            // The size is read after the parameters are applied, so it reflects what the camera
            // actually uses.
            previewSize = camera.getParameters().getPreviewSize();
            previewReady = true;
        }
    }

    /**
     * A fresh list stops a later VIN result from reading paths saved for an earlier type.
     */
    public final void resetRecogState() {
        savedImagePaths = new ArrayList<>();
        isPauseRecog = false;
    }

    /**
     * Writes the static flag, which the recognition runnable reads on its worker thread.
     */
    public final void setRecogPaused() {
        isPauseRecog = true;
    }

    ///////////////////////////////////////////////////////////////////////////
// Getters / Setters
///////////////////////////////////////////////////////////////////////////
    private boolean isOrientationLocked() {
        // Read by the sensor listener to ignore the accelerometer for VIN.
        return orientationLocked;
    }

    /**
     * The setters here return the value they stored.
     */
    private boolean setOrientationLocked(boolean orientationLocked) {
        this.orientationLocked = orientationLocked;
        return orientationLocked;
    }

    private int getOrientationMode() {
        return orientationMode;
    }

    private int setOrientationMode(int orientationMode) {
        this.orientationMode = orientationMode;
        return orientationMode;
    }

    private int getScanType() {
        return currentScanType;
    }

    /**
     * Changes the type only. Callers must run onChangeScanType to rebuild engines and views.
     */
    private int setScanType(int mScanType) {
        this.currentScanType = mScanType;
        return mScanType;
    }

    private Camera.Size getPreviewSize() {
        return previewSize;
    }

    private int getSelectedQrButtonIndex() {
        return selectedQrButtonIndex;
    }

    private int setSelectedQrButtonIndex(int index) {
        selectedQrButtonIndex = index;
        return selectedQrButtonIndex;
    }

    private HorizontalScrollView getQrTypeScroll() {
        return qrTypeScroll;
    }

    private LinearLayout getQrTypeButtons() {
        return qrTypeButtons;
    }

    /**
     * Calling getResources re-applies the pinned font scale when the system scale changed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The configuration passed to super still carries the system font scale.
        if (newConfig.fontScale != 1.0f) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The window draws under the status bar, so the header is moved down by its height.
     */
    public final void adjustHeaderTopMargin() {
        int statusBarHeight = getStatusBarHeight();
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_scan_activity_header);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        // A 0 height, when the dimension is missing, leaves the header at the top.
        params.topMargin = statusBarHeight;
        layout.setLayoutParams(params);
    }

}
