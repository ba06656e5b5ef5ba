/*
 * Recognizes a vehicle identification number from a picked photo and returns it to the caller as
 * JSON. onCreate initializes the VIN engine and opens either the new gallery picker or the legacy
 * CameraActivity chooser, whose result comes back through onActivityResult. Both paths store a
 * compressed copy in imagePath and hand it to recognizeVin. Recognition runs on a background
 * thread, sets either the result or an error intent, and finishes the activity; onDestroy deletes
 * the temporary image and closes the progress dialog.
 */
package com.telnero.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.telnero.utils.Utils;
import com.telnero.utils.Constants;
import com.kernal.smartvision.utils.ViewUtil;
import com.telnero.vin.VINAPI;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PicVinRecogActivity extends PicRecogBaseActivity {
    // 识别VIN码
    public VINAPI vinApi;
    public int selectedType = -1;
    public int[] cropRegion = new int[2];
    public String imagePath;
    public ProgressDialog progressDialog;
    public final String title = "图片识别";
    public boolean useNewAlbum = false;
    public boolean needOriginalImage = false;

    /**
     * 识别车架号
     *
     * @param imagePath 图片路径
     */
    public final void recognizeVin(final String imagePath) {
        // Runs off the main thread, and every path ends in finish(), with RESULT_OK only when
        // recognition succeeded, the file still exists and the JSON was built. Decoding uses the
        // parameter while cameraImage and the cleanup use the imagePath field; the callers pass
        // that field in, so both refer to the same file.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Bitmap bm = BitmapFactory.decodeFile(imagePath);
                // A return of 0 is the only case taken as success; any other value skips straight
                // to the error intent below.
                if (vinApi.VinRecognizeBitmapImage(bm) == 0) {
                    String result = vinApi.VinGetResult();

                    File file = new File(imagePath);
                    if (file.exists()) {
                        // 800 * 40 = 32000 ints, exactly the 400 x 80 pixels of the bitmap built
                        // from it, so the buffer and the bitmap size must change together.
                        int arr[] = new int[800 * 40];
                        vinApi.VinGetRecogImgData(arr);
                        Bitmap recognizedBitmap = Bitmap.createBitmap(arr, 400,
                                80, Bitmap.Config.ARGB_8888);

                        Intent intent = new Intent();
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("vin", result);
                            jsonObj.put("typeId", Constants.SCAN_TYPE_VIN);
                            // The optional cameraImage is base64 of the compressed copy, not of
                            // the file the user picked.
                            if (needOriginalImage) {
                                String cameraImage = Utils.getCompressedImageBase64(
                                        PicVinRecogActivity.this.imagePath, 750, 150, 70);
                                jsonObj.put("cameraImage", cameraImage);
                            }
                            String bitmapStr = Utils.compressImageAndToBase64(recognizedBitmap);
                            jsonObj.put("image", bitmapStr);
                            intent.putExtra("result", jsonObj.toString());
                            setResult(RESULT_OK, intent);
                            PicVinRecogActivity.this.finish();
                            PicVinRecogActivity.this.overridePendingTransition(0, 0);
                            // Returning here skips the shared error path; the finally block still
                            // deletes the temporary image first.
                            return;
                        } catch (JSONException e) {
                            // 结果组装失败时按识别失败处理
                        } finally {
                            Utils.deleteFile(PicVinRecogActivity.this.imagePath);
                        }
                    }
                }

                // Reached when the engine reports failure, the file is gone, or the JSON could not
                // be built.
                Utils.setErrorIntent(PicVinRecogActivity.this, Constants.RECOG_PIC_ERROR_CODE, "识别失败，请重新识别");
                PicVinRecogActivity.this.finish();
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful legacy pick is recognized; any other request, or a cancel, passes the
        // code and data straight back to the caller.
        if (requestCode == Constants.SELECT_RESULT_CODE && resultCode == RESULT_OK) {

            progressDialog = ViewUtil.CreateProgressDialog(this);

            String[] strings = CameraActivity.afterPhotoChooser(
                    requestCode, resultCode, data, this);
            imagePath = strings[0];
            recognizeVin(imagePath);
        } else {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        vinApi = VINAPI.getVinInstance();
        vinApi.getInitCode();

        Intent intent = getIntent();
        useNewAlbum = intent.getBooleanExtra("newAlbum", false);
        needOriginalImage = intent.getBooleanExtra("needOriginalImage", false);

        if (useNewAlbum) {
            openPhotoChooser(this, new PicRecogBaseActivity.ImageSelectCallback() {
                @Override
                public void onImageSelected(String imagePath) {
                    // null means the picker was cancelled, which is returned as RESULT_CANCELED.
                    if (imagePath != null) {
                        progressDialog = ViewUtil.CreateProgressDialog(PicVinRecogActivity.this);
                        String[] strings = afterPhotoChooser(imagePath);
                        PicVinRecogActivity.this.imagePath = strings[0];
                        // Covers both failures of afterPhotoChooser: null for an unsupported or
                        // blank path, and "" for an image that could not be decoded.
                        if (PicVinRecogActivity.this.imagePath == null
                                || PicVinRecogActivity.this.imagePath.isEmpty()) {
                            Utils.setErrorIntent(PicVinRecogActivity.this, Constants.RECOG_PIC_ERROR_CODE, "图片获取错误");
                            PicVinRecogActivity.this.finish();
                            PicVinRecogActivity.this.overridePendingTransition(0, 0);
                            return;
                        }
                        recognizeVin(PicVinRecogActivity.this.imagePath);
                    } else {
                        setResult(RESULT_CANCELED, null);
                        PicVinRecogActivity.this.finish();
                        PicVinRecogActivity.this.overridePendingTransition(0, 0);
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
        // Removes the temporary copy here too, which covers the user leaving before recognition
        // finished.
        Utils.deleteFile(imagePath);
        ViewUtil.dismissDialog(progressDialog);
    }

}
