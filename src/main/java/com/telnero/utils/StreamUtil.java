/*
 * File helpers for the VIN engine. checkLicenseFile is the entry point: it uses the licence
 * already in the files directory, or copies it from the assets with initLicenseFile, and tells the
 * user when neither works. computeSize is a standalone sample-size calculation, and saveBitmapFile
 * writes crops under names from Utils.pictureName.
 */
package com.telnero.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the VIN engine: its licence and model files copied from the assets, and saved crops.
 */
public class StreamUtil {

    /**
     * Copies the asset fileName into the app's files directory, where the engine reads it.
     * False when the asset is missing.
     */
    public static boolean initLicenseFile(Context context, String fileName) {
        // An existing file of that name is overwritten.
        File out = new File(context.getFilesDir(), fileName);
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getAssets().open(fileName);
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks; both streams are closed in finally, on success and on
            // failure.
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e("StreamUtil", "initLicenseFile: " + fileName, e);
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The licence check: the file licenseId.lic must be in the files directory or the assets.
     * Without it the user is told and false is returned.
     */
    public static boolean checkLicenseFile(Context context, String licenseId) {
        String fileName = licenseId + ".lic";
        // An existing copy short-circuits the check, so the asset is copied only when the file is
        // missing.
        if (new File(context.getFilesDir(), fileName).exists() || initLicenseFile(context, fileName)) {
            return true;
        }
        Toast.makeText(context, "授权文件不存在：" + fileName, Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * inSampleSize for decoding a width x height picture shown on a reqWidth x reqHeight screen:
     * the largest power of two that keeps both sides at least the screen's.
     */
    public static int computeSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Doubles while both divided sides still cover the request: 4000x3000 for 1000x700 gives 2
        // (2000x1500), then 4 (1000x750), and stops because 500 is below 1000.
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Saves the bitmap as a JPEG named prefix + time in dir; gives its path, or null on failure.
     */
    public String saveBitmapFile(Bitmap bitmap, String dir, String prefix) {
        File file = new File(dir, prefix + Utils.pictureName() + ".jpg");
        // Any missing directories of dir are created before writing.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e("StreamUtil", "saveBitmapFile: ", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
