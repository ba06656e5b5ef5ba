/*
 * Lets the user pick a picture, then reads a licence plate from it through the bound RecogService
 * on a ThreadManager thread. It returns the plate as JSON, or an error intent, to the caller.
 * onCreate opens one of two pickers and binds the service, and a pick reaches recogPicResults from
 * either the picker callback or onActivityResult. The pick and the connection can finish in either
 * order, so recogBinder and recogTask are shared by recogPicResults and the connection callback,
 * and whichever comes second starts the task. RecogTask initialises the SDK, checks the image
 * size, recognises the plate, maps the outcome through toOcrResult and finishes the activity.
 */
package com.telnero.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;

import com.kernal.plateid.PlateCfgParameter;
import com.kernal.plateid.PlateRecognitionParameter;
import com.kernal.plateid.RecogService;
import com.kernal.smartvision.R;
import com.telnero.ocr.Devcode;
import com.kernal.smartvision.utils.ImageUtil;
import com.telnero.utils.OcrRecogResult;
import com.kernal.smartvision.utils.ThreadManager;
import com.telnero.utils.Utils;
import com.telnero.utils.Constants;
import com.kernal.smartvision.utils.ViewUtil;

import java.util.Locale;

import org.json.JSONObject;

public class PicCarNoRecogActivity extends PicRecogBaseActivity {

    /**
     * Stays -1 until RecogTask stores the SDK's init code; any value other than 0 ends the task
     * with an error.
     */
    public int initCode = -1;
    public RecogService.MyBinder recogBinder;
    /**
     * Replaced by the array that doRecogDetail returns; toOcrResult reads only index 0.
     */
    public String[] recogResults = new String[14];
    /**
     * toOcrResult branches on this field, not on its argument, so every caller must store the code
     * here before calling it.
     */
    public int recogRet = -1;
    public String imagePath;
    public ProgressDialog progressDialog;
    public PlateRecognitionParameter recogParam;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from CameraActivity's chooser starts recognition. A cancel or any
        // other result is passed through unchanged, and the activity closes without a transition
        // animation.
        if (requestCode == Constants.SELECT_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            // Cancelling the dialog finishes the activity; onDestroy then removes the task and
            // deletes the image.
            progressDialog = ViewUtil.CreateProgressDialog(PicCarNoRecogActivity.this, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            String[] imgPathArr = CameraActivity.afterPhotoChooser(requestCode, resultCode, data, this);
            // Only the first element of the returned array is used as the picture path.
            imagePath = imgPathArr[0];
            recogPicResults();
        } else {
            setResult(resultCode, data);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before any content is added, so these calls come
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // With the "newAlbum" extra, the base class picker reports through the callback. Otherwise
        // CameraActivity's chooser answers later in onActivityResult with SELECT_RESULT_CODE.
        if (getIntent().getBooleanExtra("newAlbum", false)) {
            openPhotoChooser(this, new ImageSelectCallback() {
                @Override
                public void onImageSelected(String imagePath) {
                    // A null path means nothing was picked, so the caller gets RESULT_CANCELED
                    // with no data.
                    if (imagePath != null) {
                        progressDialog = ViewUtil.CreateProgressDialog(PicCarNoRecogActivity.this, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
                        String[] imgPathArr = afterPhotoChooser(imagePath);
                        PicCarNoRecogActivity.this.imagePath = imgPathArr[0];
                        recogPicResults();
                    } else {
                        setResult(Activity.RESULT_CANCELED, null);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
            });
        } else {
            CameraActivity.openPhotoChooser(this);
        }


        recogParam = new PlateRecognitionParameter();
        // This field is static on RecogService, so the value applies to every user of that class;
        // it is set before the bind.
        RecogService.recogModel = 0;
        if (recogBinder == null) {
            final Intent service = new Intent(getApplicationContext(),
                    RecogService.class);
            // The service is bound on the application context, so onDestroy must unbind on that
            // same context.
            getApplicationContext().bindService(service, recogConn,
                    Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThreadManager.getInstance().remove(recogTask);
        Utils.deleteFile(imagePath); // 删除图片

        // onCreate always binds, so the binding is released whatever the pick or the SDK's init
        // code was.
        if (recogConn != null) {
            getApplicationContext().unbindService(recogConn);
            recogBinder = null;
        }
        // progressDialog is still null here when nothing was picked.
        ViewUtil.dismissDialog(progressDialog);
    }

    /**
     * Each pick creates a fresh RecogTask, which runs at once if the service is already connected.
     */
    public void recogPicResults() {
        recogTask = new RecogTask();
        // Before the service connects, onServiceConnected starts the task.
        if (recogBinder != null) {
            ThreadManager.getInstance().execute(recogTask);
        }
    }


    public Runnable recogTask;

    public ServiceConnection recogConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Set on the main thread, where a pick starts the task; a picture picked before the
            // first connection is recognised now.
            boolean picked = recogBinder == null && recogTask != null;
            // The cast throws a ClassCastException if the service returns any binder other than
            // RecogService.MyBinder.
            recogBinder = (RecogService.MyBinder) service;
            if (picked) {
                ThreadManager.getInstance().execute(recogTask);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays, so onDestroy still unbinds; a pick waits for the reconnection.
            recogBinder = null;
        }
    };

    /**
     * Runs on a ThreadManager thread once recogBinder is connected. Every exit
     * finishes the activity, and the finally block deletes the image on all paths, including the
     * early returns.
     */
    public class RecogTask implements Runnable {

        @Override
        public void run() {


            // recogRet is set to the init code before toOcrResult is called because toOcrResult
            // reads that field; the array passed in is then not used.
            initCode = recogBinder.getInitPlateIDSDK();
            if (initCode != 0) {
                recogRet = initCode;
                OcrRecogResult result = toOcrResult(new String[]{initCode + ""});
                Utils.setErrorIntent(PicCarNoRecogActivity.this, Constants.RECOG_PIC_ERROR_CODE, result.errorMsg);
                finish();
                return;
            }


            // These settings reach the SDK through setRecogArgu before doRecogDetail runs.
            PlateCfgParameter plateCfg = new PlateCfgParameter();
            plateCfg.nOCR_Th = 2;
            plateCfg.nPlateLocate_Th = 5;
            plateCfg.szProvince = "";
            plateCfg.individual = 0;
            plateCfg.tworowyellow = 2;
            plateCfg.armpolice =4;
            plateCfg.tworowarmy = 6;
            plateCfg.tractor = 8;
            plateCfg.embassy = 12;
            plateCfg.armpolice2 =  16;
            plateCfg.consulate = 22;
            plateCfg.newEnergy =  24;

            try {
                // An unreadable image, or any other exception thrown in this block, falls into the
                // catch below and produces a generic failure message.
                int[] imageSize = ImageUtil.getImageSize(imagePath);
                recogBinder.setRecogArgu(plateCfg, 0);
                recogParam.devCode = Devcode.devcode;
                recogParam.plateIDCfg.isModifyRecogMode = true;

                // imageSize[0] is the width and [1] the height. Either one above 4200 px rejects
                // the image, e.g. 4000x4300 fails on height.
                if (imageSize[0] > 4200 || imageSize[1] > 4200) {
                    Utils.setErrorIntent(PicCarNoRecogActivity.this, Constants.RECOG_PIC_ERROR_CODE, "读取图片错误，图片太大");
                    finish();
                    return;
                }
                recogParam.height = imageSize[1];
                recogParam.width = imageSize[0];
                recogParam.pic = imagePath;
                recogParam.devCode = Devcode.devcode;
                // doRecogDetail returns the text fields and getnRet returns the status. A nonzero
                // status is mapped to an error message, and the returned array is ignored.
                recogResults = recogBinder.doRecogDetail(recogParam);
                recogRet = recogBinder.getnRet();


                OcrRecogResult result;
                if (recogRet != 0) {
                    result = toOcrResult(new String[]{recogRet + ""});
                } else {
                    result = toOcrResult(recogResults);
                }

                if (result.isRecogOK()) {

                    Intent intent = new Intent();

                    // The caller receives the plate under "carNo", the car-number scan type under
                    // "typeId" and an empty "image" entry, all as a JSON string in the "result"
                    // extra.
                    JSONObject data = new JSONObject();
                    data.put("carNo", result.result);
                    data.put("typeId", Constants.SCAN_TYPE_CAR_NO);
                    data.put("image", "");
                    intent.putExtra("result", data.toString());
                    setResult(RESULT_OK, intent);
                    // setResult comes before finish, so the caller receives RESULT_OK with the
                    // JSON.
                    finish();
                    return;



                } else {
                    Utils.setErrorIntent(PicCarNoRecogActivity.this, Constants.RECOG_PIC_ERROR_CODE, result.errorMsg);
                    finish();
                    return;
                }



            } catch (Exception ex) {
                Utils.setErrorIntent(PicCarNoRecogActivity.this, Constants.RECOG_PIC_ERROR_CODE, "识别失败，请重新识别");
                finish();
            } finally {
                Utils.deleteFile(imagePath);
            }

        }


    }

    /**
     * Builds a result from recogRet and results. A nonzero recogRet yields only errorMsg: the
     * recognize_result text, the code, a newline and, for the listed codes, one explanation
     * string. With recogRet -10005 the switch matches "-10005" and appends
     * failed_disconnected_server. With an unlisted code such as -5, only the prefix, the code and
     * the newline remain. When recogRet is 0, results[0] becomes the result and errorMsg is left
     * unset.
     */
    public final OcrRecogResult toOcrResult(String[] results) {
        OcrRecogResult result = new OcrRecogResult();

        if (recogRet != 0) {
            String errMsg;
            // The switch compares text, so each case label is the decimal form of the code,
            // including its minus sign.
            switch (recogRet + "") {
                case "-1001":
                    errMsg = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogRet, getString(R.string.failed_readJPG_error));
                    break;
                case "-10001":
                    errMsg = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogRet, getString(R.string.failed_noInit_function));
                    break;
                case "-10003":
                    errMsg = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogRet, getString(R.string.failed_validation_faile));
                    break;
                case "-10004":
                    errMsg = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogRet, getString(R.string.failed_serial_number_null));
                    break;
                case "-10005":
                    errMsg = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogRet, getString(R.string.failed_disconnected_server));
                    break;
                case "-10006":
                    errMsg = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogRet, getString(R.string.failed_obtain_activation_code));
                    break;
                case "-10007":
                    errMsg = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogRet, getString(R.string.failed_noexist_serial_number));
                    break;
                case "-10008":
                    errMsg = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogRet, getString(R.string.failed_serial_number_used));
                    break;
                case "-10009":
                    errMsg = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogRet, getString(R.string.failed_unable_create_authfile));
                    break;
                case "-10010":
                    errMsg = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogRet, getString(R.string.failed_check_activation_code));
                    break;
                case "-10011":
                    errMsg = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogRet, getString(R.string.failed_other_errors));
                    break;
                case "-10012":
                    errMsg = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogRet, getString(R.string.failed_not_active));
                    break;
                case "-10015":
                    errMsg = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogRet, getString(R.string.failed_check_failure));
                    break;
                default:
                    errMsg = String.format(Locale.CHINA, "%s%d\n", getString(R.string.recognize_result), recogRet);
                    break;
            }

            result.errorMsg = errMsg;
            return result;
        }
        // Only results[0] is read. A null or empty first entry is still stored as the result,
        // with savedImageStr set to "".
        if (results[0] == null || results[0].equals("")) {
            result.result = results[0];
            result.savedImageStr = "";
        } else {
            result.result = results[0];
        }
        return result;
    }

}
