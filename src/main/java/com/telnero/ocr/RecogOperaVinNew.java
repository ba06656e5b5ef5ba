/*
 * Runs VIN recognition on camera preview frames. initOcr must succeed first, since startOcr
 * returns null while initCode is not 0. Each frame is decoded to a Bitmap, turned upright in
 * portrait, cropped to the viewfinder's scan frame through Utils.getFrame and given to the VINAPI
 * singleton. A successful read comes back as an OcrRecogResult carrying the text and a Base64 JPEG
 * of the crop.
 */
package com.telnero.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.widget.Toast;

import com.telnero.utils.OcrRecogResult;
import com.telnero.utils.Constants;
import com.telnero.utils.Utils;
import com.telnero.vin.VINAPI;
import com.telnero.vin.VinOcrApi;

import java.io.ByteArrayOutputStream;

/**
 * VIN码识别（相机预览帧）
 */
public class RecogOperaVinNew {
    public Context context;
    /**
     * Stays -1 until initOcr; 0 means the engine accepted its licence.
     */
    public int initCode = -1;

    public RecogOperaVinNew(Context context) {
        this.context = context;
    }

    /**
     * Initialises the engine with the licence file; a refusal is shown with its code, as the
     * plate engine does.
     */
    public void initOcr() {
        initCode = VinOcrApi.initVinKernal(context, "YOUR_LICENSE_ID");
        if (initCode != 0) {
            Toast.makeText(context, "错误码：" + initCode, Toast.LENGTH_LONG).show();
        }
    }

    public boolean isInit() {
        return initCode == 0;
    }

    /**
     * Recognises the VIN inside the scan frame of an NV21 frame; orientation 1 and 3 are
     * portrait. Null when nothing was read.
     */
    public OcrRecogResult startOcr(byte[] data, int width, int height, int orientation) {
        if (!isInit() || width <= 0 || height <= 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The engine takes bitmaps, so the NV21 frame is encoded as a quality-90 JPEG and decoded
        // again.
        new YuvImage(data, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 90, out);
        Bitmap frame = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
        boolean portrait = orientation == 1 || orientation == 3;
        if (portrait) {
            Matrix matrix = new Matrix();
            matrix.setRotate(90);
            // A 1280x720 frame becomes 720x1280 here, matching the upright viewfinder that the
            // scan frame is measured on.
            frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, false);
        }
        // isPreview scales the screen's scan frame into this bitmap's size; the landscape flag is
        // the opposite of portrait.
        Rect rect = Utils.getFrame(Constants.SCAN_TYPE_VIN, !portrait, frame.getWidth(), frame.getHeight(), true);
        // When frame and bitmap overlap, the frame is cut to their overlap so the crop below stays
        // inside the bitmap.
        rect.intersect(0, 0, frame.getWidth(), frame.getHeight());
        if (rect.isEmpty()) {
            return null;
        }
        Bitmap vinImage = Bitmap.createBitmap(frame, rect.left, rect.top, rect.width(), rect.height());
        VINAPI vinApi = VINAPI.getVinInstance();
        // A non-zero return means nothing was read; VinGetResult is only asked after a 0.
        if (vinApi.VinRecognizeBitmapImage(vinImage) != 0) {
            return null;
        }
        OcrRecogResult result = new OcrRecogResult();
        result.result = vinApi.VinGetResult();
        result.savedImageStr = Utils.compressImageAndToBase64(vinImage);
        return result;
    }

    public void freeKernalOpera(Context context) {
        if (isInit()) {
            VinOcrApi.releaseVinKernal();
        }
    }
}
