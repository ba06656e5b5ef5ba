/*
 * Shows a full-screen camera preview with a frame for either a plate (scanType "19") or a driver
 * card (any other value), and gets a photo from the camera or the gallery. It uploads the photo
 * with HttpClientUtil.doPost and returns the server's JSON to the caller as the activity result.
 * imagePath is set by the "fileSaved" receiver or by onActivityResult, read by onPhotoTakeSuccess,
 * and deleted by the upload callbacks. scanTypeId starts from the "args" extra and the buttons can
 * change it; its value at upload time is what gets sent. Each failure that keeps the screen open
 * calls cameraHasOpened so the user can shoot again.
 */
package com.priritor.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.priritor.mobile.R;
import com.priritor.mobile.utils.DialogUtil;
import com.priritor.mobile.utils.DisplayUtil;
import com.priritor.mobile.utils.FileUtil;
import com.priritor.mobile.utils.HttpClientUtil;
import com.priritor.mobile.utils.ImageUtil;
import com.priritor.mobile.utils.LogUtils;
import com.priritor.mobile.widgets.CameraBorderCarNoView;
import com.priritor.mobile.widgets.CameraBorderView;
import com.priritor.mobile.widgets.CameraInterface;
import com.priritor.mobile.widgets.CameraSurfaceView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.x;

import java.io.File;
import java.net.SocketTimeoutException;

/**
 * 拍照或从相册选取图片，上传识别车牌号（scanType 19）或行驶证（scanType 6）
 */
public class CameraActivity extends Activity implements CameraInterface.CamOpenOverCallback {
    /**
     * Request code for the gallery pick, matched again in onActivityResult.
     */
    private static final int IMAGE = 1;
    private static final String TAG = "CameraActivity";
    private Dialog loadingDialog;
    CameraSurfaceView surfaceView = null;
    ImageButton shutterBtn;
    CameraBorderCarNoView borderViewCarNo = null;
    CameraBorderView borderViewDrCard = null;
    /**
     * Stays -1 until initViewParams stores the screen rate, which doStartPreview then receives.
     */
    float previewRate = -1f;
    /**
     * Starts true and is cleared only when an upload callback finishes with its own result, so
     * onStop does not replace that result.
     */
    private boolean canceled = true;
    private String imagePath = "";
    /**
     * These five are filled from the "args" JSON and sent with every upload.
     */
    private String scanTypeId = "";
    private String idOwnOrg = "";
    private String from = "";
    private String exArgs = "";
    private String sessionId = "";

    /**
     * Upload callback; it runs once HttpClientUtil.doPost has actually sent the image.
     */
    private Callback.CommonCallback httpPostCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            DialogUtil.closeDialog(loadingDialog);
            try {
                LogUtils.i(TAG, "onSuccess: " + result + ",scantype:" + scanTypeId);
                // The local file is removed before parsing, so any retry needs a new photo or
                // pick.
                FileUtil.deleteFile(imagePath);
                JSONObject object = new JSONObject(result);
                // On "ok" the raw response string is returned under "result" with RESULT_OK, and
                // canceled is cleared so onStop leaves that result alone.
                if (object.getString("status").equals("ok")) {
                    Intent intent = new Intent("fileSaved");
                    intent.putExtra("result", result);
                    setResult(RESULT_OK, intent);
                    // Carries the scanTypeId in force when the response came, so the caller knows
                    // which recognition ran.
                    intent.putExtra("scanType", scanTypeId);
                    canceled = false;
                    finish();
                } else {
                    // A rejection by the server shows its "msg" and restarts the preview; the
                    // activity stays open.
                    Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_LONG).show();
                    cameraHasOpened();
                }
            } catch (JSONException e) {
                // Reached when the body is not JSON or lacks "status" or "msg".
                Toast.makeText(getApplicationContext(), "识别失败，服务器返回的数据无法解析。", Toast.LENGTH_LONG).show();
                cameraHasOpened();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            DialogUtil.closeDialog(loadingDialog);
            FileUtil.deleteFile(imagePath);
            // A timeout keeps the screen open. An HttpException closes it with the HTTP status
            // itself as the result code: a 401 gives resultCode 401 and the no-permission text,
            // and an empty message falls back to the generic network text.
            if (ex instanceof SocketTimeoutException) {
                Toast.makeText(getApplicationContext(), "网络超时请重试。", Toast.LENGTH_LONG).show();
            } else if (ex instanceof HttpException) {
                HttpException httpException = (HttpException) ex;
                Intent intent = new Intent("fileSaved");
                String error = httpException.getCode() == 401 ? "无权限访问该页面" : httpException.getMessage();
                intent.putExtra("result", StringUtils.isEmpty(error) ? "网络错误，请稍后再试" : error);
                setResult(httpException.getCode(), intent);
                canceled = false;
                finish();
            }

            // Runs on every error path, including after finish() for HTTP errors.
            cameraHasOpened();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initUI must run before initViewParams and the listener wiring, because both use the
        // views it looks up. The receiver registered here stays until onDestroy unregisters it.
        setContentView(R.layout.activity_img_plugin);
        initUI();
        initViewParams();
        initDataParams();
        registerBroadcastReceiver();
        BtnListeners listeners = new BtnListeners();
        shutterBtn.setOnClickListener(listeners);
        findViewById(R.id.layout_car_no).setOnClickListener(listeners);
        findViewById(R.id.layout_driver_card).setOnClickListener(listeners);
        findViewById(R.id.btn_photo_choose).setOnClickListener(listeners);
        findViewById(R.id.btn_car_no).setOnClickListener(listeners);
        findViewById(R.id.btn_driver_card).setOnClickListener(listeners);
        findViewById(R.id.text_car_no).setOnClickListener(listeners);
        findViewById(R.id.text_driver_card).setOnClickListener(listeners);
        findViewById(R.id.text_photo_choose).setOnClickListener(listeners);
    }

    private void initDataParams() {
        // If a key is missing, getString throws and that key and all keys read after it keep their
        // empty default.
        String args = getIntent().getStringExtra("args");

        try {
            JSONObject jsonObject = new JSONObject(args);
            scanTypeId = jsonObject.getString("scanType");
            idOwnOrg = jsonObject.getString("idOwnOrg");
            from = jsonObject.getString("from");
            exArgs = jsonObject.getString("exArgs");
            sessionId = jsonObject.getString("sessionId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With an empty scanTypeId, initCameraLine shows the driver-card frame, since only "19"
        // selects the plate frame.
        LogUtils.i(TAG, "openCamera: scanType=" + scanTypeId);
    }

    private void openCamera() {
        // The camera opens on a background thread after 500 ms, so onResume returns at once. The
        // activity is passed as the CamOpenOverCallback, whose cameraHasOpened starts the preview.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    CameraInterface.getInstance().doOpenCamera(CameraActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void initUI() {
        surfaceView = findViewById(R.id.camera_surfaceview);
        shutterBtn = findViewById(R.id.btn_shutter);
        borderViewCarNo = findViewById(R.id.camera_car_no_borderView);
        borderViewDrCard = findViewById(R.id.camera_dr_card_borderView);
    }

    private void initCameraLine(String scanType) {
        // Only "19" highlights the plate button and text and shows the plate border. Every other
        // value, "" included, highlights the driver-card side.
        if (scanType.equals("19")) {
            findViewById(R.id.btn_car_no).setBackgroundResource(R.drawable.car_no_selected);
            findViewById(R.id.btn_driver_card).setBackgroundResource(R.drawable.driver_card);
            ((TextView) findViewById(R.id.text_car_no)).setTextColor(Color.rgb(240, 135, 26));
            ((TextView) findViewById(R.id.text_driver_card)).setTextColor(Color.rgb(255, 255, 255));
            borderViewCarNo.setVisibility(View.VISIBLE);
            borderViewDrCard.setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_car_no).setBackgroundResource(R.drawable.car_no);
            findViewById(R.id.btn_driver_card).setBackgroundResource(R.drawable.driver_card_selected);
            ((TextView) findViewById(R.id.text_car_no)).setTextColor(Color.rgb(255, 255, 255));
            ((TextView) findViewById(R.id.text_driver_card)).setTextColor(Color.rgb(240, 135, 26));
            borderViewCarNo.setVisibility(View.GONE);
            borderViewDrCard.setVisibility(View.VISIBLE);
        }
    }

    private void initViewParams() {
        // Sizes the surface to the full screen from DisplayUtil and keeps the screen rate for
        // preview sizing.
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        Point point = DisplayUtil.getScreenMetrics(this);
        params.width = point.x;
        params.height = point.y;
        previewRate = DisplayUtil.getScreenRate(this);
        surfaceView.setLayoutParams(params);
    }

    @Override
    public void cameraHasOpened() {
        // Also called directly after failed uploads to restart the preview on the same surface.
        SurfaceHolder holder = surfaceView.getSurfaceHolder();
        CameraInterface.getInstance().doStartPreview(holder, previewRate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is reopened on every resume and released in onPause, so coming back from the
        // gallery picker restarts it.
        openCamera();
        initCameraLine(scanTypeId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CameraInterface.getInstance().doStopCamera();
    }

    @Override
    protected void onStop() {
        // Only applies when no upload callback has set a result and finished.
        if (canceled) {
            setResult(RESULT_CANCELED);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The content URI from the picker is resolved to a file path through the DATA column.
        // ImageUtil.getImage and FileUtil.saveBitmap then write the image to the app's folder, so
        // the upload and the later delete act on that saved file.
        if (requestCode == IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                ContentResolver resolver = getContentResolver();
                Cursor cursor = resolver.query(selectedImage, filePathColumn, null, null,
                        null);

                // A null cursor ends the pick quietly. Any exception on this path, such as a
                // missing column, shows the error toast instead.
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    imagePath = FileUtil.saveBitmap(ImageUtil.getImage(picturePath));
                    onPhotoTakeSuccess(IMAGE);
                }
            } catch (Exception e) {
                Toast.makeText(x.app(), "获取图片或发送图片中出现错误。", Toast.LENGTH_LONG).show();
                Log.e("打开系统相册", "onActivityResult: ", e);
            }
        }
    }

    /**
     * Shared click handler. The plate and card entries only change scanTypeId and the frame; they
     * do not take a photo.
     */
    private class BtnListeners implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_shutter:
                    try {
                        // This only triggers the capture. The upload starts when the saved file is
                        // announced by the "fileSaved" broadcast.
                        CameraInterface.getInstance().doTakePicture();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "拍照失败，请重试", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_car_no:
                case R.id.text_car_no:
                case R.id.layout_car_no:
                    scanTypeId = "19";
                    initCameraLine(scanTypeId);
                    break;
                case R.id.btn_driver_card:
                case R.id.text_driver_card:
                case R.id.layout_driver_card:
                    scanTypeId = "6";
                    initCameraLine(scanTypeId);
                    break;
                case R.id.btn_photo_choose:
                case R.id.text_photo_choose:
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, IMAGE);
                    break;
                default:
                    scanTypeId = "6";
                    break;
            }
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The path is stored before it is checked, so a rejected value stays in imagePath
            // until the next photo or pick.
            imagePath = intent.getExtras().getString("imagePath");
            // Only a file that FileUtil.saveBitmap wrote into the app's own folder is uploaded.
            if ("".equals(imagePath) || !FileUtil.appStoragePath.equals(new File(imagePath).getParent())) {
                Toast.makeText(getApplicationContext(), "图片保存失败。", Toast.LENGTH_LONG).show();
                cameraHasOpened();
                return;
            }

            if (intent.getAction().equals("fileSaved")) {
                onPhotoTakeSuccess(0);
            }
        }
    };

    public void registerBroadcastReceiver() {
        // On Android 13 and later the receiver is registered as not exported, so broadcasts from
        // other apps do not reach it. Older versions use the two-argument registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction("fileSaved");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, filter);
        }
    }

    private void onPhotoTakeSuccess(int requestCode) {
        // The loading dialog opens before the post. Any return value other than 1 leaves it open
        // until httpPostCallBack closes it.
        loadingDialog = DialogUtil.createLoadingDialog(this, "识别中...");
        String url = "https://m.carscan.example/mobile/scan/getWinToneScanResultByFile";
        int result = HttpClientUtil.doPost(url, sessionId, imagePath, scanTypeId, idOwnOrg, from, exArgs, httpPostCallBack);

        // 返回 1 表示图片压缩后仍然过大，未发送
        if (result == 1) {
            Toast.makeText(getApplicationContext(), "选择的图片经过压缩过仍超过1M，图片识别失败。", Toast.LENGTH_LONG).show();
            DialogUtil.closeDialog(loadingDialog);
            FileUtil.deleteFile(imagePath);
            cameraHasOpened();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
