/*
 * Loads, shrinks, rotates and saves photos. getImage reads the file's size first, decodes it at a
 * reduced sample size and applies its EXIF orientation through rotateImage. It then re-encodes the
 * result as JPEG at the given quality and decodes that back. saveBitmap writes a full-quality JPEG
 * to a new path from getPictureFilePath, inside the app's external pictures directory.
 */
package com.kernal.smartvision.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import com.kernal.smartvisionocr.utils.Utills;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * 文件保存路径
     *
     * @param activity
     * @return filePath
     */
    public static String getPictureFilePath(Context activity) {
        File outDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String imageFileName = Utills.pictureName();
        return outDir.getAbsolutePath() + "/" + imageFileName + ".jpg";
    }

    /**
     * 释放图片内存
     *
     * @param bM
     */
    public static void recycleBitmap(Bitmap bM) {
        // Null and already-recycled bitmaps are skipped; System.gc() is requested in every case.
        if (bM != null && !bM.isRecycled()) {
            bM.recycle();
        }
        System.gc();
    }

    public static Bitmap getImage(String filePath, int quality,
                                  float height, float width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        // Only the longer side is checked, against its own limit, and the ratio is truncated.
        // Example: a 4000x3000 file with width 1000 gives be 4, while a square image takes neither
        // branch and keeps be at 1.
        int be = 1;
        if (w > h && w > width) {
            be = (int) (w / width);
        } else if (w < h && h > height) {
            be = (int) (h / height);
        }
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        // RGB_565 uses two bytes per pixel and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return null;
        }
        // 1 is the EXIF value for normal orientation, so a failed read leaves the image unrotated.
        int degree = 1;
        try {
            degree = getImageOrientation(filePath);
        } catch (IOException e) {
            // 读取失败时按默认方向处理
        }
        Bitmap rotated = rotateImage(bitmap, degree);
        if (rotated == null) {
            return null;
        }
        // rotateImage hands back the same object when no transform applies, so the source is
        // recycled only when a new bitmap was made.
        if (bitmap != rotated) {
            bitmap.recycle();
        }
        // The decoded result carries the JPEG loss at the given quality; it is decoded from the
        // byte array, not from rotated, so recycling rotated first is harmless.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        rotated.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] byteArray = baos.toByteArray();
        ByteArrayInputStream isBm = new ByteArrayInputStream(byteArray);
        recycleBitmap(rotated);
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * A missing orientation tag yields ORIENTATION_NORMAL.
     */
    public static int getImageOrientation(String filePath) throws IOException {
        ExifInterface exif = new ExifInterface(filePath);
        return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    /**
     * 获取图片尺寸[w,h]
     *
     * @return
     */
    public static int[] getImageSize(String path) {
        int[] size = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        size[0] = options.outWidth;
        size[1] = options.outHeight;
        return size;
    }

    public static Bitmap rotateImage(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        // Cases follow EXIF orientations 2 to 8: 3, 6 and 8 rotate, 2 mirrors, and 4, 5 and 7
        // mirror after rotating. Any other value returns the input bitmap itself.
        switch (orientation) {
            case 2:
                matrix.setScale(-1, 1);
                break;
            case 3:
                matrix.setRotate(180);
                break;
            case 4:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case 5:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case 6:
                matrix.setRotate(90);
                break;
            case 7:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case 8:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;

        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    public static String saveBitmap(Context context, Bitmap mBitmap) {
        File photo;
        try {

            String filePath = getPictureFilePath(context);
            photo = new File(filePath);
            // The parent directories are created only for a new file; otherwise the stream
            // overwrites the existing one.
            if (!photo.exists()) {
                photo.getParentFile().mkdirs();
                photo.createNewFile();//创建文件
            }
            FileOutputStream fos = new FileOutputStream(photo);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return photo.getAbsolutePath();
        } catch (IOException e) {
            Log.e("imageUtil", "saveBitmap: ", e);
            return null;
        }
    }
}
