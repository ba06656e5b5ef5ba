/*
 * Reads text from a picked photo with the template SV_ID_VIN_MOBILE of the OCR service. It returns
 * JSON with the text and a saved image, or an error. onCreate copies files with Utills.copyFile,
 * then the newAlbum extra chooses the picker: the base class's callback chooser, or CameraActivity
 * with onActivityResult. Both routes store imagePath and then bind RecogService.
 * onServiceConnected starts a new thread running the synchronized onRecogServiceConnected. That
 * method initialises the SDK, loads the template and image, recognises, and posts the reply and
 * finish to the UI thread. imagePath must be set before the bind, because the worker reads it once
 * the service connects.
 */
package com.kernal.smartvision.ocr;

import com.telnero.ocr.Devcode;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.telnero.utils.Utils;
import com.kernal.smartvision.utils.Constants;
import com.kernal.smartvision.utils.ViewUtil;
import com.kernal.smartvisionocr.RecogService;
import com.kernal.smartvisionocr.utils.Utills;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PicRecogActivity extends PicRecogBaseActivity {
    public String imagePath;
    public ProgressDialog progressDialog;
    public final String title = "图片识别";
    public RecogService.MyBinder recogBinder;
    public int initResult = -1;
    public int[] recogResultInfo = new int[2];
    public boolean fromAlbum = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the copy is done before either chooser opens.
        Utills.copyFile(this);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra reads as false, which selects CameraActivity's chooser.
        fromAlbum = intent.getBooleanExtra("newAlbum",false);

        if (fromAlbum){
            openPhotoChooser(this, new PhotoChooserCallback() {
                @Override
                public void onPathSelected(String path) {
                    // A null path means the pick failed. The activity answers with RESULT_CANCELED
                    // and leaves with no exit animation.
                    if (path != null) {
                        progressDialog = ViewUtil.CreateProgressDialog(PicRecogActivity.this);
                        imagePath = afterPhotoChooser(path)[0];
                        // An empty path returns the "图片获取错误" error without binding the service.
                        if (imagePath == null || imagePath.isEmpty()) {
                            Utils.setErrorIntent(PicRecogActivity.this, Constants.RECOG_PIC_ERROR_CODE, "图片获取错误");
                            PicRecogActivity.this.finish();
                            overridePendingTransition(0, 0);
                        } else {
                            // Recognition starts only from onServiceConnected, so this bind is
                            // what triggers it. If a binder is already set, nothing starts here.
                            if (recogBinder == null) {
                                Intent service = new Intent(PicRecogActivity.this, RecogService.class);
                                getApplicationContext().bindService(service, recogConn, Context.BIND_AUTO_CREATE);
                            }
                        }
                    } else {
                        // Choose photo error, return back
                        PicRecogActivity.this.setResult(Activity.RESULT_CANCELED, null);
                        PicRecogActivity.this.finish();
                        overridePendingTransition(0, 0);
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

        // 删除缓存的图片
        Utils.deleteFile(imagePath);

        // Once the service has connected, the binding is released whatever its init code.
        if (recogBinder != null && recogConn != null) {
            getApplicationContext().unbindService(recogConn);
            recogBinder = null;
        }
        ViewUtil.dismissDialog(progressDialog);
    }


    //启动匿名对象绑定service
    public ServiceConnection recogConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder binder) {
            // 开启线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onRecogServiceConnected(name, binder);
                }
            }).start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays after a disconnect; onDestroy still unbinds it.
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, or a cancelled pick, return the chooser's result unchanged.
        if (requestCode == Constants.SELECT_RESULT_CODE && resultCode == RESULT_OK) {
            progressDialog = ViewUtil.CreateProgressDialog(PicRecogActivity.this);
            imagePath = CameraActivity.afterPhotoChooser(requestCode, resultCode, data, PicRecogActivity.this)[0];
            if (recogBinder == null) {
                Intent service = new Intent(PicRecogActivity.this, RecogService.class);
                getApplicationContext().bindService(service, recogConn, Context.BIND_AUTO_CREATE);
            }
        } else {
            // Choose photo error, return back
            PicRecogActivity.this.setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Synchronized on the activity, so two connection callbacks never recognise at the same time.
     */
    public final synchronized void onRecogServiceConnected(ComponentName name, IBinder binder) {
        final String results;
        recogBinder = (RecogService.MyBinder) binder;
        // A null binder casts to null. The error result is then set on the UI thread, and this
        // method does nothing more.
        if (recogBinder == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.setErrorIntent(PicRecogActivity.this, Constants.RECOG_PIC_ERROR_CODE, "识别失败，请重新识别");
                }
            });
            return;
        }
        initResult = recogBinder.getInitSmartVisionOcrSDK();
        // Recognition needs a zero init code and a non-empty imagePath. Otherwise the else branch
        // deletes the image, reports initResult and finishes from this worker thread.
        if (initResult == 0 && imagePath != null && !imagePath.isEmpty()) {
            recogBinder.AddTemplateFile();
            // The template is added and selected, then named again in Recognize. The image must be
            // loaded before Recognize runs.
            recogBinder.SetCurrentTemplate("SV_ID_VIN_MOBILE");
            recogBinder.LoadImageFile(imagePath);
            int ret = recogBinder.Recognize(Devcode.devcode, "SV_ID_VIN_MOBILE");
            // GetResults also receives recogResultInfo, a two-element int array. results is final
            // and ret is effectively final, so the UI-thread runnable can read both.
            results = recogBinder.GetResults(recogResultInfo);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Empty output is a failure. A non-zero ret puts the code in the message, so
                    // ret -5 gives "识别失败，错误代码为:-5"; a zero ret gives the generic retry text.
                    if (results == null || "".equals(results)) {
                        String errorMsg;
                        if (ret != 0) {
                            errorMsg = "识别失败，错误代码为:" + ret;
                        } else {
                            errorMsg = "识别失败，请重新识别";
                        }

                        // In album mode a failure still returns RESULT_OK. The JSON carries
                        // typeId, the compressed Base64 image under cameraImage and the message
                        // under msg. If building it throws, the error intent is used instead.
                        if (fromAlbum) {
                            Intent intent = new Intent();
                            JSONObject object = new JSONObject();
                            try {
                                object.put("typeId",Constants.SCAN_TYPE_VIN);
                                object.put("cameraImage",Utils.getCompressedImageBase64(imagePath,750,150,70));
                                object.put("msg",errorMsg);
                                intent.putExtra("result",object.toString());
                                setResult(RESULT_OK, intent);
                            }catch (Exception e){
                                Utils.setErrorIntent(PicRecogActivity.this, Constants.RECOG_PIC_ERROR_CODE, "识别失败，请重新识别");
                            }
                        }else {
                            Utils.setErrorIntent(PicRecogActivity.this, Constants.RECOG_PIC_ERROR_CODE, errorMsg);
                        }

                        Utils.deleteFile(imagePath);
                    } else {
                        Intent intent = new Intent();

                        JSONObject object = new JSONObject();
                        try {
                            // The service saves an image to a temporary file, which is encoded
                            // into "image". Both that file and the picked image are deleted before
                            // setResult.
                            String path = saveTmpPicture();
                            object.put("vin",results);
                            object.put("typeId",Constants.SCAN_TYPE_VIN);
                            if (fromAlbum) {
                                object.put("cameraImage", Utils.getCompressedImageBase64(imagePath, 750, 150, 70));
                            }
                            object.put("image",Utils.GetImageStr(path));
                            intent.putExtra("result",object.toString());

                            Utils.deleteFile(imagePath);

                            Utils.deleteFile(path);
                            PicRecogActivity.this.setResult(RESULT_OK, intent);

                        } catch (JSONException e) {
                            Log.e(title, "onServiceConnected: ", e);
                            Utils.setErrorIntent(PicRecogActivity.this, Constants.RECOG_PIC_ERROR_CODE, "识别失败，请重新识别");
                        }
                    }
                    // Animation resources are looked up by name in the application package. A
                    // missing one yields 0, which means no animation.
                    overridePendingTransition(getResources().getIdentifier("zoom_enter", "anim", getApplication().getPackageName()),
                            getResources().getIdentifier("push_down_out", "anim", getApplication().getPackageName()));
                    PicRecogActivity.this.finish();
                }
            });
        } else {
            Utils.deleteFile(imagePath);
            Utils.setErrorIntent(PicRecogActivity.this, Constants.RECOG_PIC_ERROR_CODE, "核心初始化失败，错误码：" + initResult);
            overridePendingTransition(getResources().getIdentifier("zoom_enter", "anim", getApplication().getPackageName()),
                    getResources().getIdentifier("push_down_out", "anim", getApplication().getPackageName()));
            PicRecogActivity.this.finish();
        }
    }

    /**
     * Builds a file name in the app's external pictures directory, then asks the service to save
     * an image there with svSaveImageResLine. For example, the name "001" gives
     * ".../smartVisition001.jpg". recogBinder must be set before this is called.
     */
    public String saveTmpPicture() {
        File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String name = Utills.pictureName();
        String filepath = path.getAbsolutePath() + "/smartVisition"+ name + ".jpg";
        recogBinder.svSaveImageResLine(filepath);

        return filepath;
    }

}
