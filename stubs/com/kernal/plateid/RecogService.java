package com.kernal.plateid;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the Kernal plate recognition engine's bound service (native, licensed; not served
 * in a public registry). Its authorisation by devcode always refuses: the SDK init code is
 * AUTH_REFUSED and every recognition returns that code with no plate.
 */
public class RecogService extends Service {
    /** Init code this stand-in reports: the devcode is never accepted. */
    public static final int AUTH_REFUSED = -10001;

    public static int recogModel;

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        private int nRet = AUTH_REFUSED;

        public int getInitPlateIDSDK() {
            return AUTH_REFUSED;
        }

        public void setRecogArgu(PlateCfgParameter cfg, int imageformat) {
        }

        public String[] doRecogDetail(PlateRecognitionParameter param) {
            nRet = AUTH_REFUSED;
            return new String[14];
        }

        public int getnRet() {
            return nRet;
        }

        public byte[] getRecogData() {
            return new byte[0];
        }
    }
}
