/*
 * Shows the image named by the "imgpath" extra, decoded at roughly screen size, inside a
 * TouchImageView, and lets the user turn it 90 degrees either way before saving. Saving writes the
 * bitmap from getPhoto through StreamUtil into VinConfig.saveImgPath. It then returns the new
 * file's path under the same "imgpath" key with RESULT_OK, while the title back button finishes
 * with no result set. The tip overlay and rotation row are placed from the display height, and
 * every click is reported to the analytics helper.
 */
package com.telnero.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kernal.smartvision.R;
import com.telnero.utils.StreamUtil;
import com.telnero.view.TouchImageView;
import com.telnero.vin.VinConfig;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class VinCropActivity extends Activity implements View.OnClickListener
{
    /**
     * Created in initViews rather than inflated, so onClick relies on onCreate having run before
     * any button fires.
     */
    public TouchImageView cropView;
    public RelativeLayout tipLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        initViews();
    }

    public final void initViews()
    {
        // The display size is both the decode target for getSmallBitmap and the size of the image
        // view, so the bitmap is not kept much larger than the screen can show.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        // decodeFile yields null when the extra is missing or the file cannot be decoded, and that
        // value goes straight into the TouchImageView.
        Bitmap bmp = getSmallBitmap(getIntent().getStringExtra("imgpath"), width, height);
        RelativeLayout cropImgLayout = findViewById(R.id.vin_crop_image);
        FrameLayout.LayoutParams vinImgParams = new FrameLayout.LayoutParams(width, height);
        cropView = new TouchImageView(this, bmp);
        cropImgLayout.addView(cropView, vinImgParams);
        ImageButton btnSave = findViewById(R.id.cri_crop_save);
        TextView btnLeft = findViewById(R.id.vin_crop_left);
        TextView btnRight = findViewById(R.id.vin_crop_right);
        TextView tipText = findViewById(R.id.vin_crop_tip_tv);
        RelativeLayout rotationLayout = findViewById(R.id.vin_crop_ration_layout);
        ImageButton titleLeft = findViewById(R.id.vin_crop_title_ib_left);
        ImageButton tipDeleteBt = findViewById(R.id.vin_crop_cancletip);
        tipLayout = findViewById(R.id.vin_crop_tip_layout);
        btnSave.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        titleLeft.setOnClickListener(this);
        tipDeleteBt.setOnClickListener(this);
        RelativeLayout.LayoutParams tipParams = (RelativeLayout.LayoutParams) tipText.getLayoutParams();
        // Puts the tip text just below mid-screen, e.g. a height of 1920 gives a top margin of
        // 979; the rotation row reuses this margin so both line up.
        tipParams.topMargin = (int) (0.51 * height);
        tipText.setLayoutParams(tipParams);
        tipText.setRotation(0);
        RelativeLayout.LayoutParams rotationLayoutParams =
            (RelativeLayout.LayoutParams) rotationLayout.getLayoutParams();
        rotationLayoutParams.topMargin = tipParams.topMargin;
        rotationLayout.setLayoutParams(rotationLayoutParams);
        FrameLayout.LayoutParams tipLayoutParams =
            (FrameLayout.LayoutParams) tipLayout.getLayoutParams();
        // The dismissible tip overlay starts a tenth of the way down, e.g. 192 for a height of
        // 1920.
        tipLayoutParams.topMargin = (int) (0.1 * height);
        tipLayout.setLayoutParams(tipLayoutParams);
    }

    /**
     * Two-pass decode. The first pass only reads bounds. The sample size is computed from those
     * bounds and the requested width and height.
     */
    public Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight)
    {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // In this pass decodeFile returns no bitmap and only fills outWidth and outHeight, which
        // computeSize needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // 计算inSampleSize值
        options.inSampleSize = StreamUtil.computeSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        // Must be reset, otherwise the second decode would again return only bounds.
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = true;
        // 使用获取到的inSampleSize值再次解析图片
        return BitmapFactory.decodeFile(filePath, options);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.cri_crop_save)
        {
            Bitmap croppedBitmap = cropView.getPhoto();

            StreamUtil streamUtil = new StreamUtil();
            // The saved file's path is handed back under the same key this activity read, so a
            // caller can treat the result like its input.
            String savePath = streamUtil.saveBitmapFile(croppedBitmap,
                VinConfig.saveImgPath, "VIN_C");
            Intent intent = new Intent();
            intent.putExtra("imgpath", savePath);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else if (id == R.id.vin_crop_left)
        {
            cropView.drawRotation(-90);
        }
        else if (id == R.id.vin_crop_right)
        {
            cropView.drawRotation(90);
        }
        else if (id == R.id.vin_crop_title_ib_left)
        {
            // No setResult here, so the caller receives RESULT_CANCELED.
            finish();
        }
        else if (id == R.id.vin_crop_cancletip)
        {
            tipLayout.setVisibility(View.GONE);
        }
        // Runs after every branch, including those that called finish, since finish does not
        // return early from this method.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    @Override
    @SensorsDataInstrumented
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
