/*
 * Runs licence-plate recognition on camera frames through a bound recognition service. initOcr
 * binds the service; on connection the binder is kept and, if the init code is 0, resetRecogArgu
 * pushes thresholds read from stored options. Each frame goes through startOcr, which sets
 * rotation, image and a region of interest on the shared plateParameter, runs recognition and
 * collects non-blank plate strings in recentResults. A plate is returned only when multiCheckCount
 * collected readings are identical, together with a base64 JPEG crop cut from the service's
 * recognition data using lastRotate. freeKernalOpera unbinds and clears the binder.
 */
package com.kernal.smartvision.utils;

import com.telnero.utils.Utils;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.kernal.plateid.PlateCfgParameter;
import com.kernal.plateid.PlateRecognitionParameter;
import com.kernal.plateid.RecogService;
import com.kernal.plateid.TH_PlateIDCfg;
import com.telnero.ocr.Devcode;
import com.telnero.ocr.RecogCarNoConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import kernal.sun.misc.BASE64Encoder;

/**
 * @Description:车牌识别操作工具类
 */
public class RecogOperaCarNo {
    //用于检测是否初始化成功
    public int iInitPlateIDSDK = -1;
    public String logTag = "PlateID";//日志标签
    public Context context;
    /**
     * Set only in onServiceConnected and cleared by freeKernalOpera; startOcr and resetRecogArgu
     * do nothing while it is null.
     */
    public RecogService.MyBinder binder;//操作识别服务接口
    /**
     * Reused for every frame, so buildResultWithImage reads the width and height of the latest
     * frame from it; initOcr replaces it with a fresh instance.
     */
    public PlateRecognitionParameter plateParameter;//识别参数

    /**
     * Rotation of the last recognised frame; buildResultWithImage uses it to decide whether the
     * recognition data is width×height or height×width.
     */
    public int lastRotate = 0;
    /**
     * Stays 0 until resetRecogArgu runs and is kept in 1..5 there; while it is 0 the list never
     * matches its size after an add, so no plate is confirmed.
     */
    public int multiCheckCount; //最近识别结果列表大小（多次确认车牌）
    public ArrayList<String> recentResults = new ArrayList<>(5);//最近识别结果列表（多次确认车牌）

    /**
     * @param context
     * @Description:构造函数
     */
    public RecogOperaCarNo(Context context) {
        this.context = context;
        plateParameter = new PlateRecognitionParameter();
    }

    /**
     * Binding is asynchronous, so binder stays null until this runs and startOcr returns null for
     * any frame that arrives earlier. A nonzero init code keeps the binder but never applies the
     * recognition arguments.
     */
    public ServiceConnection recogConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (RecogService.MyBinder) service;
            iInitPlateIDSDK = binder.getInitPlateIDSDK();
            if (iInitPlateIDSDK != 0) {
                Toast.makeText(context, "错误码：" + iInitPlateIDSDK, Toast.LENGTH_LONG).show();
                return;
            }
            resetRecogArgu();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // binder is left set here, and the binding stays for freeKernalOpera to release.
        }
    };

    public void initOcr(int width, int height) {
        // Rebuilds the parameter object, dropping any frame settings from earlier calls, before
        // the asynchronous bind.
        plateParameter = new PlateRecognitionParameter();
        plateParameter.devCode = Devcode.devcode;
        plateParameter.plateIDCfg.scale = 1;
        Intent intent = new Intent(context, RecogService.class);
        RecogService.recogModel = 0;
        context.getApplicationContext().bindService(intent, recogConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * @param data 图片文件二进制数据
     * @param size 相机参数+方向类型
     * @return OCR识别结果
     */
    public VINRecogResult startOcr(byte[] data, Camera.Size size, int curOrientation) {
        if (binder == null)
            return null;

        // Here curOrientation is an index: 0 and 2 are treated as landscape, 1 and 3 as portrait;
        // any other value keeps the previous region of interest.
        plateParameter.plateIDCfg.bRotate = curOrientation;
        plateParameter.picByte = data;
        plateParameter.width = size.width;
        plateParameter.height = size.height;

        //获取车牌位置
        if (curOrientation == 0 || curOrientation == 2) {
            setPlateFrame();
        }
        if (curOrientation == 1 || curOrientation == 3) {
            setPlateFrameFallback();
        }

        // Index 0 holds the plate text, with several plates separated by ';'; indexes 7 to 10 hold
        // the crop box read by buildResultWithImage.
        String[] result = binder.doRecogDetail(plateParameter);

        int nRet = binder.getnRet();//整体识别结果
        // Recorded before the error check, so it tracks the last frame sent even when recognition
        // fails.
        lastRotate = plateParameter.plateIDCfg.bRotate;

        // An engine error is returned at once with empty text and leaves recentResults untouched.
        if (nRet != 0) {
            VINRecogResult vinResult = new VINRecogResult();
            vinResult.errorMsg = "识别错误，错误码：" + nRet;
            vinResult.result = "";
            return vinResult;
        }
        // Blank or single-space readings are not counted. With multiCheckCount 3, readings A, A, B
        // clear the list and return null; A, A, A return the built result.
        if (result[0] != null && !result[0].equals("") && !result[0].equals(" ")) {
            recentResults.add(result[0]);
            if (isResultAllSame()) {
                return buildResultWithImage(result);
            }
        }
        // null covers both "nothing read" and "not yet confirmed".
        return null;
    }


    //连续帧检测结果相同
    public final boolean isResultAllSame() {
        // Checked only when the list reaches exactly multiCheckCount; it is cleared on both
        // outcomes, so each confirmation needs a fresh set of readings.
        if (recentResults.size() == multiCheckCount) {
            Log.d(logTag, "isResultAllSame: " + recentResults.toString());
            for (int i = 0; i < recentResults.size() - 1; i++) {
                if (!recentResults.get(i).equals(recentResults.get(i + 1))) {
                    recentResults.clear();
                    return false;
                }
            }
            recentResults.clear();
            return true;
        }
        return false;
    }

    /**
     * @Description:正常车牌区域
     */
    public final void setPlateFrame() {
        boolean isLandscape = true;
        Rect rect = Utils.getFrame(com.telnero.utils.Constants.SCAN_TYPE_CODE_CAR_NO, isLandscape, plateParameter.width, plateParameter.height, true);
        plateParameter.plateIDCfg.left = rect.left;
        plateParameter.plateIDCfg.top = rect.top;
        plateParameter.plateIDCfg.right = rect.right;
        plateParameter.plateIDCfg.bottom = rect.bottom;
    }

    /**
     * @Description:竖屏车牌区域，无效边界时使用默认区域
     */
    public final void setPlateFrameFallback() {
        boolean isLandscape = false;
        // Width and height are passed swapped for portrait. Any edge that is not positive falls
        // back to a centred box on the unswapped size: 1280×720 gives left 320, top 180, right
        // 960, bottom 540.
        Rect rect = Utils.getFrame(com.telnero.utils.Constants.SCAN_TYPE_CODE_CAR_NO, isLandscape, plateParameter.height, plateParameter.width, true);
        plateParameter.plateIDCfg.left = rect.left > 0 ? rect.left : plateParameter.width / 4;
        plateParameter.plateIDCfg.top = rect.top > 0 ? rect.top : plateParameter.height / 4;
        plateParameter.plateIDCfg.right = rect.right > 0 ? rect.right : (plateParameter.width / 2 + plateParameter.width / 4);
        plateParameter.plateIDCfg.bottom = rect.bottom > 0 ? rect.bottom : (plateParameter.height - plateParameter.height / 4);
    }

    public final VINRecogResult buildResultWithImage(String[] result) {
        // Only a single-plate result gets text and image; with two or more plates the returned
        // object has neither result nor image set.
        String[] dirs = result[0].split(";");
        VINRecogResult vinResult = new VINRecogResult();
        try {
            ByteArrayOutputStream jpegData = new ByteArrayOutputStream();
            ByteArrayOutputStream carImageBitmapStream = new ByteArrayOutputStream();
            if (dirs.length == 1) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                options.inPurgeable = true;
                options.inInputShareable = true;
                int w = 0, h = 0;
                if (lastRotate == 1 || lastRotate == 3) {
                    w = plateParameter.height;
                    h = plateParameter.width;
                } else if (lastRotate == 0 || lastRotate == 2) {
                    w = plateParameter.width;
                    h = plateParameter.height;
                }
                // The crop box comes as left, top, right, bottom; box 100, 200, 300, 260 gives a
                // 200×60 crop at (100, 200).
                int cropX = Integer.valueOf(result[7]);
                int cropY = Integer.valueOf(result[8]);
                int cropWidth = Integer.valueOf(result[9]) - Integer.valueOf(result[7]);
                int cropHeight = Integer.valueOf(result[10]) - Integer.valueOf(result[8]);
                // The image is taken from binder.getRecogData, not the frame passed to startOcr.
                // It is NV21, so it is compressed to JPEG and decoded to a Bitmap before
                // createBitmap can crop it.
                YuvImage image = new YuvImage(binder.getRecogData(), ImageFormat.NV21, w, h, null);
                image.compressToJpeg(new Rect(0, 0, w, h), 80, jpegData);
                Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData.toByteArray(), 0, jpegData.size(), options);

                //Bitmap局部截取，参数：原图，截取框的x坐标，截取框的y坐标，截取框的宽度，截取框的高度。
                Bitmap dst = Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight);
                dst.compress(Bitmap.CompressFormat.JPEG, 80, carImageBitmapStream);//局部图压缩
                String resultImage = new BASE64Encoder().encode(carImageBitmapStream.toByteArray());
                vinResult.savedImageStr = resultImage;
                vinResult.result = result[0];
            }
            jpegData.close();
            carImageBitmapStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return vinResult;
    }

    public void resetRecogArgu() {
        // Returns without effect until the service is connected.
        if (binder == null) return;

        int defaultConfidence = Integer.parseInt(RecogCarNoConfig.VAL_DEFAULT_OCR_THRESHOLD);
        int defaultPlateLocateConfidence = Integer.parseInt(RecogCarNoConfig.VAL_DEFAULT_PLATE_LOCATE_THRESHOLD);
        int defaultMultiCheck = Integer.parseInt(RecogCarNoConfig.VAL_DEFAULT_MULTI_CHECK_COUNT);

        int confidence = RecogCarNoConfig.getOption(context, RecogCarNoConfig.KEY_OCR_THRESHOLD, defaultConfidence);
        int plateLocateConfidence = RecogCarNoConfig.getOption(context, RecogCarNoConfig.KEY_PLATE_LOCATE_THRESHOLD, defaultPlateLocateConfidence);
        multiCheckCount = RecogCarNoConfig.getOption(context, RecogCarNoConfig.KEY_MULTI_CHECK_COUNT, defaultMultiCheck);

        //识别置信度、定位可信度：1~9。
        if (confidence > 9 || confidence <= 0) confidence = defaultConfidence;
        if (plateLocateConfidence > 9 || plateLocateConfidence <= 0) plateLocateConfidence = defaultPlateLocateConfidence;
        if (multiCheckCount > 5 || multiCheckCount <= 0) multiCheckCount = defaultMultiCheck;
        //地区简称
        String province = RecogCarNoConfig.getOption(context, RecogCarNoConfig.KEY_PROVINCE, "");

        PlateCfgParameter plateCfgParameter = new PlateCfgParameter();
        plateCfgParameter.nOCR_Th = confidence;//识别参数
        plateCfgParameter.nPlateLocate_Th = plateLocateConfidence;//定位可信度
        plateCfgParameter.szProvince = province;

        String msg = "province:%s,ocr_th:%d,plate_locate_th:%d,multi_check_count:%d";
        Log.d(logTag, "resetRecogArgu: " + String.format(msg, province, confidence, plateLocateConfidence, multiCheckCount));

        //车牌识别类型
        plateCfgParameter.individual = 0;//单排条牌
        plateCfgParameter.tworowyellow = 2;//双排小黄
        plateCfgParameter.armpolice = 4;//单排军警
        plateCfgParameter.tworowarmy = 6;//双排军警
        plateCfgParameter.tractor = 8;//农用车
        plateCfgParameter.embassy = 12;//单排使馆
        plateCfgParameter.armpolice2 = 16;//双排武警
        plateCfgParameter.consulate = 22;//双排大使馆
        plateCfgParameter.newEnergy = 24;//新能源车

        //调用接口
        binder.setRecogArgu(plateCfgParameter, 6);
    }

    /**
     * @Description:释放资源
     */
    public void freeKernalOpera(Context context) {
        // This unbinds whatever the init code. Clearing binder makes later startOcr calls return
        // null.
        if (binder != null && recogConn != null) {
            // Unbinds through the application context, the same context initOcr bound with.
            context.getApplicationContext().unbindService(recogConn);
            binder = null;
        }
    }
}
