/*
 * Reads document fields such as plate number, VIN and engine number from camera frames through a
 * bound recognition service. initOcr sets static service flags and binds, and recogBinder is kept
 * while connected. startOcr sets rotation and region of interest, then runs full recognition only
 * when the frame loads, its edges are located and it is judged clear. Anything else, or any
 * exception, gives null so the next frame can try. getResult turns the engine's field array into a
 * JSON string plus a Base64 image of the cut file, or into a localised error message.
 */
package com.telnero.ocr;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.os.IBinder;

import com.kernal.smartvision.R;
import com.telnero.utils.OcrRecogResult;
import com.telnero.utils.Constants;
import com.telnero.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import kernal.idcard.android.RecogParameterMessage;
import kernal.idcard.android.RecogService;
import kernal.idcard.android.ResultMessage;

import org.json.JSONObject;

public class RecogOperaIdCard {
    public RecogService.recogBinder recogBinder;
    /**
     * Static, so shared by every instance; initOcr copies it into the service and startOcr into
     * each request, so a change takes full effect only before initOcr.
     */
    public static int nMainIDX = 6;
    public Context context;

    public RecogOperaIdCard(Context context) {
        this.context = context;
    }

    /**
     * 初始化识别引擎
     */
    public void initOcr() {
        RecogService.isRecogByPath = false;
        RecogService.nMainID = nMainIDX;
        RecogService.isOnlyReadSDAuthmodeLSC = false;
        Intent i = new Intent(context, RecogService.class);
        context.getApplicationContext().bindService(i, recogConn, Service.BIND_AUTO_CREATE);
    }

    /**
     * 释放引擎资源
     */
    public void freeKernalOpera(Context context) {
        // initOcr bound the service, connected or not by now. recogConn is cleared after
        // unbinding, so a repeated call does nothing.
        if (recogConn != null) {

            context.getApplicationContext().unbindService(recogConn);
            // recogConn is null from here on, so initOcr must not be called again on this
            // instance.
            recogConn = null;
            recogBinder = null;
        }
    }

    public ServiceConnection recogConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // startOcr returns null after this until the service reconnects.
            recogBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            recogBinder = (RecogService.recogBinder) service;
        }
    };

    /**
     * 证件识别
     *
     * @param data        图片数据
     * @param previewSize 预览尺寸
     * @return 返回识别结果
     */
    public OcrRecogResult startOcr(byte[] data, Camera.Size previewSize, int rotation) {
        int image_height = previewSize.height;
        int image_width = previewSize.width;
        try {
            // Null before the service connects, after a disconnect and after freeKernalOpera.
            if (recogBinder == null)
                return null;
            recogBinder.SetRotateType(rotation);

            // Portrait rotations ask for the frame with width and height swapped, landscape ones
            // with them in order; rotation values outside 0 to 3 leave the previous ROI in place.
            if (rotation == 1 || rotation == 3) {

                Rect rect = Utils.getFrame(Constants.SCAN_TYPE_DRIVER_CARD, false, previewSize.height, previewSize.width, true);
                recogBinder.SetROI(rect.left, rect.top, rect.right, rect.bottom);
            }
            if (rotation == 0 || rotation == 2) {
                Rect rect = Utils.getFrame(Constants.SCAN_TYPE_DRIVER_CARD, true, previewSize.width, previewSize.height, true);
                recogBinder.SetROI(rect.left, rect.top, rect.right, rect.bottom);
            }


            // 设置视频流的截边方式
            recogBinder.SetVideoStreamCropTypeEx(0);

            // Each stage gates the next: load must return 0, edge location any value from 0 up,
            // and the clarity check 0; failing any stage falls through to null.
            int isLoadSuccess = recogBinder.LoadBufferImageEx(data,
                    image_width, image_height, 24, 0);
            if (isLoadSuccess == 0) {

                int isLocateSuccess = recogBinder.ConfirmSideLineEx(0);
                if (isLocateSuccess >= 0) {
                    int isClear = recogBinder.CheckPicIsClearEx();
                    if (isClear == 0) {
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
                        recogParameterMessage.triggertype = 0; // 检测模式
                        recogParameterMessage.devcode = Devcode.devcode;// devcode
                        recogParameterMessage.isOnlyClassIDCard = true;
                        recogParameterMessage.lpHeadFileName = "";
                        recogParameterMessage.lpFileName = null;
                        recogParameterMessage.isCut = false; // 不设置截边

                        // 指定切边路径
                        recogParameterMessage.cutSavePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/id-card" + "/" + Utils.pictureName() + ".jpg";
                        recogParameterMessage.isCut = false; // 不设置截边
                        recogParameterMessage.Scale = 1;
                        ResultMessage resultMessage = recogBinder.getRecogResult(recogParameterMessage);
                        // cutSavePath gets a fresh file name on each call; getResult reads and
                        // then deletes that file.
                        OcrRecogResult result = getResult(resultMessage, recogParameterMessage.cutSavePath);
                        return result;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public OcrRecogResult getResult(ResultMessage resultMessage, String imgPath) {
        OcrRecogResult result = new OcrRecogResult();
        String strResult = null;
        int authResult = resultMessage.ReturnAuthority;
        int returnInitIDCard = resultMessage.ReturnInitIDCard;
        int ReturnLoadImageToMemory = resultMessage.ReturnLoadImageToMemory;
        int ReturnRecogIDCard = resultMessage.ReturnRecogIDCard;

        // Success needs authorisation, init and image load all 0 and a positive recognition code.
        if (authResult == 0 && returnInitIDCard == 0
                && ReturnLoadImageToMemory == 0 && ReturnRecogIDCard > 0) {
            String[] resultArr = resultMessage.GetRecogResult;
            Map<String, Object> map = new HashMap<>();
            map.put("typeId", Constants.SCAN_TYPE_DRIVER_CARD);

            // Fields come from fixed positions 1 and 3 to 10 of the engine array; positions 0 and
            // 2 are not read.
            if (resultArr.length > 0) {

                // 车牌号
                map.put("carNo", resultArr[1]);

                // 车主名称
                map.put("naCustomer", resultArr[3]);

                // 住址
                map.put("address", resultArr[4]);

                // 厂牌型号
                map.put("factoryCode", resultArr[5]);

                // 车辆识别代码
                map.put("vin", resultArr[6]);

                // 发动机号码
                map.put("engineNumber", resultArr[7]);

                // 注册日期
                map.put("registerDate", resultArr[8]);

                // 发证日期
                map.put("cardDate", resultArr[9]);

                // 使用性质
                map.put("usage", resultArr[10]);
            }
            // The cut image is read into a string and its file deleted, so files do not pile up
            // across frames.
            if (imgPath != null && !imgPath.equals("")) {
                result.savedImageStr = Utils.GetOperaIdCardImageStr(imgPath);
                Utils.deleteFile(imgPath);
            }
            // The JSON keys come from the map, and typeId carries SCAN_TYPE_DRIVER_CARD so the
            // caller can tell which scan produced it.
            result.result = new JSONObject(map).toString();
            return result;
        }

        // The first failing stage, checked in engine order, picks the message; -100000 gets its
        // own text ahead of other authorisation failures.
        if (authResult == -100000) {
            strResult = context.getString(R.string.exception)+resultMessage.ReturnAuthority;
        } else if (authResult != 0) {
            strResult = context.getString(R.string.exception1)+resultMessage.ReturnAuthority;
        } else if (returnInitIDCard != 0) {
            strResult = context.getString(R.string.exception2)+resultMessage.ReturnInitIDCard;
        } else if (ReturnLoadImageToMemory != 0) {
            if (ReturnLoadImageToMemory == 3) {
                strResult =context.getString(R.string.exception3) + resultMessage.ReturnLoadImageToMemory;
            } else if (ReturnLoadImageToMemory == 1) {
                strResult = context.getString(R.string.exception4) + resultMessage.ReturnLoadImageToMemory;
            } else {
                strResult = context.getString(R.string.exception5) + resultMessage.ReturnLoadImageToMemory;
            }
        } else if (ReturnRecogIDCard == -6) {
            strResult = context.getString(R.string.exception9);
        } else {
            strResult = context.getString(R.string.exception6) + resultMessage.ReturnRecogIDCard;
        }
        result.result = "";
        // For a recognition code of -6 the caller gets an empty result with no error text.
        if (ReturnRecogIDCard != -6) {
            result.errorMsg = strResult;
        }
        return result;
    }

}
