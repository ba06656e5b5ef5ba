package com.kernal.smartvisionocr.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the file helpers bundled with the Kernal SmartVision OCR engine (not served in a
 * public registry). The engine's model/template files are not part of this build, so copyFile has
 * nothing to copy and parseXmlFile gives an empty configuration.
 */
public class Utills {

    public static void copyFile(Context context) {
    }

    /** A file name from the current time, unique per millisecond. */
    public static String pictureName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
    }

    public static String getSDPath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    public static KernalLSCXMLInformation parseXmlFile(Context context, String fileName, boolean fromSd) {
        return new KernalLSCXMLInformation();
    }
}
