/*
 * Decodes barcodes and QR codes from still images with the HMS scan kit in photo mode and reports
 * only the first decoded value. scanFromIntent loads a bitmap from an intent's content Uri and
 * scanFromPath loads one from a file; both report through ScanResultCallback. scanFromBytes
 * converts an NV21 camera frame to a bitmap by way of JPEG and returns the text or null. getFormat
 * turns the kit's scan type into a format name, and setSuccessResult puts the text and that name
 * into the activity result before finishing. Bitmaps never leave these methods; callers receive
 * only strings.
 */
package com.kernal.smartvision.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 华为扫码工具类
 */
public class HuaweiScanUtil {

    /**
     * 扫码回调接口
     */
    public interface ScanResultCallback {
        /**
         * Called with the decoded text and a name from getFormat.
         */
        void onScanSuccess(String result, String format);
        /**
         * Receives a message meant for the user; in exception cases the exception's message is
         * appended.
         */
        void onScanFailure(String error);
    }

    /**
     * 相册选择后扫码
     */
    public static void scanFromIntent(Activity activity, Intent intent, ScanResultCallback callback) {
        Bitmap bitmap = null;
        try {
            // 从 URI 获取 Bitmap
            Uri uri = intent.getData();
            bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);

            // 配置扫码选项
            HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                    .setPhotoMode(true)  // 图片模式
                    .create();

            // 解码 Bitmap
            HmsScan[] scanResults = ScanUtil.decodeWithBitmap(
                    activity,
                    bitmap,
                    options
            );

            // 处理结果
            if (scanResults != null && scanResults.length > 0 && scanResults[0] != null) {
                // Only the first result counts. A null array, an empty array, a null first entry
                // or empty text all fall through to the generic failure below.
                String result = scanResults[0].getOriginalValue();
                if (!TextUtils.isEmpty(result)) {
                    int scanType = scanResults[0].getScanType();
                    String format = getFormat(scanType);
                    // onScanSuccess runs inside the try block, so any exception it throws is
                    // caught below and also reported through onScanFailure.
                    callback.onScanSuccess(result, format);
                    return;
                }
            }

            callback.onScanFailure("识别失败，请重新识别");

        } catch (IOException e) {
            // I/O errors from loading the Uri get a message that differs from the one for other
            // exceptions.
            Log.e("HuaweiScanUtil", "scanFromIntent: ", e);
            callback.onScanFailure("识别失败，请重新识别: " + e.getMessage());
        } catch (Exception e) {
            Log.e("HuaweiScanUtil", "scanFromIntent: ", e);
            callback.onScanFailure("识别失败: " + e.getMessage());
        } finally {
            // 释放 Bitmap 内存
            if (bitmap != null && !bitmap.isRecycled()) {
                // Runs on every exit, including the early return after success, since only strings
                // leave this method.
                bitmap.recycle();
            }
        }
    }

    /**
     * 从文件路径扫码
     */
    public static void scanFromPath(Activity activity, String filePath, ScanResultCallback callback) {
        try {
            // 直接从文件解码 Bitmap
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Compared with the default ARGB_8888, a 1000x1000 image takes about 2 MB instead of 4
            // MB.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;  // 使用 RGB_565 减少内存
            // decodeFile returns null rather than throwing for a missing or non-image file, and
            // the check below turns that into a load failure.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);

            if (bitmap == null) {
                callback.onScanFailure("图片加载失败");
                return;
            }

            // 配置扫码选项
            HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                    .setPhotoMode(true)
                    .create();

            HmsScan[] scanResults = ScanUtil.decodeWithBitmap(
                    activity,
                    bitmap,
                    options
            );

            // 处理结果
            if (scanResults != null && scanResults.length > 0 && scanResults[0] != null
                    && !TextUtils.isEmpty(scanResults[0].getOriginalValue())) {
                // All the conditions sit in one test here, but the outcome matches scanFromIntent:
                // the first result's text when it is not empty, otherwise the generic failure.
                String result = scanResults[0].getOriginalValue();
                int scanType = scanResults[0].getScanType();
                String format = getFormat(scanType);
                callback.onScanSuccess(result, format);
            } else {
                callback.onScanFailure("识别失败，请重新识别");
            }

            // 释放 Bitmap
            bitmap.recycle();

        } catch (Exception e) {
            Log.e("HuaweiScanUtil", "scanFromPath: ", e);
            callback.onScanFailure("识别失败: " + e.getMessage());
        }
    }

    /**
     * 从 NV21 格式的相机帧数据扫码
     */
    public static String scanFromBytes(Context context, byte[] yPlaneData,
                                       int width, int height) {
        // Returns the decoded text, or null for every failure, including decode errors and running
        // out of memory, so a miss and an error look the same except in the log.
        Bitmap bitmap = null;
        try {
            // 将帧数据转换为 JPEG，以便解码为 Bitmap
            YuvImage yuv = new YuvImage(
                    yPlaneData,
                    ImageFormat.NV21,
                    width,
                    height,
                    null
            );

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The buffer must hold a full NV21 frame of width by height, which is width*height*3/2
            // bytes; 1280x720 needs 1,382,400. The whole frame is compressed.
            yuv.compressToJpeg(
                    new Rect(0, 0, width, height),
                    100,  // 质量
                    out
            );

            byte[] jpegBytes = out.toByteArray();

            // 解码为 Bitmap
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // 根据图像大小调整采样率，防止 OOM
            int maxDimension = Math.max(width, height);
            // The sample size divides each side and is chosen from the longer side. A 1920x1080
            // frame has 1920, which is not above 1920 but is above 1280, so the size is 2 and the
            // bitmap is about 960x540. A side of 3000 gives 4, and 1280 or less gives 1.
            if (maxDimension > 2560) {
                opts.inSampleSize = 4;
            } else if (maxDimension > 1920) {
                opts.inSampleSize = 3;
            } else if (maxDimension > 1280) {
                opts.inSampleSize = 2;
            } else {
                opts.inSampleSize = 1;
            }
            // ARGB_8888 keeps four bytes per pixel, so the sampling above is what limits memory.
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, opts);

            if (bitmap == null) {
                Log.e("HuaweiScanUtil", "scanFromBytes: Bitmap decode failed");
                return null;
            }

            // 配置扫码选项
            HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                    .setPhotoMode(true)
                    .create();

            HmsScan[] scanResults = ScanUtil.decodeWithBitmap(
                    context,
                    bitmap,
                    options
            );

            if (scanResults != null && scanResults.length > 0 && scanResults[0] != null) {
                String result = scanResults[0].getOriginalValue();
                if (!TextUtils.isEmpty(result)) {
                    // The decoded text is written to the debug log.
                    Log.d("HuaweiScanUtil", "scanFromBytes: scan success, result=" + result);
                    return result;
                }
            }

            return null;

        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to turn a
            // frame too large to decode into a null result.
            Log.e("HuaweiScanUtil", "scanFromBytes: OutOfMemoryError", e);
            return null;
        } catch (Exception e) {
            Log.e("HuaweiScanUtil", "scanFromBytes: ", e);
            return null;
        } finally {
            // 确保释放 Bitmap 内存
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 返回扫码成功结果并关闭页面
     */
    public static void setSuccessResult(Activity activity, String result, String format) {
        // If setResult or finish throws, the message is shown in a toast instead of being
        // rethrown.
        try {
            Intent intent = new Intent();
            // Callers read these two extras from the activity result.
            intent.putExtra("SCAN_RESULT", result);
            intent.putExtra("SCAN_RESULT_FORMAT", format);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } catch (Exception e) {
            Log.e("HuaweiScanUtil", "setSuccessResult: ", e);
            Toast.makeText(activity,
                    "返回结果失败: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 显示扫码错误
     */
    public static void showScanError(Activity activity, String error) {
        // Shows the error as a long toast and leaves the activity open.
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }

    /**
     * 获取码格式字符串
     */
    public static String getFormat(int scanType) {
        // Checks against HmsScanBase constants one at a time, so a QR result gives "QR_CODE". Any
        // type not listed here yields "UNKNOWN".
        if (scanType == HmsScanBase.QRCODE_SCAN_TYPE) {
            return "QR_CODE";
        } else if (scanType == HmsScanBase.AZTEC_SCAN_TYPE) {
            return "AZTEC";
        } else if (scanType == HmsScanBase.DATAMATRIX_SCAN_TYPE) {
            return "DATA_MATRIX";
        } else if (scanType == HmsScanBase.PDF417_SCAN_TYPE) {
            return "PDF_417";
        } else if (scanType == HmsScanBase.CODABAR_SCAN_TYPE) {
            return "CODABAR";
        } else if (scanType == HmsScanBase.CODE39_SCAN_TYPE) {
            return "CODE_39";
        } else if (scanType == HmsScanBase.CODE93_SCAN_TYPE) {
            return "CODE_93";
        } else if (scanType == HmsScanBase.CODE128_SCAN_TYPE) {
            return "CODE_128";
        } else if (scanType == HmsScanBase.EAN13_SCAN_TYPE) {
            return "EAN_13";
        } else if (scanType == HmsScanBase.EAN8_SCAN_TYPE) {
            return "EAN_8";
        } else if (scanType == HmsScanBase.ITF14_SCAN_TYPE) {
            return "ITF_14";
        } else if (scanType == HmsScanBase.UPCCODE_A_SCAN_TYPE) {
            return "UPC_A";
        } else if (scanType == HmsScanBase.UPCCODE_E_SCAN_TYPE) {
            return "UPC_E";
        } else {
            return "UNKNOWN";
        }
    }
}
