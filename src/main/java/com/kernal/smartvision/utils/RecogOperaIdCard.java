/*
 * Reads a document of type nMainIDX from camera frames through a bound recognition service.
 * initOcr sets static service options and binds; the connection stores recogBinder. startOcr maps
 * the frame's orientation in degrees to a rotate type and region of interest, loads the buffer,
 * and gives up on the frame unless side-line detection and a clarity check pass. It then runs
 * recognition with a crop path under the app's pictures folder. getResult turns the result codes
 * into an error message or a JSON string of fields plus a base64 image read from the saved crop.
 * freeKernalOpera unbinds once.
 */
package com.kernal.smartvision.utils;

import com.telnero.utils.Utils;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.os.IBinder;

import com.kernal.smartvision.R;
import com.telnero.ocr.Devcode;

import java.util.HashMap;

import kernal.idcard.android.RecogParameterMessage;
import kernal.idcard.android.RecogService;
import kernal.idcard.android.ResultMessage;

import org.json.JSONObject;

/**
 * @Description:证件识别操作工具类
 */
public class RecogOperaIdCard {
    public Context context;

    public RecogService.recogBinder recogBinder;
    /**
     * Static, so it is shared by all instances; initOcr copies it to the service and each
     * recognition request uses it.
     */
    public static int nMainIDX = 6;//识别证件类型
    public RecogOperaIdCard(Context context) {
        this.context = context;
    }

    public ServiceConnection recogConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Until this runs, startOcr returns null for every frame.
            recogBinder = (RecogService.recogBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            recogBinder = null;
        }
    };


    public void initOcr() {
        // These static service options are set before bindService so they are already in place
        // when the bind starts the service.
        RecogService.isRecogByPath = false;
        RecogService.nMainID = nMainIDX;
        RecogService.isOnlyReadSDAuthmodeLSC = false;
        Intent intent = new Intent(context, RecogService.class);
        context.getApplicationContext().bindService(intent, recogConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * @param data 图片文件二进制数据
     * @param size 相机参数
     * @param curOrientation 方向类型
     * @return OCR识别结果
     */
    public VINRecogResult startOcr(byte[] data, Camera.Size size, int curOrientation) {
        Rect rect;
        // Swapped on purpose: LoadBufferImageEx receives nTmpHeight then nTmpWidth, i.e. camera
        // width then height; a 1280×720 preview passes 1280, 720.
        int nTmpWidth = size.height;
        int nTmpHeight = size.width;
        byte[] temp = data;
        try {
            if (null == recogBinder) return null;
            // Degrees 0, 90, 180, 270 map to rotate types 0, 1, 2, 3; any other value sets neither
            // rotation nor region.
            if (curOrientation == 0) {
                recogBinder.SetRotateType(0);
            } else if (curOrientation == 180) {
                recogBinder.SetRotateType(2);
            } else if (curOrientation == 90) {
                recogBinder.SetRotateType(1);
            } else if (curOrientation == 270) {
                recogBinder.SetRotateType(3);
            }

            // Portrait passes height before width, landscape width before height, matching the
            // orientation the frame is read in.
            if (curOrientation == 90 || curOrientation == 270) {
                rect = Utils.getFrame(com.telnero.utils.Constants.SCAN_TYPE_CODE_VL, false, size.height, size.width, true);
                recogBinder.SetROI(rect.left, rect.top, rect.right, rect.bottom);
            }
            if (curOrientation == 0 || curOrientation == 180) {
                rect = Utils.getFrame(com.telnero.utils.Constants.SCAN_TYPE_CODE_VL, true, size.width, size.height, true);
                recogBinder.SetROI(rect.left, rect.top, rect.right, rect.bottom);
            }
            recogBinder.SetVideoStreamCropTypeEx(0);
            int nRet = recogBinder.LoadBufferImageEx(temp, nTmpHeight, nTmpWidth, 24, 0);
            // A nonzero load code falls through to the final return null.
            if (nRet == 0) {
                int confirsidelinenums = recogBinder.ConfirmSideLineEx(0);
                // A negative count means the document edges were not found, so the frame is
                // dropped and the caller can try the next one.
                if (confirsidelinenums < 0) {
                    return null;
                } else {
                    //检查图像是否清晰
                    int nResultPicClear = recogBinder.CheckPicIsClearEx();
                    if (nResultPicClear != 0) {
                        return null;
                    } else {
                        RecogParameterMessage recogParameterMessage = new RecogParameterMessage();
                        recogParameterMessage.nTypeLoadImageToMemory = 0;
                        recogParameterMessage.nMainID = nMainIDX;
                        recogParameterMessage.nSubID[0] = 0;
                        recogParameterMessage.GetSubID = true;
                        recogParameterMessage.GetVersionInfo = true;
                        recogParameterMessage.logo = "";
                        recogParameterMessage.userdata = "";
                        recogParameterMessage.sn = "";
                        recogParameterMessage.authfile = "";
                        recogParameterMessage.isSaveCut = true;
                        recogParameterMessage.triggertype = 0;
                        recogParameterMessage.devcode = Devcode.devcode;

                        recogParameterMessage.isOnlyClassIDCard = true;
                        recogParameterMessage.lpHeadFileName = "";
                        recogParameterMessage.lpFileName = null;
                        recogParameterMessage.isCut = false;
                        // getExternalFilesDir can return null when external storage is
                        // unavailable; the resulting NullPointerException is caught below and the
                        // frame yields null.
                        recogParameterMessage.cutSavePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/id-card/" + Utils.pictureName() + ".jpg";
                        recogParameterMessage.isCut = false;

                        recogParameterMessage.Scale = 1;

                        ResultMessage resultMessage = recogBinder.getRecogResult(recogParameterMessage);
                        return getResult(resultMessage, recogParameterMessage.cutSavePath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public VINRecogResult getResult(ResultMessage mResultMessage, String cutSavePath) {
        VINRecogResult result = new VINRecogResult();
        String sMessage = "";
        // Codes are checked in order: authority, init, image load, recognition; only the first
        // failure is reported.
        if (mResultMessage.ReturnAuthority == -100000) {
            sMessage = context.getString(R.string.exception) + mResultMessage.ReturnAuthority;
        } else if (mResultMessage.ReturnAuthority != 0) {
            sMessage = context.getString(R.string.exception1) + mResultMessage.ReturnAuthority;
        } else if (mResultMessage.ReturnInitIDCard != 0) {
            sMessage = context.getString(R.string.exception2) + mResultMessage.ReturnInitIDCard;
        } else if (mResultMessage.ReturnLoadImageToMemory != 0) {
            if (mResultMessage.ReturnLoadImageToMemory == 1) {
                sMessage = context.getString(R.string.exception4) + mResultMessage.ReturnLoadImageToMemory;
            } else if (mResultMessage.ReturnLoadImageToMemory == 3) {
                sMessage = context.getString(R.string.exception3) + mResultMessage.ReturnLoadImageToMemory;
            } else {
                sMessage = context.getString(R.string.exception5) + mResultMessage.ReturnLoadImageToMemory;
            }
        } else if (mResultMessage.ReturnRecogIDCard <= 0) {
            if (mResultMessage.ReturnRecogIDCard == -6) {
                sMessage = context.getString(R.string.exception9);
            } else {
                sMessage = context.getString(R.string.exception6) + mResultMessage.ReturnRecogIDCard;
            }
        } else {
            String[] resultText = mResultMessage.GetRecogResult;
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("typeId", Constants.SCAN_TYPE_DRIVER_CARD);

            // Indexes 1 and 3 to 10 are mapped; index 2 is not used.
            if (resultText.length > 0) {
                map.put("carNo", resultText[1]);    //车牌号码
                map.put("naCustomer", resultText[3]);    //所有人
                map.put("address", resultText[4]);    //地址
                map.put("factoryCode", resultText[5]);    //厂牌
                map.put("vin", resultText[6]);    //车架号
                map.put("engineNumber", resultText[7]);    //发动机号
                map.put("registerDate", resultText[8]);    //注册日期
                map.put("cardDate", resultText[9]);    //领证日期
                map.put("usage", resultText[10]);    //使用性质
            }

            // The crop file is read into a base64 string and then deleted, so it lasts only for
            // this call.
            if (cutSavePath != null && !cutSavePath.equals("")) {
                String savedImageStr = Utils.GetOperaIdCardImageStr(cutSavePath);
                result.savedImageStr = savedImageStr;
                Utils.deleteFile(cutSavePath);
            }
            result.result = new JSONObject(map).toString();
            return result;
        }
        // Every failure returns empty text.
        result.result = "";
        if (mResultMessage.ReturnRecogIDCard != -6) {
            result.errorMsg = sMessage;
        }
        return result;
    }

    /**
     * @Description:释放资源
     */
    public void freeKernalOpera(Context context) {
        // initOcr bound the service, connected or not by now. recogConn is cleared after
        // unbinding, so a repeated call does nothing.
        if (recogConn != null) {
            context.getApplicationContext().unbindService(recogConn);
            recogConn = null;
            // Clearing the binder makes later startOcr calls return null.
            recogBinder = null;
        }
    }
}
