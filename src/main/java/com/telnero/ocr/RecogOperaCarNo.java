/*
 * Drives a bound plate recognition service one camera frame at a time. initOcr binds it, and once
 * connected the binder and its init code are stored; on success, thresholds from RecogCarNoConfig
 * are pushed to the engine. startOcr fills the shared recogParam with the frame, rotation and a
 * region of interest, runs recognition, and hands a single read plate to parseResult. parseResult
 * crops the plate out of the recognised frame and encodes it as Base64 JPEG. freeKernalOpera
 * unbinds, and resetRecogArgu and startOcr return early while binder is null.
 */
package com.telnero.ocr;

import android.app.Service;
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
import android.widget.Toast;

import com.kernal.plateid.PlateCfgParameter;
import com.kernal.plateid.PlateRecognitionParameter;
import com.kernal.plateid.RecogService;
import com.kernal.plateid.TH_PlateIDCfg;
import com.telnero.utils.OcrRecogResult;
import com.telnero.utils.Constants;
import com.telnero.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import kernal.sun.misc.BASE64Encoder;

/**
 * 车牌识别
 */
public class RecogOperaCarNo {
    /**
     * Copied from recogParam after each recognition, even a failed one, and read by parseResult to
     * know whether width and height are swapped.
     */
    public int rotateType = 0;// 识别时的旋转类型(0~3)
    public PlateRecognitionParameter recogParam;
    /**
     * Stays -1 until the service connects, and 0 means the SDK initialised.
     */
    public int iInitPlateIDSDK = -1;
    /**
     * Null until the service connects and again after freeKernalOpera.
     */
    public RecogService.MyBinder binder;
    public Context context;

    public RecogOperaCarNo(Context context) {
        recogParam = new PlateRecognitionParameter();
        this.context = context;
    }

    public void initOcr(final int iInitAuth, final int iInitReco) {
        // Replaces the parameter object made in the constructor, so any region of interest set
        // before this call is dropped.
        recogParam = new PlateRecognitionParameter();
        recogParam.devCode = Devcode.devcode;

        recogParam.plateIDCfg.scale = 1;
        Intent i = new Intent(context, RecogService.class);
        RecogService.recogModel = 0;
        // Bound through the application context so the binding is not tied to the caller's
        // lifetime; freeKernalOpera unbinds through the same context.
        context.getApplicationContext().bindService(i, recogConn,
                Service.BIND_AUTO_CREATE);

    }

    /**
     * Unbinding must use the same recogConn instance that was bound, whatever the init code.
     */
    public void freeKernalOpera(Context context) {
        if (binder != null && recogConn != null) {

            context.getApplicationContext().unbindService(recogConn);
            // Cleared so a second call skips the unbind.
            binder = null;
        }
    }

    public ServiceConnection recogConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // binder is left set here, and the binding stays for freeKernalOpera to release.
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (RecogService.MyBinder) service;
            iInitPlateIDSDK = binder.getInitPlateIDSDK();
            // 0 means the engine initialised and gets the stored thresholds; any other code is
            // shown to the user, and binder stays set either way.
            if (iInitPlateIDSDK == 0) {

                resetRecogArgu();

            } else {
                Toast.makeText(context,
                        "错误码：" + iInitPlateIDSDK, Toast.LENGTH_LONG)
                        .show();

            }
        }
    };

    public void resetRecogArgu() {
        if (binder == null) {
            return;
        }
        PlateCfgParameter cfg = new PlateCfgParameter();
        // The stored strings come back as integers, e.g. level 3 written by beforeGetConfig gives
        // 7 here; with nothing stored the defaults 6 and 5 apply.
        cfg.nOCR_Th = RecogCarNoConfig.getOption(context, RecogCarNoConfig.KEY_OCR_THRESHOLD, 6);// OCR识别阈值
        cfg.nPlateLocate_Th = RecogCarNoConfig.getOption(context, RecogCarNoConfig.KEY_PLATE_LOCATE_THRESHOLD, 5);// 车牌定位阈值
        cfg.szProvince = "";// 默认的车牌简称

        // 各类车牌的识别设置
        cfg.individual = 0;
        cfg.tworowyellow = 2;
        cfg.armpolice = 4;
        cfg.tworowarmy = 6;
        cfg.tractor = 8;
        cfg.embassy = 12;
        cfg.armpolice2 = 16;
        cfg.consulate = 22;
        cfg.newEnergy = 24;

        binder.setRecogArgu(cfg, 6);

    }

    /**
     * 车牌识别
     *
     * @param data     识别数据
     * @param previewSize 预览尺寸
     * @return 返回识别结果
     */
    public OcrRecogResult startOcr(byte[] data, Camera.Size previewSize, int rotation) {
        if (binder == null) {
            return null;
        }
        // The rotation is 0–3. 0 and 2 use the landscape ROI, 1 and 3 the portrait ROI. Any
        // other value keeps the previous ROI.
        recogParam.plateIDCfg.bRotate = rotation;
        recogParam.picByte = data;
        // Width and height must be set before the ROI helpers below, which size the frame from
        // them.
        recogParam.width = previewSize.width;
        recogParam.height = previewSize.height;

        if (rotation == 0 || rotation == 2) {
            setPlateRoiHorizontal();

        }
        if (rotation == 1 || rotation == 3) {
            setPlateRoiVertical();

        }

        String[] recogResult = binder.doRecogDetail(recogParam);

        int nRet = binder.getnRet();
        rotateType = recogParam.plateIDCfg.bRotate;
        // A non-zero engine code yields a result with empty text and the code in errorMsg, unlike
        // the null returned when nothing is read.
        if (nRet != 0) {

            OcrRecogResult result = new OcrRecogResult();
            result.errorMsg = "识别错误，错误码：" + nRet;
            result.result = "";
            return result;
        }

        if (recogResult[0] == null || recogResult[0].equals("")
                || recogResult[0].equals(" ")) {

            return null;
        }
        return parseResult(recogResult);
    }

    /**
     * 解析识别结果
     *
     * @param results 识别结果
     * @return 返回解析过的识别结果
     */
    public final OcrRecogResult parseResult(String[] results) {
        // Several plates are separated by semicolons; only a single plate is cropped, otherwise
        // the returned result has neither text nor image set.
        String[] plates = results[0].split(";");
        OcrRecogResult result = new OcrRecogResult();
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            ByteArrayOutputStream plateStream = new ByteArrayOutputStream();

            if (plates.length == 1) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

                opts.inPurgeable = true;
                opts.inInputShareable = true;

                Bitmap image = null;
                int height = 0;
                int width = 0;

                // For portrait rotations the recognised frame is the preview turned, e.g. a
                // 1280x720 preview becomes width 720 and height 1280.
                if (rotateType == 1 || rotateType == 3) {
                    height = recogParam.width;
                    width = recogParam.height;
                }

                if (rotateType == 0 || rotateType == 2) {
                    height = recogParam.height;
                    width = recogParam.width;
                }

                // results[7..10] give the plate box in the recognised frame, e.g. left 100 and
                // right 400 give a plate width of 300.
                int left = Integer.parseInt(results[7]);
                int top = Integer.parseInt(results[8]);
                int right = Integer.parseInt(results[9]);
                int bottom = Integer.parseInt(results[10]);

                int plateWidth = right - left;
                int plateHeight = bottom - top;

                YuvImage img = new YuvImage(binder.getRecogData(),
                        ImageFormat.NV21, width, height, null);// 将nv21格式的数据转换成jpg图片

                // The whole frame is compressed to JPEG at quality 80 and decoded again only to
                // get a Bitmap to cut the plate from.
                img.compressToJpeg(new Rect(0, 0, width, height), 80, stream);

                image = BitmapFactory.decodeByteArray(stream.toByteArray(), 0,
                        stream.size(), opts);
                // createBitmap throws if the plate box reaches outside the decoded frame; only
                // IOException is caught below, so that propagates to startOcr's caller.
                Bitmap plateImg = Bitmap.createBitmap(image, left, top,
                        plateWidth, plateHeight);

                plateImg.compress(Bitmap.CompressFormat.JPEG, 80, plateStream);

                result.savedImageStr = new BASE64Encoder().encode(plateStream
                        .toByteArray());
                result.result = results[0];
            }

            stream.close();
            plateStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public final void setPlateRoiHorizontal() {
        // The ROI is in frame pixels, taken from the landscape car-number scan frame for the
        // current frame size.
        Rect rect = Utils.getFrame(
                Constants.SCAN_TYPE_CAR_NO, true,
                recogParam.width,
                recogParam.height, true);

        TH_PlateIDCfg plateIDCfg = recogParam.plateIDCfg;
        plateIDCfg.left = rect.left;
        plateIDCfg.top = rect.top;
        plateIDCfg.right = rect.right;
        plateIDCfg.bottom = rect.bottom;
    }

    public final void setPlateRoiVertical() {
        // Width and height are passed swapped to request the portrait frame.
        Rect rect = Utils.getFrame(
                Constants.SCAN_TYPE_CAR_NO, false,
                recogParam.height,
                recogParam.width, true);

        // Each side that the frame helper reports as zero or negative falls back on its own to a
        // centred quarter box, e.g. a 1280x720 frame gives left 320, top 180, right 960, bottom
        // 540.
        recogParam.plateIDCfg.left = rect.left <= 0 ? recogParam.width / 4
                : rect.left;
        recogParam.plateIDCfg.top = rect.top <= 0 ? recogParam.height / 4
                : rect.top;
        recogParam.plateIDCfg.right = rect.right <= 0 ? recogParam.width / 2
                + recogParam.width / 4
                : rect.right;
        recogParam.plateIDCfg.bottom = rect.bottom <= 0 ? recogParam.height - recogParam.height / 4
                : rect.bottom;
    }
}
