/*
 * Holds file helpers: an MD5 hex digest of a file, clearing one file or the direct contents of a
 * folder, the app's storage folder, and saving a Bitmap as a JPEG. The storage folder lives in the
 * static appStoragePath, which stays empty until initAppStoragePath resolves it from the app's
 * external documents folder, so saveBitmap must run after that call. Most failures are reported
 * through return values, null or an empty string, rather than exceptions.
 */
package com.priritor.mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.priritor.mobile.MobileApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtil {

    /**
     * Empty means not yet resolved; initAppStoragePath tests for exactly that value and fills it
     * once.
     */
    public static String appStoragePath = "";

    public static String getFileMd5(File file) throws IOException {

        // Returns null for a missing path or a directory, and below for any failure while
        // digesting; an IOException can escape only from close().
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
        FileInputStream in = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                in.close();
            }
        }
        // Signum 1 reads the 16 digest bytes as a positive number, and toString(16) drops leading
        // zeros. A digest whose first byte is 0x0a yields 31 hex digits, and the loop pads it back
        // to 32.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        String md5 = bigInt.toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }

    /**
     * 删除指定文件；若为文件夹，则删除其下所有文件，但不删除该文件夹
     *
     * @param path 文件或文件夹完整绝对路径
     */
    public static void deleteFile(String path) {
        try {
            if (path == null || path.equals("")) {
                return;
            }
            File file = new File(path);
            // For a directory only the direct children are deleted. File.delete removes a
            // subdirectory only when it is empty, and the directory itself stays.
            if (file.isDirectory() && file.exists()) {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    return;
                }
                for (File value : files) {
                    value.delete();
                }
            } else if (file.isFile() && file.exists()) {
                file.delete();
            }
        } catch (Exception ignored) {}
    }

    public static String getAppStoragePath() {
        return appStoragePath;
    }

    public static String initAppStoragePath(Context context) {
        // Only the first call while the path is empty resolves it; later calls return the cached
        // value even when given another context.
        if (appStoragePath.equals("")) {
            File ex = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            appStoragePath = ex.getAbsolutePath();
            File file = new File(appStoragePath);
            if (!file.exists()) {
                // mkdir creates only the last folder level.
                file.mkdir();
            }
        }
        return appStoragePath;
    }

    /**
     * 保存一个bitmap到应用存储目录下，以jpg的格式，并且以当前毫秒数为图片的名字，如120845525552.jpg
     *
     * @param b 要保存的图片
     */
    public static String saveBitmap(Bitmap b) throws IOException {
        if (b == null) {
            MobileApplication.trackError("上传图片", "b == null");
            return "";
        }
        // The name is the current milliseconds under appStoragePath, so with time 1234567 and path
        // /data/x the file is /data/x/1234567.jpg. Two saves in the same millisecond get the same
        // name.
        String jpegName = appStoragePath + "/" + System.currentTimeMillis() + ".jpg";
        return saveBitmapToFile(jpegName, b);
    }

    public static String saveBitmapToFile(String jpegName, Bitmap b) throws IOException {
        File file = new File(jpegName);
        if (!file.exists()) {
            // Missing parent folders are created first, so a name under a folder that does not
            // exist yet can still be written.
            file.getParentFile().mkdirs();
            file.createNewFile();
            MobileApplication.trackError("上传图片", "createNewFile : " + jpegName);
        }
        LogUtils.i("FileUtil", "saveBitmap:jpegName = " + jpegName);
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fout);
            // Quality 100 is the highest JPEG setting; closing the buffered stream also closes
            // fout.
            b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            MobileApplication.trackError("上传图片", "saveBitmap:失败 " + e.toString());
            LogUtils.i("FileUtil", "saveBitmap:失败");
            MobileApplication.trackError("上传图片", "saveBitmap:return null ");
            // Failure returns an empty string, the same value saveBitmap gives for a null bitmap,
            // so callers test for empty rather than null.
            return "";
        } finally {
            // The bitmap is recycled on success and on failure, so the caller must not draw or
            // reuse b after this call.
            ImageUtil.recycleBitmap(b);
            if (fout != null) {
                fout.close();
            }
        }
        return jpegName;
    }
}
