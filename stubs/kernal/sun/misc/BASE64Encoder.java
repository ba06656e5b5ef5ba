package kernal.sun.misc;

import android.util.Base64;

/**
 * Stand-in for the Base64 encoder bundled with the Kernal engines (not served in a public
 * registry): hands the bytes on to android.util.Base64.
 */
public class BASE64Encoder {
    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
