/*
 * Static helpers shared by the scan screens. Their main job is placing the scan frame: the
 * viewfinder fills the static layout fields, getFrame turns a scan type and an area into a Rect,
 * and the isPreview overloads scale that screen Rect into a preview image, so the recognizers crop
 * the same region the user sees. The rest are small independent helpers for result intents, string
 * checks, system bar sizes, picked-picture paths and Base64 encoding of files and bitmaps.
 */
package com.telnero.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.kernal.smartvisionocr.utils.Utills;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers of the scan screens: the scan frame, screen sizes, error results, files and Base64.
 */
public class Utils {

    // Set by the scan screen and its viewfinder, read by getFrame.
    public static int mSwitchViewHeight;
    public static int mScanHeaderHeight;
    public static int mScanFrameMargin;
    public static int mStatusBarHeight;
    /**
     * The screen size the frame is laid out on; while either value is 0 or less, the isPreview
     * overload lays the frame out directly on the image instead.
     */
    public static int mScreenWidth;
    public static int mScreenHeight;

    /**
     * Ends the screen's result with the given code and the message in "result", the form the
     * callers read errors in.
     */
    public static void setErrorIntent(Activity activity, int code, String message) {
        Intent intent = new Intent();
        // The "code" extra is always "-1"; the code argument only becomes the activity's result
        // code.
        intent.putExtra("code", "-1");
        intent.putExtra("result", message);
        activity.setResult(code, intent);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isStringEmpty(String s) {
        // Unlike isEmpty, a string of only whitespace also counts as empty.
        return s == null || s.trim().length() == 0;
    }

    public static String getScanTypeName(int scanType) {
        switch (scanType) {
            case Constants.SCAN_TYPE_CAR_NO:
                return "车牌号";
            case Constants.SCAN_TYPE_VIN:
                return "VIN码";
            case Constants.SCAN_TYPE_DRIVER_CARD:
                return "行驶证";
            case Constants.SCAN_TYPE_EXPRESS_CODE:
                return "快递单";
            // Every type not listed, QR codes included, gets the default label.
            default:
                return "二维码";
        }
    }

    /**
     * The scan frame in a width x height area. Portrait: the full width less the side margins,
     * centred between the header and the switch bar; landscape: a share of both sides, centred.
     * QR and express frames are square.
     */
    public static Rect getFrame(int scanType, boolean isLandscape, int width, int height) {
        float widthScale;
        float heightScale;
        switch (scanType) {
            case Constants.SCAN_TYPE_CAR_NO:
                widthScale = isLandscape ? Constants.H_WIDTH_SCALE_CAR_NO : Constants.V_WIDTH_SCALE_CAR_NO;
                heightScale = isLandscape ? Constants.H_HEIGHT_SCALE_CAR_NO : Constants.V_HEIGHT_SCALE_CAR_NO;
                break;
            case Constants.SCAN_TYPE_VIN:
                widthScale = isLandscape ? Constants.H_WIDTH_SCALE_VIN : Constants.V_WIDTH_SCALE_VIN;
                heightScale = isLandscape ? Constants.H_HEIGHT_SCALE_VIN : Constants.V_HEIGHT_SCALE_VIN;
                break;
            case Constants.SCAN_TYPE_DRIVER_CARD:
                widthScale = isLandscape ? Constants.H_WIDTH_SCALE_VL : Constants.V_WIDTH_SCALE_VL;
                heightScale = isLandscape ? Constants.H_HEIGHT_SCALE_VL : Constants.V_HEIGHT_SCALE_VL;
                break;
            // A scale of 0 marks a type without its own scales; the layout below then gives it a
            // square frame.
            default:
                widthScale = 0;
                heightScale = 0;
        }
        int frameWidth;
        int frameHeight;
        int top;
        if (isLandscape) {
            // Landscape: the height is the scale's share or half the area, and the width is the
            // scale's share or equal to the height; the frame is centred vertically.
            frameHeight = heightScale > 0 ? (int) (height * heightScale) : height / 2;
            frameWidth = widthScale > 0 ? (int) (width * widthScale) : frameHeight;
            top = (height - frameHeight) / 2;
        } else {
            // A width scale of 0 means the full width less the margins.
            frameWidth = widthScale > 0 ? (int) (width * widthScale) : width - 2 * mScanFrameMargin;
            frameHeight = heightScale > 0 ? (int) (height * heightScale) : frameWidth;
            int headerBottom = mStatusBarHeight + mScanHeaderHeight;
            // Centres the frame in the space between the header and the switch bar. For 1080x2340
            // with margin 60, status bar 80, header 120 and switch bar 200, a QR frame is 960
            // square, top is 200 + (2340 - 200 - 200 - 960) / 2 = 690, and left is 60.
            top = headerBottom + (height - headerBottom - mSwitchViewHeight - frameHeight) / 2;
        }
        int left = (width - frameWidth) / 2;
        return new Rect(left, top, left + frameWidth, top + frameHeight);
    }

    /**
     * With isPreview the screen frame is scaled into a preview image of width x height, so the
     * engine looks where the viewfinder shows.
     */
    public static Rect getFrame(int scanType, boolean isLandscape, int width, int height, boolean isPreview) {
        if (!isPreview || mScreenWidth <= 0 || mScreenHeight <= 0) {
            return getFrame(scanType, isLandscape, width, height);
        }
        Rect frame = getFrame(scanType, isLandscape, mScreenWidth, mScreenHeight);
        // Each side scales on its own, so a different aspect ratio stretches the frame: the
        // 1080x2340 QR frame above, in a 720x1280 image, becomes left 40, top 377, right 680,
        // bottom 902.
        float scaleX = (float) width / mScreenWidth;
        float scaleY = (float) height / mScreenHeight;
        return new Rect((int) (frame.left * scaleX), (int) (frame.top * scaleY),
                (int) (frame.right * scaleX), (int) (frame.bottom * scaleY));
    }

    public static Rect getFrame(String typeCode, boolean isLandscape, int width, int height) {
        return getFrame(typeCode, isLandscape, width, height, false);
    }

    /**
     * The same with the engines' type codes (Constants.SCAN_TYPE_CODE_*).
     */
    public static Rect getFrame(String typeCode, boolean isLandscape, int width, int height, boolean isPreview) {
        // Null or unknown codes fall back to the QR type, whose frame is square; equals is called
        // on the constants, so a null code does not throw.
        int scanType = Constants.SCAN_TYPE_QRCODE;
        if (Constants.SCAN_TYPE_CODE_CAR_NO.equals(typeCode)) {
            scanType = Constants.SCAN_TYPE_CAR_NO;
        } else if (Constants.SCAN_TYPE_CODE_VIN.equals(typeCode)) {
            scanType = Constants.SCAN_TYPE_VIN;
        } else if (Constants.SCAN_TYPE_CODE_VL.equals(typeCode)) {
            scanType = Constants.SCAN_TYPE_DRIVER_CARD;
        }
        return getFrame(scanType, isLandscape, width, height, isPreview);
    }

    public static int getStatusBarHeight(Context context) {
        return getAndroidDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getAndroidDimen(context, "navigation_bar_height");
    }

    private static int getAndroidDimen(Context context, String name) {
        int resourceId = context.getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier gives 0 when the system has no such dimension, and the size is then 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The file path of a picked picture: a file: Uri gives its path, a content: Uri the
     * MediaStore DATA column.
     */
    public static String getPath(Context context, Uri uri) {
        // uri must not be null; the scheme check ignores case.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // A content Uri without a DATA row, a null cursor or any query error gives null; the
            // cursor is closed in finally on every path.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String pictureName() {
        return Utills.pictureName();
    }

    public static void deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        File file = new File(path);
        // Missing files are ignored, as is the result of delete.
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Base64 of the file's bytes; null when it cannot be read.
     */
    public static String GetImageStr(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // NO_WRAP keeps the Base64 on one line, without line breaks.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String GetOperaIdCardImageStr(String path) {
        return GetImageStr(path);
    }

    /**
     * Base64 of the picture shrunk to fit maxWidth x maxHeight, as a JPEG of the given quality.
     */
    public static String getCompressedImageBase64(String path, int maxWidth, int maxHeight, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // decodeFile gives null for a missing or undecodable file, and this method then returns
        // null too.
        if (bitmap == null) {
            return null;
        }
        // The scale never exceeds 1, so small pictures keep their size: 4000x3000 into 1280x1280
        // takes min(0.32, 0.427) = 0.32 and becomes 1280x960; max(1, ...) keeps each side at least
        // one pixel.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String compressImageAndToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Fixed JPEG quality 80, used for the crops the VIN recognizer returns.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * s padded on the right with c up to length characters.
     */
    public static String paddingRightString(String s, char c, int length) {
        StringBuilder sb = new StringBuilder(s == null ? "" : s);
        // Null counts as empty, and longer strings stay untouched: ("AB", '0', 5) gives "AB000",
        // while ("ABCDEF", '0', 5) stays "ABCDEF".
        while (sb.length() < length) {
            sb.append(c);
        }
        return sb.toString();
    }
}
