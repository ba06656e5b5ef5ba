/*
 * Reads a vehicle license from a picked photo through the bound RecogService and returns the
 * result as JSON. The picked image is compressed into imagePath, and then the service is bound.
 * Its connection callback starts a thread that calls recognizeIdCard, which sends the recognition
 * parameters, builds the result intent and finishes the activity. Static RecogService settings are
 * set in onCreate and onStart and reset in onDestroy, which also unbinds, deletes the temporary
 * image and closes the dialog.
 */
package com.telnero.activity;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.telnero.ocr.Devcode;
import com.telnero.ocr.RecogOperaIdCard;
import com.telnero.utils.OcrRecogResult;
import com.telnero.utils.Utils;
import com.telnero.utils.Constants;
import com.kernal.smartvision.utils.ViewUtil;

import kernal.idcard.android.RecogParameterMessage;
import kernal.idcard.android.RecogService;
import kernal.idcard.android.ResultMessage;

import org.json.JSONObject;

public class VehicleLicenseMainActivity extends PicRecogBaseActivity {

    public RecogService.recogBinder recogBinder;

    // Android端License的内容
    public String devCode = Devcode.devcode;

    /**
     * Starts as "" and is replaced by the compressed copy's path; recognizeIdCard reads it, so it
     * must be set before the service is bound.
     */
    public String imagePath = "";

    public ProgressDialog progressDialog;

    // -1 未进入，0 初始化
    public int bindState = -1;

    // 识别行驶证
    public int mainId = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These static fields on RecogService are set before the picker opens and before any bind,
        // so they are in place when the service is used.
        RecogService.nMainID = mainId;
        RecogService.isRecogByPath = true;

        Intent intent = getIntent();
        boolean useNewAlbum = intent.getBooleanExtra("newAlbum", false);
        if (useNewAlbum) {
            openPhotoChooser(this, new PicRecogBaseActivity.ImageSelectCallback() {
                @Override
                public void onImageSelected(String imagePath) {
                    if (imagePath != null) {
                        progressDialog = ViewUtil.CreateProgressDialog(VehicleLicenseMainActivity.this);
                        String[] strings = VehicleLicenseMainActivity.this.afterPhotoChooser(imagePath);
                        VehicleLicenseMainActivity.this.imagePath = strings[0];
                        // Binds only when no binder is held; recognition is started by the
                        // connection callback, not by this code.
                        if (recogBinder == null) {
                            Intent intent = new Intent(getApplicationContext(),
                                    RecogService.class);
                            getApplicationContext().bindService(intent, recogConn,
                                    Service.BIND_AUTO_CREATE);
                            bindState = 0;
                        }
                    } else {
                        setResult(RESULT_CANCELED, null);
                        VehicleLicenseMainActivity.this.finish();
                        VehicleLicenseMainActivity.this.overridePendingTransition(0, 0);
                    }
                }
            });
        } else {
            CameraActivity.openPhotoChooser(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        RecogService.nTypeInitIDCard = 3;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the path-based mode set in onCreate.
        RecogService.isRecogByPath = false;
        // Unbinds once the service was bound (bindState 0), connected or not, also after a
        // disconnect has cleared the binder.
        if (recogConn != null && bindState == 0) {
            getApplicationContext().unbindService(recogConn);
        }
        Utils.deleteFile(imagePath);
        ViewUtil.dismissDialog(progressDialog);
    }

    public ServiceConnection recogConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName name,
                                       final IBinder service) {
            // Recognition blocks on the binder, so it runs on a new thread instead of the main
            // thread that delivers this callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    recognizeIdCard((RecogService.recogBinder) service);
                }
            }).start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the binder lets the next pick bind again; bindState stays 0, so onDestroy
            // still unbinds.
            recogBinder = null;
        }
    };

    /**
     * 识别行驶证
     *
     * @param binder 识别服务
     */
    public final synchronized void recognizeIdCard(RecogService.recogBinder binder) {
        // synchronized stops two connection threads from running recognition at once, and the
        // binder is stored so later picks skip rebinding. A null binder does nothing, leaving the
        // activity open with no result set.
        recogBinder = binder;
        bindState = 0;
        if (binder != null) {

            // set RecogParameterMessage
            RecogParameterMessage rpm = new RecogParameterMessage();
            rpm.nTypeLoadImageToMemory = 0;

            rpm.nMainID = mainId;
            rpm.nSubID = null;
            rpm.GetSubID = true;
            rpm.GetVersionInfo = true;
            rpm.logo = "";
            rpm.userdata = "";
            rpm.sn = "";
            rpm.authfile = "";

            // 是否有切边功能
            rpm.isCut = true;
            // 设置采集模式
            rpm.triggertype = 0;
            rpm.devcode = devCode;
            rpm.nProcessType = 7;
            rpm.nSetType = 1;
            // 设置识别照片路径
            rpm.lpFileName = imagePath;
            // 设置是否保存切边图片和切边图片路径
            rpm.isSaveCut = true;
            try {
                RecogOperaIdCard roi = new RecogOperaIdCard(VehicleLicenseMainActivity.this);
                ResultMessage msg = recogBinder.getRecogResult(rpm);
                // The cut image path is the path up to the first ".jpg" plus "Cut.jpg", so
                // "/d/p.jpg" becomes "/d/pCut.jpg". A path without ".jpg" makes indexOf return -1,
                // substring then throws, and the catch below reports a recognition failure.
                OcrRecogResult result = roi.getResult(msg, imagePath.substring(0, imagePath.indexOf(".jpg")) + "Cut.jpg");

                Intent intent = new Intent();
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("idCard", result.result);
                jsonObj.put("typeId", Constants.SCAN_TYPE_DRIVER_CARD);
                jsonObj.put("image", result.savedImageStr);
                intent.putExtra("result", jsonObj.toString());

                // Empty recognized text is treated as failure and reported with the converter's
                // own errorMsg; the intent built above is then not used.
                if (!result.result.equals("")) {
                    setResult(RESULT_OK, intent);
                } else {
                    Utils.setErrorIntent(VehicleLicenseMainActivity.this, Constants.RECOG_PIC_ERROR_CODE, result.errorMsg);
                }
                VehicleLicenseMainActivity.this.finish();
            } catch (Exception e) {
                Utils.setErrorIntent(VehicleLicenseMainActivity.this, Constants.RECOG_PIC_ERROR_CODE, "识别失败，请重新识别");
                e.printStackTrace();
                VehicleLicenseMainActivity.this.finish();
            } finally {
                // The temporary image is deleted after every attempt, and onDestroy deletes it
                // again.
                Utils.deleteFile(imagePath);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Works like the new-picker path: a successful legacy pick stores the compressed copy and
        // binds, and other codes go straight back to the caller.
        if (requestCode == Constants.SELECT_RESULT_CODE && resultCode == RESULT_OK) {

            progressDialog = ViewUtil.CreateProgressDialog(this);

            String[] strings = CameraActivity.afterPhotoChooser(
                    requestCode, resultCode, data, this);
            imagePath = strings[0];
            if (recogBinder == null) {
                Intent intent = new Intent(getApplicationContext(),
                        RecogService.class);
                getApplicationContext().bindService(intent, recogConn,
                        Service.BIND_AUTO_CREATE);
                bindState = 0;
            }
        } else {
            setResult(resultCode, data);
            finish();
        }
    }

}
