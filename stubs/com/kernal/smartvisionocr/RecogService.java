package com.kernal.smartvisionocr;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the Kernal SmartVision OCR engine's bound service (native, licensed; not served in
 * a public registry). Its authorisation by devcode always refuses: the SDK init code is
 * AUTH_REFUSED and recognition returns that code with no text.
 */
public class RecogService extends Service {
    /** Code this stand-in reports: the devcode is never accepted. */
    public static final int AUTH_REFUSED = -10001;

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        public int getInitSmartVisionOcrSDK() {
            return AUTH_REFUSED;
        }

        public void AddTemplateFile() {
        }

        public void SetCurrentTemplate(String name) {
        }

        public void LoadImageFile(String path) {
        }

        public int Recognize(String devcode, String template) {
            return AUTH_REFUSED;
        }

        public String GetResults(int[] len) {
            return "";
        }

        public void svSaveImageResLine(String path) {
        }
    }
}
