/*
 * Recognises the picked image with the plate recognition service and returns the text under the
 * key carNo, or an error intent. onCreate opens the photo chooser and binds the service at once.
 * onActivityResult stores the chosen path and calls recogPicResults, which runs a RecogTask
 * through ThreadManager as soon as recogBinder exists; otherwise onServiceConnected starts it. The
 * task initialises the SDK, configures it, recognises the file and turns the return code into a
 * result with buildRecogResult. That method reads the shared recogCode field, so the field must be
 * set first. onDestroy removes the task, deletes the picture and unbinds.
 */
package com.kernal.smartvision.ocr;

import com.telnero.ocr.Devcode;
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
import com.kernal.smartvision.utils.ImageUtil;
import com.kernal.smartvision.utils.ThreadManager;
import com.telnero.utils.Utils;
import com.kernal.smartvision.utils.Constants;
import com.kernal.smartvision.utils.VINRecogResult;
import com.kernal.smartvision.utils.ViewUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.Locale;

import org.json.JSONObject;

public class PicCarNoRecogActivity extends Activity {

    /**
     * Set in onActivityResult; deleted both by the task's finally block and by onDestroy.
     */
    public String imagePath;

    public ProgressDialog progressDialog;
    /**
     * Created in onCreate. The task fills in the image size, path and devCode just before
     * doRecogDetail.
     */
    public PlateRecognitionParameter recogParam;
    // service
    public RecogService.MyBinder recogBinder;
    // 初始化结果
    public int initResult = -1;
    // 识别结果
    public String[] resultStrings = new String[14];
    // 识别错误代码
    public int recogCode = -1;

    /**
     * Holds the latest task built by recogPicResults. A non-null value also tells
     * onServiceConnected that a photo is waiting.
     */
    public Runnable recogTask;

    /**
     * Runs one recognition of imagePath. recogBinder must be non-null when it starts, because the
     * first line calls the binder.
     */
    public class RecogTask implements Runnable {

        @Override
        public void run() {
            initResult = recogBinder.getInitPlateIDSDK();
            // A non-zero init code goes into recogCode before buildRecogResult runs. In that case
            // buildRecogResult takes its error text from the field and never reads the array
            // passed here.
            if (initResult != 0) {
                recogCode = initResult;
                String message = initResult + "";
                VINRecogResult recogResult = buildRecogResult(new String[]{message});
                Utils.setErrorIntent(PicCarNoRecogActivity.this, Constants.RECOG_PIC_ERROR_CODE, recogResult.errorMsg);
                PicCarNoRecogActivity.this.finish();
            } else {
                // 初始化成功
                PlateCfgParameter plateCfgParameter = new PlateCfgParameter();
                // These settings only take effect once setRecogArgu passes them to the service
                // below, before doRecogDetail runs.
                plateCfgParameter.nOCR_Th = 2;  //搜索阈值
                plateCfgParameter.nPlateLocate_Th = 5;//定位阈值
                plateCfgParameter.szProvince = "";//默认省简称
                plateCfgParameter.individual = 0x00;//车牌类型
                plateCfgParameter.tworowyellow = 0x02;
                plateCfgParameter.armpolice = 0x04;
                plateCfgParameter.tworowarmy = 0x06;
                plateCfgParameter.tractor = 0x08;
                plateCfgParameter.embassy = 0x0C;
                plateCfgParameter.armpolice2 = 0x10;
                plateCfgParameter.consulate = 0x16;
                plateCfgParameter.newEnergy = 0x18;
                try {
                    // The size is read first. Index 0 is used as the width and index 1 as the
                    // height in the assignments below.
                    int[] widthAndHeight = ImageUtil.getImageSize(imagePath);

                    // 设置参数
                    recogBinder.setRecogArgu(plateCfgParameter, 0);
                    recogParam.devCode = Devcode.devcode;
                    recogParam.plateIDCfg.isModifyRecogMode = true;
                    // Both sides must be at most 4200. For example, 4000 by 3000 goes on to
                    // recognition, while 4300 by 2000 returns the "too big" error without calling
                    // the service.
                    if (widthAndHeight[0] <= 4200 && widthAndHeight[1] <= 4200) {
                        recogParam.height = widthAndHeight[1];
                        recogParam.width = widthAndHeight[0];
                        recogParam.pic = imagePath;
                        recogParam.devCode = Devcode.devcode;

                        // 调用识别插件
                        resultStrings = recogBinder.doRecogDetail(recogParam);
                        // doRecogDetail returns the text array, and its return code is read
                        // separately with getnRet. A non-zero code replaces the array with an
                        // error result built from the code.
                        recogCode = recogBinder.getnRet();
                        VINRecogResult recogResult;
                        if (recogCode != 0) {
                            // 识别失败
                            recogResult = buildRecogResult(new String[]{recogCode + ""});
                        } else {
                            recogResult = buildRecogResult(resultStrings);
                        }

                        // isRecogOK chooses between the JSON success reply and the error intent
                        // carrying errorMsg.
                        if (recogResult.isRecogOK()) {
                            Intent intent = new Intent();

                            // The reply JSON holds carNo, typeId and an empty image string. It
                            // reaches the caller under the extra "result".
                            JSONObject object = new JSONObject();
                            object.put("carNo",recogResult.result);
                            object.put("typeId",Constants.SCAN_TYPE_CAR_NO);
                            object.put("image", "");
                            intent.putExtra("result",object.toString());

                            PicCarNoRecogActivity.this.setResult(RESULT_OK, intent);
                            PicCarNoRecogActivity.this.finish();
                        } else {
                            Utils.setErrorIntent(PicCarNoRecogActivity.this, Constants.RECOG_PIC_ERROR_CODE, recogResult.errorMsg);
                            PicCarNoRecogActivity.this.finish();
                        }
                    } else {
                        Utils.setErrorIntent(PicCarNoRecogActivity.this, Constants.RECOG_PIC_ERROR_CODE, "读取图片错误，图片太大");
                        PicCarNoRecogActivity.this.finish();
                    }
                } catch (Exception e) {
                    // Any exception in the try block ends in this generic error and finish. That
                    // covers reading the size, the service calls and JSONObject.put.
                    Utils.setErrorIntent(PicCarNoRecogActivity.this, Constants.RECOG_PIC_ERROR_CODE, "识别失败，请重新识别");
                    PicCarNoRecogActivity.this.finish();
                } finally {
                    // Runs after every branch of the try, so the picked file is deleted before the
                    // activity goes away. onDestroy deletes the same path again.
                    Utils.deleteFile(imagePath);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is added, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // The chooser opens before the service is bound. Its answer arrives in onActivityResult,
        // which may run before or after onServiceConnected.
        CameraActivity.openPhotoChooser(this);

        this.recogParam = new PlateRecognitionParameter();
        // 绑定识别service
        RecogService.recogModel = 0;
        if (recogBinder == null) {
            Intent service = new Intent(getApplicationContext(), RecogService.class);
            // Bound through the application context, so onDestroy unbinds through the same
            // context, as Android requires.
            getApplicationContext().bindService(service, recogConn, Context.BIND_AUTO_CREATE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // 停止解码线程
        ThreadManager.getInstance().remove(recogTask);
        // 删除缓存的图片
        Utils.deleteFile(imagePath);

        // onCreate always binds, so the binding is released whatever the pick or the init code
        // was.
        if (recogConn != null) {
            getApplicationContext().unbindService(recogConn);
            // Clearing the binder means any later recogPicResults only stores its task and does
            // not run it.
            recogBinder = null;
        }

        ViewUtil.dismissDialog(progressDialog);
    }

    /**
     * 识别图片
     */
    public void recogPicResults() {
        // Each call replaces recogTask, so onDestroy removes only the latest task. Before the
        // service connects, onServiceConnected starts it.
        recogTask = new RecogTask();
        // Without a binder the task is only stored, and onServiceConnected will run it.
        if (recogBinder != null) {
            ThreadManager.getInstance().execute(recogTask);
        }
    }

    // 构造识别对象
    public final VINRecogResult buildRecogResult(String[] result) {
        // The outcome depends on recogCode, not on the array. A non-zero code yields only
        // errorMsg; zero copies result[0] into result.
        VINRecogResult recogResult = new VINRecogResult();
        // 处理结果
        if (recogCode != 0) {
            String recogError;
            // The code is switched on as text, and each listed code adds its own resource string
            // under a common prefix. For example, -10005 gives the recognize_result text,
            // "-10005", a newline, then the failed_disconnected_server text.
            switch (recogCode + "") {
                case "-10001":
                    recogError = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogCode, getString(R.string.failed_noInit_function));
                    break;
                case "-10004":
                    recogError = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogCode,getString(R.string.failed_serial_number_null));
                    break;
                case "-10003":
                    recogError = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogCode,getString(R.string.failed_validation_faile));
                    break;
                case "-10005":
                    recogError = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogCode,getString(R.string.failed_disconnected_server));
                    break;
                case "-10006":
                    recogError = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogCode,getString(R.string.failed_obtain_activation_code));
                    break;
                case "-10007":
                    recogError = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogCode,getString(R.string.failed_noexist_serial_number));
                    break;
                case "-10008":
                    recogError = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogCode,getString(R.string.failed_serial_number_used));
                    break;
                case "-10009":
                    recogError = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogCode,getString(R.string.failed_unable_create_authfile));
                    break;
                case "-10010":
                    recogError = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogCode,getString(R.string.failed_check_activation_code));
                    break;
                case "-10011":
                    recogError = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogCode,getString(R.string.failed_other_errors));
                    break;
                case "-10012":
                    recogError = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogCode,getString(R.string.failed_not_active));

                    break;
                case "-1001":
                    recogError = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogCode,getString(R.string.failed_readJPG_error));
                    break;
                case "-10015":
                    recogError = String.format(Locale.CHINA, "%s%d\n%s", getString(R.string.recognize_result), recogCode,getString(R.string.failed_check_failure));
                    break;
                default:
                    // Unlisted codes get the prefix and number only. For example, -3 gives the
                    // recognize_result text followed by "-3" and a newline.
                    recogError = String.format(Locale.CHINA, "%s%d\n", getString(R.string.recognize_result), recogCode);
                    break;
            }
            recogResult.errorMsg = recogError;
        } else {
            // result[0] is copied in both branches. A null or empty first entry also sets
            // savedImageStr to an empty string.
            if (result[0] != null && !result[0].equals("")) {
                recogResult.result = result[0];
            } else {
                recogResult.result = result[0];
                recogResult.savedImageStr = "";
            }
        }
        return recogResult;
    }


    //启动匿名对象绑定service
    public ServiceConnection recogConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Set on the main thread, where onActivityResult starts recognition; a photo picked
            // before the first connection is recognised now.
            boolean picked = recogBinder == null && recogTask != null;
            recogBinder = (RecogService.MyBinder) binder;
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick under SELECT_RESULT_CODE starts recognition. Anything else, such
        // as a cancelled chooser, is passed back to the caller unchanged.
        if (requestCode == Constants.SELECT_RESULT_CODE && resultCode == RESULT_OK) {
            // Cancelling the dialog finishes the activity. onDestroy then removes the pending task
            // and deletes the image.
            progressDialog = ViewUtil.CreateProgressDialog(this, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    PicCarNoRecogActivity.this.finish();
                }
            });
            // Only the first path returned by afterPhotoChooser is used.
            imagePath = CameraActivity.afterPhotoChooser(requestCode, resultCode, data, this)[0];
            recogPicResults();
        } else {
            PicCarNoRecogActivity.this.setResult(resultCode, data);
            finish();
            // Passing zero for both resources turns off the exit animation.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the new intent on to the push tracking helper.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
