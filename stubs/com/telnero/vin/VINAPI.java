package com.telnero.vin;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the VIN recognition engine (native, licensed; not served in a public registry).
 * Its licence-file authorisation always refuses: init and every recognition return AUTH_REFUSED
 * and no VIN.
 */
public class VINAPI {
    /** Code this stand-in returns: the licence is never accepted. */
    public static final int AUTH_REFUSED = -10001;

    public final int VERSION_CODE = 0;
    private static VINAPI instance;

    public static synchronized VINAPI getVinInstance() {
        if (instance == null) {
            instance = new VINAPI();
        }
        return instance;
    }

    public int initVinKernal(Context context) {
        return AUTH_REFUSED;
    }

    public int getInitCode() {
        return AUTH_REFUSED;
    }

    public String VinGetVersionInfo() {
        return "";
    }

    public void releaseKernal() {
    }

    public int VinRecognizeBitmapImage(Bitmap bitmap) {
        return AUTH_REFUSED;
    }

    public String VinGetResult() {
        return "";
    }

    public void VinGetRecogImgData(int[] data) {
    }
}
