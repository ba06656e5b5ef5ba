/*
 * Encodes the cropped part of an NV21 frame without native code. Each pixel of the rectangle is
 * converted to opaque ARGB in Java, a Bitmap is built from that array, and Bitmap.compress writes
 * the JPEG at the given quality. The value compress returns is the method's result.
 */
package com.priritor.mobile;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * The host's part: the framework's native NV21-to-JPEG encoder, which Robolectric lacks
 * (compressToJpeg returns false there). Converts the frame's pixels to RGB and writes a JPEG.
 */
@Implements(YuvImage.class)
public class ShadowYuvJpeg {
    /**
     * Robolectric injects the YuvImage this shadow belongs to; the encoder reads its size and
     * data.
     */
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        int w = image.getWidth();
        int h = image.getHeight();
        byte[] nv21 = image.getYuvData();
        int[] argb = new int[rectangle.width() * rectangle.height()];
        for (int y = rectangle.top; y < rectangle.bottom; y++) {
            for (int x = rectangle.left; x < rectangle.right; x++) {
                // Luma is one byte per pixel, row by row, so pixel (x, y) is at y*w+x. The & 0xff
                // reads the byte as 0..255.
                int luma = nv21[y * w + x] & 0xff;
                // After the w*h luma plane, NV21 stores one interleaved V,U pair per 2x2 block, so
                // each chroma row also spans w bytes. Example: w=4, h=2, pixel (3,1) has luma at
                // 1*4+3=7 and chroma at 8+0*4+1*2=10, so V is at 10 and U at 11.
                int uv = w * h + (y / 2) * w + (x / 2) * 2;
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // These are the usual full-range BT.601 coefficients. Example: luma 100 and a V
                // byte of 138 (v=10) give red 100+14=114.
                int r = clamp(luma + (int) (1.402f * v));
                int g = clamp(luma - (int) (0.344f * u + 0.714f * v));
                int b = clamp(luma + (int) (1.772f * u));
                // The output index is relative to the rectangle, so the array holds exactly
                // width*height pixels, with alpha forced to opaque.
                argb[(y - rectangle.top) * rectangle.width() + (x - rectangle.left)] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    /**
     * Keeps each channel in 0..255 so the shifts above cannot spill into neighbouring channels.
     * For example, 300 becomes 255 and -20 becomes 0.
     */
    private static int clamp(int c) {
        return Math.max(0, Math.min(255, c));
    }
}
