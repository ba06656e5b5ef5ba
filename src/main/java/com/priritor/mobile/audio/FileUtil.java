/*
 * Builds paths for PCM recordings under a settable root directory and reads a whole file back as
 * one Base64 string. setRootPath must run before getPcmFileAbsolutePath for paths to land under
 * the new root.
 */
package com.priritor.mobile.audio;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtil {
    public static String rootPath = "pauseRecordDemo";
    /**
     * Computed once from the default rootPath when the class loads, so setRootPath does not change
     * it.
     */
    public final static String pcmDirectory = rootPath + "/pcm/";
    public final static String wavDirectory = rootPath + "/wav/";

    public static String getPcmFileAbsolutePath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            throw new NullPointerException("fileName isEmpty");
        }
        if (!fileName.endsWith(".pcm")) {
            fileName = fileName + ".pcm";
        }
        // File.getName keeps only the last path segment, so "a/b" becomes "a/b.pcm", whose name
        // "b.pcm" differs, and is rejected.
        if (!fileName.equals(new File(fileName).getName())) {
            throw new IllegalArgumentException("fileName must not contain a path");
        }
        String fileBasePath = rootPath;
        File file = new File(fileBasePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return fileBasePath + File.separator + fileName;
    }

    public static String readFileAndConvertToBase64(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            try (FileInputStream inputStream = new FileInputStream(file)) {
                byte[] fileData = new byte[(int) file.length()];
                inputStream.read(fileData);
                return Base64.encodeToString(fileData, Base64.NO_WRAP);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An empty return covers a missing path, a directory or an IOException; sendAudioResult
        // treats it as failure.
        return "";
    }

    public static void setRootPath(String rootPath){
        FileUtil.rootPath = rootPath;
    }
}
