package kernal.idcard.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the Kernal card (vehicle licence) recognition engine's bound service (native,
 * licensed; not served in a public registry). Images load, but its authorisation (devcode /
 * serial / licence file) always refuses: every result carries ReturnAuthority = AUTH_REFUSED and
 * no fields.
 */
public class RecogService extends Service {
    /** Authority code this stand-in reports: the authorisation is never granted. */
    public static final int AUTH_REFUSED = -10001;

    public static boolean isRecogByPath;
    public static int nMainID;
    public static boolean isOnlyReadSDAuthmodeLSC;
    public static int nTypeInitIDCard;

    @Override
    public IBinder onBind(Intent intent) {
        return new recogBinder();
    }

    public class recogBinder extends Binder {
        public void SetRotateType(int type) {
        }

        public void SetROI(int left, int top, int right, int bottom) {
        }

        public void SetVideoStreamCropTypeEx(int type) {
        }

        public int LoadBufferImageEx(byte[] data, int width, int height, int bitCount, int type) {
            return 0;
        }

        public int ConfirmSideLineEx(int type) {
            return 0;
        }

        public int CheckPicIsClearEx() {
            return 0;
        }

        public ResultMessage getRecogResult(RecogParameterMessage message) {
            ResultMessage result = new ResultMessage();
            result.ReturnAuthority = AUTH_REFUSED;
            return result;
        }
    }
}
