/*
 * Lets the user pick a photo and decodes a code from it through the scan helper, then passes the
 * outcome back to the caller. onCreate opens the chooser. onActivityResult shows a progress dialog
 * and keeps the chosen path, which onDestroy deletes. It then hands the chooser's intent, not that
 * path, to scanFromIntent, whose callback reports failure or success.
 */
package com.kernal.smartvision.ocr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.kernal.smartvision.scan.HuaweiScanUtil;
import com.telnero.utils.Utils;
import com.kernal.smartvision.utils.Constants;
import com.kernal.smartvision.utils.ViewUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class PicQrCodeRecogActivity extends Activity {

    public String imagePath;

    public ProgressDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        CameraActivity.openPhotoChooser(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // 删除缓存的图片
        Utils.deleteFile(imagePath);

        ViewUtil.dismissDialog(progressDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled pick, is returned to the caller as received.
        if (requestCode == Constants.SELECT_RESULT_CODE && resultCode == RESULT_OK) {
            progressDialog = ViewUtil.CreateProgressDialog(this);
            imagePath = CameraActivity.afterPhotoChooser(requestCode, resultCode, data, this)[0];
            HuaweiScanUtil.scanFromIntent(this, data, new HuaweiScanUtil.ScanResultCallback() {
                @Override
                public void onScanFailure(String errorCode) {
                    // 显示失败结果
                    HuaweiScanUtil.showScanError(PicQrCodeRecogActivity.this, errorCode);
                    // Only the failure branch calls finish here. The success branch below does not
                    // call finish itself.
                    PicQrCodeRecogActivity.this.finish();
                }

                @Override
                public void onScanSuccess(String scannedText, String codeFormat) {
                    // 返回扫描结果
                    HuaweiScanUtil.setSuccessResult(PicQrCodeRecogActivity.this, scannedText, codeFormat);
                }
            });
        } else {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards the new intent to the push tracking helper.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
