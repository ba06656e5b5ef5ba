/*
 * Turns a Bitmap into byte arrays for WeChat thumbnails and image payloads. One overload writes
 * lossless PNG. The other lowers the JPEG quality to fit a kilobyte limit and falls back to a
 * 64x64 PNG thumbnail built by ImageUtil. Both recycle the bitmap they encode, except that a
 * bitmap from a failed JPEG encode may stay unrecycled.
 */
package com.business.librarypublic.utils.share;

import android.graphics.Bitmap;

import com.business.librarypublic.utils.ImageUtil;

import java.io.ByteArrayOutputStream;

public class Util {

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output size.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, int size) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;

            // Quality steps down 100, 90, … 0; the next value, -10, stops the loop. Sizes use
            // whole kilobytes rounded down, so with size 32 a 33700-byte result (32 KB) already
            // counts as fitting.
            while (baos.toByteArray().length / 1024 > size) {
                if (options < 0) {
                    break;
                }
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
            }

            if (baos.toByteArray().length / 1024 <= size) {
                bitmap.recycle();
                return baos.toByteArray();
            }
            // If even quality 0 is too large, the JPEG bytes are decoded into a 64x64-bounded
            // thumbnail and PNG-encoded. Any exception, including one from a null thumbnail,
            // returns null.
            Bitmap compressImage = ImageUtil.getThumbnail(baos, 64, 64);
            bitmap.recycle();
            return bmpToByteArray(compressImage, true);
        } catch (Exception e) {
            return null;
        }
    }
}
