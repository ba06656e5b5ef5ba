/*
 * Runs a full-screen camera scanner that reads barcodes and QR codes through the HMS Scan Kit
 * RemoteView, or from a picture chosen in the gallery, and returns the outcome to the caller as a
 * JSON string in the "result" extra. onCreate sizes a centred square scan box. It then either
 * builds the views at once or waits for the camera permission callback to do so. initViews creates
 * the RemoteView and wires the clicks; initDataParams must follow it, because it fills the views
 * initViews looked up with texts from the "args" JSON extra. The lifecycle overrides forward to
 * remoteView once it exists and start or stop the sweeping scan line, and each exit goes through
 * one of the finishWith methods, which put a JSON result on an Intent and call finish.
 */
package com.renvovia.plugins.barcodescanner;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priritor.mobile.R;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.kernal.smartvision.ocr.ScanTypeInfo;
import com.telnero.utils.CheckPermission;
import com.telnero.utils.DialogUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 华为扫码识别Activity
 */
public class HuaweiScanActivity extends Activity {

    /**
     * Given in dp and multiplied by the screen density in onCreate; the product is subtracted once
     * from the screen width to get the side of the square scan box.
     */
    public final int scanAreaMargin = 40; // 扫描区域距离屏幕边距(dp)
    /**
     * Null until initViews runs, so every lifecycle override checks it before delegating.
     */
    public RemoteView remoteView;
    public TextView photoPickView; // 图库
    public TextView scanTipView;   // 扫描提示文本
    public TextView subScanTipView;// 扫描提示文本
    /**
     * Pixel rectangle of the scan box, centred on the screen; it becomes the RemoteView bounding
     * box, and its height sets how far the scan line travels.
     */
    public Rect scanBounds;

    public Button selectCarNoButton; // 点击选车牌号
    public Button selectCarNo2Button;// 点击选车牌号2
    public TextView buttonTipView;   // 按钮提示
    public ImageView flashView;      // 闪光灯按钮
    public TextView titleView;       // 标题
    public TextView subTitleView;    // 副标题
    public ImageView scanLineView;   // 动态横向线

    /**
     * Lets onRequestPermissionsResult hand the same Bundle to initViews once the camera permission
     * is granted.
     */
    public Bundle savedInstanceState;
    public static final String[] cameraPermissions = {Manifest.permission.CAMERA};
    /**
     * Matched in onActivityResult for the gallery pick; it differs from the permission request
     * codes 0 (camera) and 1 (storage).
     */
    public static final int REQUEST_CODE_PHOTO = 0X1113;
    /**
     * Created by startScanAnimation and set back to null by stopScanAnimation, so null means no
     * animator is running and the next resume builds a fresh one.
     */
    public ObjectAnimator scanAnimator;

    /**
     * Captured in onCreate; the width also sizes the storage permission dialog in
     * onPhotoPickClick.
     */
    public int screenWidth;
    public int screenHeight;

    // 从JS层传递过来的扫描提示参数，按扫描类型存放
    public HashMap<Integer, ScanTypeInfo> scanTypeInfos = new HashMap<Integer, ScanTypeInfo>()
    {};
    /**
     * Keyed by scanType, and each value holds the two labels in button order; whether the map is
     * empty also decides the typeId sent by finishWithButtonSelection.
     */
    public HashMap<Integer, String[]> buttonLabels = new HashMap<Integer, String[]>()
    {}; // 额外按钮内容，分别是【selectCarNo】和【selectCarNo2】

    public int[] flashIcons = {R.drawable.flash_off, R.drawable.flash_on};

    /**
     * 重写父类Activity方法，设置窗口属性和显示布局文件
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects requestWindowFeature once
        // content has been set.
        setupWindowFlags();
        setContentView(R.layout.activity_huawei_scan);

        // 配置扫描区域
        float density = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Example: width 1080 px at density 3 gives 1080 - 40 * 3 = 960 px for the side of the
        // square.
        int scanAreaSize = (int) (screenWidth - scanAreaMargin * density);

        // 扫描区域居中对齐
        scanBounds = new Rect();
        // Continuing the example, left = 540 - 480 = 60 and right = 540 + 480 = 1020, so the box
        // is centred horizontally.
        scanBounds.left = screenWidth / 2 - scanAreaSize / 2;
        scanBounds.right = screenWidth / 2 + scanAreaSize / 2;

        // With a height of 2340 px, top = 1170 - 480 = 690 and bottom = 1650, which centres the
        // box vertically with the same 960 px side.
        scanBounds.top = screenHeight / 2 - scanAreaSize / 2;
        scanBounds.bottom = screenHeight / 2 + scanAreaSize / 2;

        // The frame image gets the same side length and is centred in its parent, so it outlines
        // the area the RemoteView scans.
        ImageView scanAreaView = (ImageView)findViewById(R.id.h_scan_area);
        RelativeLayout.LayoutParams scanAreaLayoutParams =  new RelativeLayout.LayoutParams(scanAreaSize, scanAreaSize);
        scanAreaLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        scanAreaView.setLayoutParams(scanAreaLayoutParams);

        // 配置动态横向线
        scanLineView = (ImageView) findViewById(R.id.h_horizontal_scan_line);

        // 配置权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // While the camera permission is denied, it is requested and the rest of
            // setup waits for onRequestPermissionsResult with request code 0. The return also
            // skips storing savedInstanceState, so on that path initViews later receives the
            // field's default null.
            if (new CheckPermission(this).isAnyPermissionDenied(cameraPermissions)) {
                // 动态申请摄像头权限，在android 6.0以上，需要动态申请权限
                requestPermissions(cameraPermissions, 0);
                return;
            }
        }

        // Reached only when the camera permission is already held, so the Bundle is stored on this
        // path alone.
        this.savedInstanceState = savedInstanceState;

        // 初始化界面
        initViews(savedInstanceState);
        // Must follow initViews, because it writes into the text views and buttons that initViews
        // looks up.
        initDataParams();
    }

    /**
     * Hides the title bar and keeps the screen on while scanning. From Lollipop onward it also
     * lets the layout extend under a transparent status bar; on KitKat it falls back to the
     * translucent status flag.
     */
    public final void setupWindowFlags() {
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置窗体常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 修改状态栏为透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            //修改状态栏颜色，背景为透明
            window.setStatusBarColor(Color.TRANSPARENT);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 重写父类Activity的方法，手机自带的back事件监听处理
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A back key release first sets the cancelled result and finishes; the key is then still
        // passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithCancel();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 重写父类Activity方法，在动态申请权限回调方法中初始化各种View对象
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 comes from onCreate (camera) and code 1 from the storage dialog in
        // onPhotoPickClick; any denial, or any other code, falls through to the toast and cancel
        // branch.
        if (requestCode == 0 && allPermissionsGranted(grantResults)) {
            // 在权限允许后初始化界面
            initViews(savedInstanceState);
            initDataParams();
        } else if (1 == requestCode && allPermissionsGranted(grantResults)) {
            openGallery();
        }
        else {
            // The camera message is the default; the loop replaces it with the storage message
            // only when the first denied permission it recognises is a storage one, for example a
            // request with code 1 whose read permission was refused.
            String msg = "您的相机权限未开启哦～去“权限管理-相机”开启吧～";
            for(int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        msg = "您的相机权限未开启哦～去“权限管理-相机”开启吧～";
                        break;
                    }
                    else if(permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                        || permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        msg = "您的存储权限未开启哦～去“权限管理-存储”开启吧～";
                        break;
                    }
                }
            }

            Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
            // A denial closes the scanner with the cancelled result, even on the storage path
            // where the camera is already running.
            finishWithCancel();
        }
    }

    // 判断是否所有权限都允许
    public final boolean allPermissionsGranted(int[] grantResults) {
        // The method returns false at the first denied entry; an empty array never enters the loop
        // and counts as all granted.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 重写父类Activity方法，手机自带的启动事件监听处理，进行RemoteView的生命周期管理代码实现
     */
    @Override
    public void onStart() {
        super.onStart();
        // While the permission request is pending, remoteView is still null, so this and the other
        // lifecycle forwarders do nothing until initViews has built it.
        if (remoteView != null) {
            remoteView.onStart();
        }
    }

    /**
     * 重写父类Activity方法，手机自带的恢复方法事件监听处理，进行RemoteView的生命周期管理代码实现
     */
    @Override
    public void onResume() {
        super.onResume();
        if (remoteView != null) {
            // The scan line is animated only while a camera view exists, and it is started again
            // on each resume.
            remoteView.onResume();
            // 开始扫描动画
            startScanAnimation();
        }
    }

    /**
     * 重写父类Activity方法，手机自带的暂停事件监听处理，进行RemoteView的生命周期管理代码实现
     */
    @Override
    public void onPause() {
        super.onPause();
        if (remoteView != null) {
            // Ends the animator together with the camera so that the next onResume starts a new
            // one.
            remoteView.onPause();
            // 停止扫描动画
            stopScanAnimation();
        }
    }

    /**
     * 重写父类Activity方法，手机自带的停止事件监听处理，进行RemoteView的生命周期管理代码实现
     */
    @Override
    public void onStop() {
        super.onStop();
        if (remoteView != null) {
            remoteView.onStop();
        }
    }

    /**
     * 重写父类Activity方法，手机自带的销毁事件监听处理，进行RemoteView的生命周期管理代码实现
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (remoteView != null) {
            remoteView.onDestroy();
        }
    }


    /**
     * 初始化RemoteView和界面控件
     */
    public final void initViews(Bundle savedInstanceState) {
        // 设置RemoteView的扫描参数
        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(scanBounds).setFormat(HmsScan.ALL_SCAN_TYPE).build();

        // 设置是否显示手电筒按钮
        remoteView.setOnLightVisibleCallback(visible -> setFlashButtonVisible(visible));
        // 设置扫描回调
        remoteView.setOnResultCallback(results -> handleScanResults(results));

        // Bind the remoteView to the specified activity lifecycle.
        remoteView.onCreate(savedInstanceState);
        // Add the Remote View to the corresponding UI resource.
        FrameLayout frameLayout = findViewById(R.id.h_rim);

        // The RemoteView fills the whole h_rim frame, while decoding is limited to scanBounds
        // through the builder.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Add the customized viewfinder view to the layout.
        frameLayout.addView(remoteView, layoutParams);

        ImageView backView = (ImageView) findViewById(R.id.h_back_img);
        // The on-screen back arrow behaves like the hardware back key and returns the cancelled
        // result.
        backView.setOnClickListener(v -> onBackClick(v));
        // 点击图片选择按钮
        photoPickView = (TextView) findViewById(R.id.h_photo_pick_iv);
        // The Activity is passed in so that the else branch can open the gallery on it directly.
        photoPickView.setOnClickListener(v -> onPhotoPickClick(this, v));

        // 点击开启闪关灯按钮
        flashView = (ImageView) findViewById(R.id.h_flush_btn);
        // Toggles the torch; the button only becomes visible once the RemoteView reports that a
        // light is available.
        flashView.setOnClickListener(v-> onFlashClick(v));

        // 设置扫码提示文本
        scanTipView = (TextView) findViewById(R.id.h_scan_tip_tv);
        subScanTipView = (TextView) findViewById(R.id.h_sub_scan_tip_tv);

        selectCarNoButton = (Button)findViewById(R.id.h_bt_select_carNo);
        selectCarNo2Button = (Button)findViewById(R.id.h_bt_select_carNo2);

        // The two extra buttons report index 1 or 2 through finishWithButtonSelection, which
        // closes the scanner without a scanned code.
        selectCarNoButton.setOnClickListener(v-> onSelectFirstButtonClick(v));
        selectCarNo2Button.setOnClickListener(v-> onSelectSecondButtonClick(v));

        // These three views, with the tip views above, receive their texts from initDataParams
        // under scan type 21.
        buttonTipView = (TextView)findViewById(R.id.h_iv_button_tip);
        titleView = (TextView)findViewById(R.id.h_iv_title);
        subTitleView = (TextView)findViewById(R.id.h_iv_sub_title);
    }

    /**
     * 扫码结果回调
     */
    private void handleScanResults(HmsScan[] results) {
        // Only the first result is used; a missing or blank value is ignored, so the camera keeps
        // scanning.
        if (results != null && results.length > 0 && results[0] != null && !TextUtils.isEmpty(results[0].getOriginalValue())) {
            // 执行结束Activity，关闭摄像头等资源
            finishWithScanResult(results[0]);
        }
    }

    /**
     * 手电筒按钮显示
     */
    private void setFlashButtonVisible(boolean isVisible) {
        // The button is only ever shown here and never hidden again, so it stays visible after the
        // light report turns false.
        if (isVisible) {
            // 设置手电筒按钮实体资源
            flashView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击"相册"图片回调事件
     */
    @SensorsDataInstrumented
    private void onPhotoPickClick(HuaweiScanActivity activity, View v) {
        // 打开相册
        if (new CheckPermission(this).isAnyPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // When storage access is missing, the dialog asks first; "去允许" requests both
            // permissions with code 1, and a grant opens the gallery from
            // onRequestPermissionsResult, while "取消" leaves the user on the scanner.
            DialogUtil.showCustomDialog(HuaweiScanActivity.this, "需要访问您的手机存储空间，以便您正常使用扫描识别二维码或条形码服务", "去允许", "取消", new DialogUtil.AlertDialogBtnClickListener() {
                @Override
                public void clickPositive() {
                    CheckPermission.requestPermissions(HuaweiScanActivity.this, 1, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                @Override
                public void clickNegative() {
                }
            }, screenWidth);
        }
        else {
            activity.openGallery();
        }
        // Click tracking runs after the handling, as it does in the other click handlers.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 打开系统相册选择图片
     */
    public final void openGallery() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The chosen image comes back through onActivityResult under REQUEST_CODE_PHOTO.
        startActivityForResult(pickIntent, REQUEST_CODE_PHOTO);
    }

    /**
     * 扫描动画效果，扫描区域上下滑动
     */
    public void startScanAnimation() {
        // 扫描线的移动范围
        final int scanRange = scanBounds.bottom - scanBounds.top - 5;
        // The null check keeps repeated onResume calls from stacking several animators on the same
        // view.
        if (scanAnimator == null) {
            // With the 960 px box from the onCreate example, the line moves from 0 to 960 - 5 =
            // 955 px down from its laid-out position.
            scanAnimator = ObjectAnimator.ofFloat(scanLineView,"translationY",0,scanRange);
            // Each sweep takes 1.5 seconds, and with RESTART the line jumps back to the top
            // instead of moving back up.
            scanAnimator.setDuration(1500);
            scanAnimator.setRepeatCount(ObjectAnimator.INFINITE); // 无限循环
            scanAnimator.setRepeatMode(ObjectAnimator.RESTART);   // 重新开始动画
            scanAnimator.setStartDelay(500);                      // 开始前延迟500毫秒
            scanAnimator.start();
        }
    }

    /**
     * 停止扫描动画效果
     */
    public void stopScanAnimation() {
        if (scanAnimator != null) {
            // end() jumps to the final value and stops repeating, and clearing the field lets the
            // next startScanAnimation build a new animator.
            scanAnimator.end();
            scanAnimator = null;
        }
        scanLineView.clearAnimation();
    }

    /**
     * 闪光灯按钮点击事件
     */
    @SensorsDataInstrumented
    private void onFlashClick(View v) {
        // The icon is chosen from the light status read before switchLight toggles it, so it
        // shows the new state. Index 0 of flashIcons is the off drawable and index 1 is the on
        // drawable.
        if(remoteView.getLightStatus()) {
            //关闭闪光灯
            remoteView.switchLight();
            flashView.setImageResource(flashIcons[0]);
        }else {
            //打开闪光灯
            remoteView.switchLight();
            flashView.setImageResource((flashIcons[1]));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * 车牌号条形码扫描回调事件
     */
    @SensorsDataInstrumented
    private void onSelectFirstButtonClick(View v) {
        // 执行结束Activity，关闭摄像头等资源
        finishWithButtonSelection(1);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 车牌号2条形码扫描回调事件
     */
    @SensorsDataInstrumented
    private void onSelectSecondButtonClick(View v) {
        // 执行结束Activity，关闭摄像头等资源
        finishWithButtonSelection(2);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 点击返回按钮处理方法
     */
    @SensorsDataInstrumented
    private void onBackClick(View v) {
        // 执行结束Activity，关闭摄像头等资源
        finishWithCancel();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 取消扫描，返回取消结果并结束Activity
     */
    public final void finishWithCancel() {
        // Cancel result: typeId 21, empty text and format, and cancelled 1. It is sent with
        // RESULT_OK, so the caller has to read the cancelled flag to tell it apart from a scan.
        JSONObject returnObject = new JSONObject();
        try {
            returnObject.put("typeId", 21);  // 扫条码
            returnObject.put("text", "");
            returnObject.put("format", "");
            returnObject.put("cancelled", 1);
            Intent intent = new Intent();
            intent.putExtra("result", returnObject.toString());
            setResult(RESULT_OK, intent);
        } catch (JSONException e) {
        }
        // finish runs even when building the JSON failed, in which case no result is set.
        finish();
    }

    /**
     * 点击按钮后，返回所选按钮并结束Activity
     */
    public final void finishWithButtonSelection(int buttonIndex) {
        Intent resIntent = new Intent();
        try {
            JSONObject returnObject = new JSONObject();
            // If any button labels were configured, the result is typeId 21 with the button index;
            // otherwise it is typeId 22 with no index.
            if(buttonLabels.size() > 0) {
                returnObject.put("typeId", 21);  // 扫条码
                returnObject.put("selectButton", buttonIndex);
            } else {
                returnObject.put("typeId", 22);  // 无按钮时退出
            }
            resIntent.putExtra("result", returnObject.toString());
        } catch (JSONException e) {
        }
        // setResult runs even if the JSON step threw; the Intent then carries no "result" extra.
        setResult(RESULT_OK, resIntent);
        finish();
    }

    /**
     * Activity扫描到结果后，返回扫描结果并结束Activity
     *
     * @param hmsScan 条码识别的结果
     */
    public final void finishWithScanResult(HmsScan hmsScan) {
        // A null scan does nothing, and the Activity stays open.
        if (hmsScan != null) {
            JSONObject returnObject = new JSONObject();
            try {
                returnObject.put("typeId", 21);  // 扫条码
                returnObject.put("text", hmsScan.getOriginalValue());   // 通过原始编码集，获取条码内容
                // An unknown scan type maps to an empty format string here.
                returnObject.put("format", scanTypeToFormat(hmsScan.getScanType()));  // 通过条码类型值，转换为支持的条码类型字符串
                returnObject.put("cancelled", 0);
                Intent resIntent = new Intent();
                resIntent.putExtra("result", returnObject.toString());
                setResult(RESULT_OK, resIntent);
                // Reached only when every put succeeded, so a JSONException leaves the scanner
                // open without a result.
                finish();
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 转换条码类型值，为支持条码类型字符串
     */
    public final String scanTypeToFormat(int scanType) {
        // Compares the kit's type constants in turn and returns the first match; for example the
        // ITF14 type yields "ITF", and any type not listed yields "".
        String type = "";
        if (scanType == HmsScanBase.QRCODE_SCAN_TYPE) {       // 二维码
            type = "QR_CODE";
        } else if (scanType == HmsScanBase.AZTEC_SCAN_TYPE) { // AZTEC码
            type = "AZTEC";
        } else if (scanType == HmsScanBase.DATAMATRIX_SCAN_TYPE) { // DATAMATRIX码
            type = "DATA_MATRIX";
        } else if (scanType == HmsScanBase.PDF417_SCAN_TYPE) { // PDF417码
            type = "PDF_417";
        } else if (scanType == HmsScanBase.CODE93_SCAN_TYPE) { // CODE93码
            type = "CODE_93";
        } else if (scanType == HmsScanBase.CODE39_SCAN_TYPE) { // CODE39码
            type = "CODE_39";
        } else if (scanType == HmsScanBase.CODE128_SCAN_TYPE) { // CODE128码
            type = "CODE_128";
        } else if (scanType == HmsScanBase.EAN13_SCAN_TYPE) { // EAN13码
            type = "EAN_13";
        } else if (scanType == HmsScanBase.EAN8_SCAN_TYPE) { // EAN8码
            type = "EAN_8";
        } else if (scanType == HmsScanBase.ITF14_SCAN_TYPE) { // ITF14码
            type = "ITF";
        } else if (scanType == HmsScanBase.UPCCODE_A_SCAN_TYPE) { // UPCA码
            type = "UPC_A";
        } else if (scanType == HmsScanBase.UPCCODE_E_SCAN_TYPE) { // UPCE码
            type = "UPC_E";
        } else if (scanType == HmsScanBase.CODABAR_SCAN_TYPE) { // CODABAR码
            type = "CODABAR";
        }
        return type;
    }

    /**
     * Parses the "args" JSON extra. Each scanTips entry becomes a ScanTypeInfo keyed by its
     * scanType, and each showScanButtons entry becomes a label pair; a later entry with the same
     * scanType replaces an earlier one. A JSONException is logged, and entries parsed before it
     * are kept. Only the entries for scan type 21 then drive the UI: a non-empty text replaces the
     * layout text, subHeader is rendered as HTML, and showPhoto (default true) shows or hides the
     * gallery icon.
     */
    public final void initDataParams() {
        String argsString = this.getIntent().getStringExtra("args");

        try {
            JSONObject config = new JSONObject(argsString);

            JSONArray scanTips = config.optJSONArray("scanTips");
            if(scanTips != null) {
                for(int i = 0; i < scanTips.length(); ++i) {
                    JSONObject scanTip = scanTips.getJSONObject(i);
                    int id = scanTip.optInt("scanType");
                    String header = scanTip.optString("header");
                    String subHeader = scanTip.optString("subHeader");
                    String scanTipContent = scanTip.optString("scanTip");
                    String subScanTipContent = scanTip.optString("subScanTip");
                    String buttonTip = scanTip.optString("buttonTip");
                    boolean showPhoto = scanTip.optBoolean("showPhoto", true); // 默认显示"相册"图标

                    ScanTypeInfo info = new ScanTypeInfo(id);
                    info.header = header;
                    info.subHeader = subHeader;
                    info.scanTip = scanTipContent;
                    info.subScanTip = subScanTipContent;
                    info.buttonTip = buttonTip;
                    info.showPhoto = showPhoto;
                    scanTypeInfos.put(id, info);
                }
            }

            //按钮文本
            JSONArray buttonLabelInfos = config.optJSONArray("showScanButtons");
            if(buttonLabelInfos != null) {
                for(int i = 0; i < buttonLabelInfos.length(); ++i) {
                    JSONObject buttonLabelInfo = buttonLabelInfos.getJSONObject(i);
                    String first = buttonLabelInfo.optString("buttonContent");
                    String second = buttonLabelInfo.optString("buttonContent2");
                    String[] labels = new String[]{first, second};
                    buttonLabels.put(buttonLabelInfo.optInt("scanType"), labels);
                }
            }

        } catch (JSONException e) {
            Log.e("initDataParams", "initDataParams: " + argsString, e);
        }

        // 初始化扫描框信息
        if(scanTypeInfos != null &&  scanTypeInfos.size() > 0) {
            // Missing fields come back from optString as empty strings, and the isEmpty checks
            // below then leave the layout texts as they are.
            ScanTypeInfo info = scanTypeInfos.get(21);
            if(info != null) {

                if (info.header != null && !info.header.isEmpty()) {
                    titleView.setText(info.header);
                }
                if (info.subHeader != null && !info.subHeader.isEmpty()) {
                    subTitleView.setText(Html.fromHtml(info.subHeader));
                }

                if (info.scanTip != null && !info.scanTip.isEmpty()) {
                    scanTipView.setText(info.scanTip);
                }

                if (info.subScanTip != null && !info.subScanTip.isEmpty()) {
                    subScanTipView.setText(info.subScanTip);
                }

                if (info.buttonTip != null && !info.buttonTip.isEmpty()) {
                    buttonTipView.setText(info.buttonTip);
                }

                if (info.showPhoto) {
                    photoPickView.setVisibility(View.VISIBLE);
                } else {
                    photoPickView.setVisibility(View.GONE);
                }

            }
        }

        // 初始化按钮提示和按钮文本
        if(buttonLabels != null &&  buttonLabels.size() > 0) {
            // When type 21 has labels, the first button is shown only for a non-empty label and
            // the second is shown or hidden by its own label; when labels exist only for other
            // types, both buttons are hidden, and with no labels at all the layout defaults stay.
            if (buttonLabels.containsKey(21)) {
                String[] labels = buttonLabels.get(21);

                if(!labels[0].equals("")) {
                    selectCarNoButton.setVisibility(ImageView.VISIBLE);
                    selectCarNoButton.setText(labels[0]);
                }

                if(!labels[1].equals("")) {
                    selectCarNo2Button.setVisibility(ImageView.VISIBLE);
                    selectCarNo2Button.setText(labels[1]);
                } else {
                    selectCarNo2Button.setVisibility(ImageView.GONE);
                }

            } else {
                selectCarNoButton.setVisibility(ImageView.GONE);
                selectCarNo2Button.setVisibility(ImageView.GONE);
            }
        }
    }

    /**
     * Handles only the gallery pick: a result other than RESULT_OK, such as the user backing out,
     * is ignored. The image is decoded in photo mode; the first non-blank code ends the scan,
     * otherwise a toast appears and scanning continues. An IOException is printed, and the scanner
     * stays open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Bitmap bitmap;
        HmsScan[] hmsScans;

        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_PHOTO) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), intent.getData());
                HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create();
                // 识别所选图片中的条码
                hmsScans = ScanUtil.decodeWithBitmap(this, bitmap, options);
                // 如果识别到二维码或条形码等，则返回识别结果
                if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
                    finishWithScanResult(hmsScans[0]);
                }
                else {
                    // 未识别到信息
                    Toast.makeText(this, "识别失败，请重新识别", Toast.LENGTH_LONG).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new Intent delivered to this running Activity is only passed on to the push tracking
     * helper; it does not change the scan settings.
     */
    @Override
    @SensorsDataInstrumented
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }

}
