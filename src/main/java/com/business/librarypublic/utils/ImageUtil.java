/*
 * Decodes JPEG or PNG bytes held in a ByteArrayOutputStream into a smaller Bitmap. The first pass
 * reads only the image bounds. calculateInSampleSize then picks a power-of-two downsampling factor
 * from those bounds, and a second pass decodes the pixels at that factor.
 */
package com.business.librarypublic.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtil {
    /**
     * 计算采样率
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4000x3000 image with a 120x120 target gives halves of 2000 and 1500; the
        // factor doubles while both halves divided by it stay above 120 (1, 2, 4, 8, 16), and
        // stops at 16 because 1500/16 = 93. Both decoded sides, 250 and 187, stay at or above the
        // target.
        if (height > targetHeight || width > targetWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > targetHeight
                    && (halfWidth / inSampleSize) > targetWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * 压缩图片
     */
    public static Bitmap getThumbnail(ByteArrayOutputStream baos, int targetWidth, int targetHeight) throws IOException {
        ByteArrayInputStream boundsStream = new ByteArrayInputStream(baos.toByteArray());

        BitmapFactory.Options options = new BitmapFactory.Options();
        // In bounds-only mode no pixel memory is allocated; only outWidth and outHeight are filled
        // in.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(boundsStream, null, options);
        // A dimension of -1 means the bytes could not be decoded as an image, so the method
        // returns null before the second pass.
        if (options.outWidth == -1 || options.outHeight == -1) {
            return null;
        }

        options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);
        options.inJustDecodeBounds = false;

        boundsStream.close();
        // The first stream has already been read to its end, so a fresh stream over the same bytes
        // is needed for the pixel decode.
        ByteArrayInputStream pixelStream = new ByteArrayInputStream(baos.toByteArray());
        Bitmap dstBmp = BitmapFactory.decodeStream(pixelStream, null, options);
        pixelStream.close();
        return dstBmp;
    }
}
