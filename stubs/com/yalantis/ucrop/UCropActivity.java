package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop's crop screen (see UCrop): shows the picture with a cancel and a done
 * button. Done cuts the largest centred area of the requested aspect ratio (the whole picture
 * when none is given), writes it as JPEG to the output Uri and returns RESULT_OK with the output
 * extras; cancel returns RESULT_CANCELED.
 */
public class UCropActivity extends Activity {
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setId(android.R.id.icon);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.END);
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("取消");
        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText("完成");
        bar.addView(cancel);
        bar.addView(done);
        root.addView(image, new LinearLayout.LayoutParams(-1, 0, 1f));
        root.addView(bar);
        setContentView(root);

        source = decode((Uri) getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        if (source != null) image.setImageBitmap(source);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        done.setOnClickListener(v -> crop());
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) return null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike uCrop, where the user pans, zooms and rotates the picture first, this cut is fixed
     * and centred. The compression format, quality and max-size extras are ignored, so output is
     * always JPEG at quality 90. Result code 96 comes back without UCrop.EXTRA_ERROR.
     */
    private void crop() {
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        if (source == null || output == null) {
            setResult(96);
            finish();
            return;
        }
        float x = getIntent().getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float y = getIntent().getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int w = source.getWidth();
        int h = source.getHeight();
        if (x > 0 && y > 0) {
            if (w * y > h * x) {
                w = Math.round(h * x / y);
            } else {
                h = Math.round(w * y / x);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            setResult(96);
            finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra(UCrop.EXTRA_OUTPUT_URI, output);
        result.putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, w);
        result.putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, h);
        result.putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, (float) w / h);
        setResult(RESULT_OK, result);
        finish();
    }
}
