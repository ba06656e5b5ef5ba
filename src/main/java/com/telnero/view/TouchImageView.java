/*
 * An ImageView over a public bitmap field: drawRotation replaces that field with a rotated copy
 * and shows it, so getPhoto returns whatever rotation has been applied so far.
 */
package com.telnero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * Shows the picture to crop, turned in steps of 90 degrees; getPhoto gives it as turned.
 */
public class TouchImageView extends ImageView {
    public Bitmap bitmap;

    public TouchImageView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        setScaleType(ScaleType.FIT_CENTER);
        setImageBitmap(bitmap);
    }

    public void drawRotation(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        // Rotations add up, since each one copies the current bitmap: two calls with 90 give 180.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        setImageBitmap(bitmap);
    }

    public Bitmap getPhoto() {
        return bitmap;
    }
}
