/*
 * Static entry points for the VIN recognition engine. The flag setters write VinConfig fields.
 * initVinKernal prepares the license and model files, starts the engine through the VINAPI
 * singleton and records success in initialized. getVinVersion checks that flag before querying the
 * engine.
 */
package com.telnero.vin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.telnero.utils.StreamUtil;

/**
 * vin识别sdk接口
 */
public class VinOcrApi {
    /**
     * True only after an initVinKernal call whose engine return code was 0; while false,
     * getVinVersion returns an empty string.
     */
    public static boolean initialized = false;
    public static void setDebugScanBack(boolean flag){
        VinConfig.isDebugBack = flag;
    }
    public static void setDebugScanGet(boolean flag){
        VinConfig.isDebugGet = flag;
    }
    public static void setImportCrop(boolean flag){
        VinConfig.isImportCrop = flag;
    }
    public static void setLicTip(boolean flag){
        VinConfig.isLicTip = flag;
    }
    public static void setScanImport(boolean flag){
        VinConfig.isImportScan = flag;
    }


    /**
     * 识别引擎初始化
     *
     * @param context activity
     * @param licName 授权文件的标识名(不包含.lic的后缀)
     *                如果文件名为xxxx.lic  ，请输入xxxx作为参数
     *                如果此接口调用不成功，会返回非零错误码。
     */
    public static int initVinKernal(Context context, String licName) {
        //授权文件检查
        if (TextUtils.isEmpty(licName))
            throw new RuntimeException("please set right lic info (context,licName");
        // The license file and three model and dictionary files go through
        // StreamUtil.initLicenseFile before the engine init call below.
        VinConfig.licenseId = licName + ".lic";
        StreamUtil.initLicenseFile(context, licName + ".lic");
        StreamUtil.initLicenseFile(context, "vin_line_moblie.mnn");
        StreamUtil.initLicenseFile(context, "vin_recog_moblie.dic");
        StreamUtil.initLicenseFile(context, "vin_recog_moblie.mnn");
        int ret = VINAPI.getVinInstance().initVinKernal(context);
        Log.d("初始化返回码:", ret + "");
        // Any nonzero code leaves initialized false and is returned to the caller unchanged.
        initialized = (ret == 0);
        Log.d("Vin-OCR版本号:", VINAPI.getVinInstance().VinGetVersionInfo()+"."+VINAPI.getVinInstance().VERSION_CODE);
        return ret;
    }

    /**
     * 释放内存
     */
    public static void releaseVinKernal() {
        VINAPI.getVinInstance().releaseKernal();
    }

    /**
     * 获取版本号
     *
     * @return 版本号, 未初始化成功时返回空串
     */
    public static String getVinVersion() {
        if (!initialized) {
            return "";
        }
        String ret = VINAPI.getVinInstance().VinGetVersionInfo();
        Log.d("Vin-OCR版本号:", ret+"."+VINAPI.getVinInstance().VERSION_CODE);
        // The result joins the engine version and VERSION_CODE with a dot.
        return ret + "."+VINAPI.getVinInstance().VERSION_CODE;
    }

}
