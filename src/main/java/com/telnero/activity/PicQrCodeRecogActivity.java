/*
 * Lets the user pick a picture and reads a scannable code from it with the scan helper, returning
 * the scanned text and its format, or an error, to the caller. onCreate opens either the base
 * class picker, whose callback scans the file by path, or CameraActivity's chooser, whose result
 * arrives in onActivityResult and is scanned from the returned intent. Both scan callbacks delete
 * the picked image before reporting. onDestroy deletes it again and dismisses the progress dialog.
 */
package com.telnero.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.kernal.smartvision.scan.HuaweiScanUtil;
import com.telnero.utils.Utils;
import com.telnero.utils.Constants;
import com.kernal.smartvision.utils.ViewUtil;

public class PicQrCodeRecogActivity extends PicRecogBaseActivity {

    public String imagePath;
    public ProgressDialog progressDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.SELECT_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            // Unlike the plate activity, this creates the dialog without a cancel listener.
            progressDialog = ViewUtil.CreateProgressDialog(PicQrCodeRecogActivity.this);
            String[] imgPathArr = CameraActivity.afterPhotoChooser(requestCode, resultCode, data, this);
            imagePath = imgPathArr[0];
            // The scan reads the chooser's result intent; imagePath is kept only so the callbacks
            // and onDestroy can delete that file.
            HuaweiScanUtil.scanFromIntent(this, data, new HuaweiScanUtil.ScanResultCallback() {

                @Override
                public void onScanSuccess(String scannedText, String codeFormat) {
                    Utils.deleteFile(imagePath);
                    // Whether the activity finishes is left to setSuccessResult; the failure path
                    // below calls finish explicitly.
                    HuaweiScanUtil.setSuccessResult(PicQrCodeRecogActivity.this, scannedText, codeFormat);
                }

                @Override
                public void onScanFailure(String message) {
                    Utils.deleteFile(imagePath);
                    HuaweiScanUtil.showScanError(PicQrCodeRecogActivity.this, message);
                    // After showScanError, the message also goes back to the caller under
                    // RECOG_PIC_ERROR_CODE before the activity finishes.
                    Utils.setErrorIntent(PicQrCodeRecogActivity.this, Constants.RECOG_PIC_ERROR_CODE, message);
                    finish();
                }

            });
        } else {
            // A cancelled or unrelated result is passed through exactly as it came.
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This has to precede super.onCreate, because requestWindowFeature only works before any
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        if (getIntent().getBooleanExtra("newAlbum", false)) {
            openPhotoChooser(this, new ImageSelectCallback() {
                @Override
                public void onImageSelected(String imagePath) {
                    if (imagePath != null) {
                        progressDialog = ViewUtil.CreateProgressDialog(PicQrCodeRecogActivity.this);
                        String[] imgPathArr = afterPhotoChooser(imagePath);
                        PicQrCodeRecogActivity.this.imagePath = imgPathArr[0];
                        // This path is checked for null or empty before the scan; a failed
                        // conversion ends with an error result instead of a scan.
                        if (PicQrCodeRecogActivity.this.imagePath == null
                                || PicQrCodeRecogActivity.this.imagePath.isEmpty()) {
                            Utils.setErrorIntent(PicQrCodeRecogActivity.this, Constants.RECOG_PIC_ERROR_CODE, "图片获取错误");
                            finish();
                            return;
                        }
                        HuaweiScanUtil.scanFromPath(PicQrCodeRecogActivity.this, PicQrCodeRecogActivity.this.imagePath, new HuaweiScanUtil.ScanResultCallback() {

                            @Override
                            public void onScanSuccess(String scannedText, String codeFormat) {
                                Utils.deleteFile(PicQrCodeRecogActivity.this.imagePath);
                                HuaweiScanUtil.setSuccessResult(PicQrCodeRecogActivity.this, scannedText, codeFormat);
                            }

                            @Override
                            public void onScanFailure(String message) {
                                Utils.deleteFile(PicQrCodeRecogActivity.this.imagePath);
                                HuaweiScanUtil.showScanError(PicQrCodeRecogActivity.this, message);
                                Utils.setErrorIntent(PicQrCodeRecogActivity.this, Constants.RECOG_PIC_ERROR_CODE, message);
                                finish();
                            }

                        });
                    } else {
                        // A null path means nothing was picked, so RESULT_CANCELED goes back with
                        // no data.
                        setResult(Activity.RESULT_CANCELED, null);
                        finish();
                    }
                }
            });
        } else {
            CameraActivity.openPhotoChooser(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers the case where the activity closes before any scan callback has run.
        Utils.deleteFile(imagePath); // 删除图片

        ViewUtil.dismissDialog(progressDialog);
    }

}
