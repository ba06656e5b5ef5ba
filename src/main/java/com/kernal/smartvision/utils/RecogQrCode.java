/*
 * Turns a scanned or decoded barcode/QR code into a result for the calling screen. startOcr
 * decodes raw frame bytes unless recognition is paused. handleQrCodeScanResult then either stores
 * the code directly or, in stuff-scanner mode, looks it up over HTTP and stores the returned
 * detail in scanStuffResult. After that, resumeScanAfterDialog reopens the camera two seconds
 * later, or stopScanAndFinish pauses recognition, packs scanStuffResult into a JSON "result" extra
 * and finishes the activity. The pause flag and camera handler live on whichever of the two
 * CameraActivity types hosts this object, so the activity passed in must be one of them.
 */
package com.kernal.smartvision.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.kernal.smartvision.ocr.CameraActivity;
import com.kernal.smartvision.scan.HuaweiScanUtil;
import com.telnero.utils.OcrRecogResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 条码/二维码识别
 */
public class RecogQrCode {
    public static String logTag = RecogQrCode.class.getSimpleName();
    public Activity activity;
    public String sessionId;
    public String serverUrl;
    public boolean multiScanModel;
    public boolean stuffScanner;
    public int mSelectedQrButtonIndex;
    public String carCategoryId;
    /**
     * In stuff-scanner mode each successful lookup appends one detail object. Otherwise index 0
     * holds the raw code text, and each new scan overwrites it.
     */
    public JSONArray scanStuffResult = new JSONArray();

    /**
     * Missing keys fall back to empty strings or false. An absent serverUrl therefore leaves the
     * request URL as just the path constant.
     */
    public RecogQrCode(Activity activity, JSONObject info) {
        this.activity = activity;
        this.sessionId = info.optString("sessionId", "");
        this.multiScanModel = info.optBoolean("isMultiScanModel", false);
        this.setStuffScanner(info.optBoolean("isStuffScanner",false));
        this.carCategoryId =info.optString("carCategoryId");
        this.serverUrl=info.optString("serverUrl");
    }


    public boolean getIsStuffScanner() {
        return stuffScanner;
    }

    public JSONArray getScanStuffResult() {
        return scanStuffResult;
    }

    /**
    *  条码/二维码扫描结果处理及识别结束处理
    * @param data
    * @param scanType
    */
    public void handleQrCodeScanResult(Intent data, int scanType) {
        // The scanned text arrives as the SCAN_RESULT extra; null or empty means nothing was read.
        String codeResult = data.getStringExtra("SCAN_RESULT");
        final Dialog progressDialog = ViewUtil.CreateProgressDialog4Camera(activity);
        // A null dialog means the activity is finishing or destroyed, so the scan is dropped with
        // no UI and no setResult.
        if (progressDialog == null) {
            return;
        }
        try {
            if (codeResult != null && !"".equals(codeResult)) {
                if (this.getIsStuffScanner()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("barCode", codeResult);
                    params.put("carCategoryId", carCategoryId);
                    // The code and car category go as query parameters on a GET that carries the
                    // session id. The progress dialog stays up until onFinished.
                    HttpClientUtil.doGetWithSessionId(serverUrl + Constants.SCAN_STUFF_URL, sessionId, params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            try {
                                JSONObject stuffInfo = new JSONObject(s);
                                // Only status "ok" counts as a hit. The detail is appended at the
                                // current length, so after two hits it lands at index 2.
                                if ("ok".equals(stuffInfo.getString("status"))) {
                                    JSONObject detail = stuffInfo.getJSONObject("detail");
                                    getScanStuffResult().put(getScanStuffResult().length(), detail);
                                    ViewUtil.showToast(activity, detail.getString("showName"), true);
                                    // In multi-scan mode scanning continues and results keep
                                    // accumulating; otherwise the first hit ends the scan.
                                    if (multiScanModel) {
                                        resumeScanAfterDialog(progressDialog);
                                    } else {
                                        stopScanAndFinish(progressDialog,scanType);
                                    }
                                } else {
                                    // A rejected code shows the server's message and resumes
                                    // scanning instead of finishing.
                                    ViewUtil.showToast(activity, stuffInfo.getString("msg"), false);
                                    resumeScanAfterDialog(progressDialog);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            ViewUtil.showToast(activity, throwable.getLocalizedMessage(), false);
                            resumeScanAfterDialog(progressDialog);
                        }

                        @Override
                        public void onCancelled(CancelledException e) {

                        }

                        @Override
                        public void onFinished() {
                            // This runs after both success and error, so the dialog is closed even
                            // when parsing the reply throws.
                            ViewUtil.dismissDialog(progressDialog);
                        }
                    });
                } else {
                    // Plain mode keeps only the latest code, in slot 0, and finishes at once.
                    getScanStuffResult().put(0, codeResult);
                    stopScanAndFinish(progressDialog, scanType);
                }
            } else {
                // No code came back: nothing to report, so the dialog goes again.
                ViewUtil.dismissDialog(progressDialog);
            }
        } catch (Exception e) {
            Log.d(logTag, "This should never happen");
        }
    }

    public void setScanStuffResult(JSONArray scanStuffResult) {
        this.scanStuffResult = scanStuffResult;
    }

    /**
     * 条码/二维码识别
     *
     * @param data
     * @param width
     * @param height
     * @return
     */
    public OcrRecogResult startOcr(byte[] data, int width, int height) {
        OcrRecogResult result = null;
        // While paused no frame is decoded and null is returned, the same as for a frame with no
        // code.
        if (isPauseRecog()) {
            return result;
        }
        String recogResult = HuaweiScanUtil.scanFromBytes(activity, data, width, height);
        if (recogResult == null || "".equals(recogResult)) {
            return result;
        }
        result = new OcrRecogResult();
        result.result = recogResult;
        return result;
    }


    public void initOcr() {
    }

    public void freeKernalOpera(Context context) {
    }

    /**
     * Closes the dialog on the UI thread, then 2000 ms later clears the pause flag and sends
     * OPEN_CAMERA to the host's camera handler. The delayed Handler binds to the calling thread's
     * Looper, so the calling thread must have one.
     */
    public final void resumeScanAfterDialog(final Dialog progressDialog) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ViewUtil.dismissDialog(progressDialog);
            }
        });
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                setPauseRecog(false);
                Message msg = new Message();
                msg.what = Constants.OPEN_CAMERA;
                cameraHandler().sendMessage(msg);
                cameraHandler().obtainMessage(Constants.OPEN_CAMERA);
            }
        }, 2000L);
    }

    /**
     * Defaults to finishing the activity once the result is set.
     */
    public void stopScanAndFinish(Dialog d, int scanType) {
        stopScanAndFinish(d, scanType, true);
    }

    public void stopScanAndFinish(final Dialog d, int scanType, boolean destroyActivity) {
        // Pausing first keeps startOcr from decoding more frames while the result is returned.
        setPauseRecog(true);
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                ViewUtil.dismissDialog(d);
            }
        });
        // 只有这两种扫描类型才返回结果
        switch (scanType) {
            // Any other scan type sets no result and does not finish the activity, even when
            // destroyActivity is true.
            case Constants.SCAN_TYPE_QRCODE:
            case Constants.SCAN_TYPE_EXPRESS_CODE:
                JSONObject result = new JSONObject();
                try {
                    result.put("typeId", scanType);
                    // An empty array is reported as cancelled, with empty text.
                    if (this.getScanStuffResult().length() > 0) {
                        if (this.getIsStuffScanner()) {
                            // Stuff mode sends the whole array, serialized as a JSON string, in
                            // text.
                            result.put("text", this.getScanStuffResult().toString());
                        } else {
                            // The button index is sent 1-based: a stored index of 0 becomes
                            // selectButton 1.
                            result.put("selectButton", this.mSelectedQrButtonIndex + 1);
                            result.put("text", this.getScanStuffResult().getString(0));
                        }
                        result.put("cancelled", false);
                    } else {
                        result.put("text", "");
                        result.put("cancelled", true);
                    }
                } catch (JSONException e) {
                    Log.d(logTag, "This should never happen");
                }
                Intent intent = new Intent();
                intent.putExtra("result", result.toString());
                // RESULT_OK is set in the cancelled case too, so the caller has to read the
                // cancelled field.
                this.activity.setResult(Activity.RESULT_OK, intent);
                if (destroyActivity) {
                    this.activity.finish();
                }
        }

    }

    /**
     * The pause flag and camera handler of the scan screen this reader serves: the kernal
     * CameraActivity or the com.telnero one.
     */
    public final boolean isPauseRecog() {
        return activity instanceof CameraActivity ? CameraActivity.isPauseRecog : com.telnero.activity.CameraActivity.isPauseRecog;
    }

    /**
     * Writes a static flag, so the change reaches every instance of that CameraActivity type.
     */
    public final void setPauseRecog(boolean pause) {
        if (activity instanceof CameraActivity) {
            CameraActivity.isPauseRecog = pause;
        } else {
            com.telnero.activity.CameraActivity.isPauseRecog = pause;
        }
    }

    /**
     * Any activity that is not the first CameraActivity type is cast to the second, so a different
     * activity class throws ClassCastException.
     */
    public final Handler cameraHandler() {
        return activity instanceof CameraActivity ? ((CameraActivity) activity).cameraHandler
                : ((com.telnero.activity.CameraActivity) activity).cameraHandler;
    }

    public void setStuffScanner(boolean stuffScanner) {
        this.stuffScanner = stuffScanner;
    }

}
