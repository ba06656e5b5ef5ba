/*
 * Full-screen camera screen that takes one JPEG, writes it to the Uri passed as
 * MediaStore.EXTRA_OUTPUT and finishes with RESULT_OK, or passes a picker's result back instead.
 * Intent extras choose between a back-camera mode, which can crop to a fixed height/width ratio
 * and show a tip, and a front-camera face mode that shows a mirrored copy of the shot to confirm
 * or retake. The SurfaceHolder callbacks drive the camera: surfaceCreated opens it and starts the
 * preview, surfaceChanged starts a repeating autofocus loop on the handler, and surfaceDestroyed
 * releases both. An accelerometer listener, registered between onResume and onPause, keeps a
 * coarse device orientation that onClick turns into the picture rotation. onPictureTaken then
 * decodes, rotates by the EXIF orientation, and crops or mirrors the picture before it is saved.
 */
package com.priritor.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priritor.mobile.R;
import com.priritor.mobile.camera.CameraAgent;
import com.priritor.mobile.utils.ImageUtil;
import com.priritor.mobile.utils.LogUtils;
import com.priritor.mobile.view.CameraOverView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class ImageCaptureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, Camera.PictureCallback {

    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;

    public CameraAgent cameraAgent;

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; startCameraPreview returns early
     * while it is false, so the preview only starts once a surface exists.
     */
    public boolean surfaceReady = false;

    /**
     * Destination for the JPEG, read from MediaStore.EXTRA_OUTPUT; both save paths open it through
     * the ContentResolver.
     */
    public Uri outputUri;
    /**
     * Crop height-to-width ratio; 0, the default when the extra is absent, turns fixed-ratio mode
     * off (see isFixedRatio).
     */
    public float hwRatio = 0;
    public String cameraTip = "";
    public String cameraTipHtml = "";
    /**
     * When true, the photo button finishes this screen instead of opening the picker.
     */
    public Boolean fromPhoto;

    public TextView cameraTipView;
    public RelativeLayout topView;
    public LinearLayout surfaceContent;
    public ImageView backButton;
    public ImageView captureButton;
    public Button photoButton;

    public CameraOverView cameraOverView;

    public SensorManager sensorManager;
    // 1: upright, 2: tilted 45-135 degrees, 3: upside down, 0: tilted 225-315 degrees
    public int orientation = 1;

    /**
     * Set once in onCreate; it picks the layout, the camera, the status bar color and the
     * face-photo branches in onClick and onPictureTaken.
     */
    public Boolean facePhotoMode;
    public View facePhotoContainer;
    public ImageView facePhotoView;
    public ImageView confirmPhotoButton;
    public ImageView faceCaptureAgainButton;
    /**
     * Mirrored face shot, kept from onPictureTaken until the confirm button saves it; release
     * recycles it.
     */
    public Bitmap photoBitmap;

    /**
     * Used both as the handler's autofocus message code and as the picker's request code; the two
     * uses are handled separately.
     */
    public static final int REQUEST_PHOTO = 100;
    /**
     * Autofocus loop: each message calls autoFocus and posts the next one 2500 ms later. Focus
     * therefore repeats until surfaceDestroyed removes the pending messages. Returning false lets
     * the Handler's own handleMessage run as well.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            cameraAgent.autoFocus();
            handler.sendEmptyMessageDelayed(REQUEST_PHOTO, 2500);
            return false;
        }
    });

    public SensorEventListener sensorListener = new SensorEventListener() {
        // Sorts gravity into four buckets and stores the result in the activity's orientation
        // field. onClick reads that field when the shutter is pressed.
        @Override
        public void onSensorChanged(SensorEvent event) {
            int sensorType = event.sensor.getType();

            if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                float[] values = event.values;
                float x = -values[0];
                float y = -values[1];
                float z = -values[2];
                // Squared in-plane gravity. When four times this is below z squared, the device
                // lies within about 26.6 degrees of flat (tangent 0.5). currentOrientation then
                // stays 0, and the result is upright.
                float magnitude = x * x + y * y;
                int currentOrientation = 0;
                if (magnitude * 4 >= z * z) {
                    // Radians to degrees. Example: held upright, values[1] is near +9.8, so y is
                    // -9.8, angle is 90 and currentOrientation is 0. With values[0] near -9.8,
                    // angle is 0 and the result is 90, which is bucket 2.
                    float angle = (float) Math.atan2(-y, x) * 57.29578F;
                    currentOrientation = 90 - Math.round(angle);
                    // Folds the value into 0..359. For example, 90 - 180 = -90 becomes 270, which
                    // is bucket 0.
                    while (currentOrientation >= 360) {
                        currentOrientation -= 360;
                    }
                    while (currentOrientation < 0) {
                        currentOrientation += 360;
                    }
                }

                int orientation = 0;
                // Bounds are exclusive, so exactly 45, 135, 225 or 315 degrees count as upright.
                if (currentOrientation > 45 && currentOrientation < 135) {
                    orientation = 2;
                } else if (currentOrientation > 135 && currentOrientation < 225) {
                    orientation = 3;
                } else if (currentOrientation > 225 && currentOrientation < 315) {
                    orientation = 0;
                } else {
                    orientation = 1;
                }

                if (orientation == ImageCaptureActivity.this.orientation) {
                    return;
                }

                ImageCaptureActivity.this.orientation = orientation;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * When the system font scale is not 1, this replaces the resources' configuration with a
     * default Configuration, whose fontScale is 1, before returning. Text sizes therefore ignore
     * the user's font setting. With a scale of 1, the resources are returned unchanged. Every
     * layout measurement in this class goes through here.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        //系统字体放大比例
        float fontScale = resources.getConfiguration().fontScale;
        if (fontScale != 1) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * Re-applies the font-scale reset through getResources before passing the new configuration to
     * the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        float fontScale = newConfig.fontScale;
        if (fontScale != 1) {
            getResources();
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * The listener lives only while the activity is resumed. sensorManager must already be set,
     * and onCreate does this before the first onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(sensorListener);
    }

    /**
     * Extras are read before setContentView because facePhotoMode picks the layout. initViews must
     * follow setContentView, and setStatusBarColor reads facePhotoMode, so the order of these
     * steps matters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("zxy", "onCreate");

        outputUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        fromPhoto = getIntent().getBooleanExtra("fromPhoto", false);

        hwRatio = getIntent().getFloatExtra("hwRatio", 0);

        cameraTip = getIntent().getStringExtra("cameraTip");

        cameraTipHtml = getIntent().getStringExtra("cameraTipHtml");

        facePhotoMode = getIntent().getBooleanExtra("facePhoto", false);

        if (facePhotoMode) {
            setContentView(R.layout.activity_image_capture_face);
        } else {
            setContentView(R.layout.activity_image_capture);
        }

        initViews();

        setStatusBarColor();

        // Face mode uses the front camera; every other mode uses the back camera.
        cameraAgent = new CameraAgent(facePhotoMode ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    /**
     * Looks up only the views of the chosen layout. In face mode, topView, surfaceContent and
     * photoButton stay null, and in the other mode the face-photo views do. Later code branches on
     * facePhotoMode before touching either set.
     */
    public final void initViews() {
        surfaceView = findViewById(R.id.surface_view);

        if (facePhotoMode) {
            facePhotoContainer = findViewById(R.id.face_photo_container);
            facePhotoView = findViewById(R.id.face_photo);
            confirmPhotoButton = findViewById(R.id.confirm_photo_button);
            faceCaptureAgainButton = findViewById(R.id.face_capture_again_button);

            confirmPhotoButton.setOnClickListener(this);
            faceCaptureAgainButton.setOnClickListener(this);
        } else {
            topView = findViewById(R.id.top_view);
            surfaceContent = findViewById(R.id.surface_content);
            photoButton = findViewById(R.id.photo_button);

            photoButton.setOnClickListener(this);
        }
        backButton = findViewById(R.id.back_button);
        captureButton = findViewById(R.id.capture_button);
        backButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        // Stays disabled until surfaceCreated has started the preview.
        captureButton.setEnabled(false);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        // The overlay receives the tip text, which is why hasCameraTip ignores the tip in
        // fixed-ratio mode.
        if (isFixedRatio()) {
            cameraOverView = new CameraOverView(this, hwRatio, cameraTip);
            RelativeLayout rootView = findViewById(R.id.camera_root_view);
            rootView.addView(cameraOverView);
        }

        cameraTipView = findViewById(R.id.camera_tip);

        if (hasCameraTip()) {

            if (!(cameraTip == null || TextUtils.isEmpty(cameraTip))) {
                cameraTipView.setText(cameraTip);
            }

            // Set after the plain text, so the HTML tip wins when both extras are present.
            if (!(cameraTipHtml == null || TextUtils.isEmpty(cameraTipHtml))) {
                cameraTipView.setText(Html.fromHtml(cameraTipHtml));
            }
        }
    }

    /**
     * True only outside fixed-ratio mode, and only when at least one of the two tip extras is
     * non-empty.
     */
    public final boolean hasCameraTip() {
        if (isFixedRatio()) {
            return false;
        }

        if (!(cameraTip == null || TextUtils.isEmpty(cameraTip))) {
            return true;
        }

        if (!(cameraTipHtml == null || TextUtils.isEmpty(cameraTipHtml))) {
            return true;
        }

        return false;
    }

    public final boolean isFixedRatio() {
        return hwRatio > 0;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils.i("zxy", "surfaceChanged");
        // Starts the autofocus loop after one second; each surfaceChanged call posts one more
        // message.
        handler.sendEmptyMessageDelayed(REQUEST_PHOTO, 1000);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.i("zxy", "surfaceCreated");
        surfaceReady = true;
        startCameraPreview();
        captureButton.setEnabled(true);
    }

    /**
     * Opens the camera, sizes it, attaches the surface, starts the preview and then fits the views
     * to the preview size the camera reports. adjustPreviewLayout depends on that size, so it must
     * run last.
     */
    public final void startCameraPreview() {
        if (!surfaceReady) {
            return;
        }
        cameraAgent.openCamera();
        int width = getResources().getDisplayMetrics().widthPixels;
        // Targets 4:3; for example, a 1080 px wide screen gives 1440. Face mode uses the full
        // screen height instead.
        int height = (int) (width * 1.3333334F);
        if (facePhotoMode) {
            height = getResources().getDisplayMetrics().heightPixels;
        }
        cameraAgent.setParameters(height, width);
        cameraAgent.setPreviewDisplay(surfaceHolder);
        cameraAgent.startPreview();
        adjustPreviewLayout();
    }

    /**
     * Face mode scales the SurfaceView to cover the whole screen at the preview's aspect ratio.
     * Other modes size the preview to the screen width, then position the overlay and the tip
     * relative to it.
     */
    public final void adjustPreviewLayout() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height;
        int spaceBelowPreview;

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        Point previewSize = cameraAgent.getPreviewSize();

        if (facePhotoMode) {
            // Example: a 1080x2340 screen with a 1920x1080 preview gives ratio 0.5625. scaledWidth
            // is then 1316.25, which is wider than 1080, so the view becomes 1316x2340 and
            // overflows sideways instead of showing bars.
            float ratio = (float) previewSize.y / previewSize.x;
            if (screenHeight <= screenWidth) {
                ratio = 1.0F / ratio;
            }
            int viewWidth = screenWidth;
            int viewHeight = screenHeight;

            float scaledWidth = screenHeight * ratio;
            if (screenWidth < scaledWidth) {
                viewWidth = (int) scaledWidth;
            } else {
                viewHeight = (int) (screenWidth / ratio);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
            surfaceView.setLayoutParams(layoutParams);
            return;
        }

        // previewSize.y is matched to the screen width. For example, with width 1080 and a
        // 1280x720 preview, height = 1080 * 1280 / 720 = 1920.
        if (width == previewSize.y) {
            height = previewSize.x;
        } else {
            height = (int) (width * ((float) previewSize.x / previewSize.y));
        }

        // Example: on a 2340 px screen with a 1920 px preview, a 150 px top bar and an 80 px
        // status bar, this leaves 190 px.
        spaceBelowPreview = screenHeight - height - getResources().getDimensionPixelSize(R.dimen.capture_top_height) - getStatusBarHeight();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);

        surfaceView.setLayoutParams(params);

        // Not enough room below the preview for the buttons: let the content fill the screen
        if (spaceBelowPreview < getResources().getDimensionPixelSize(R.dimen.capture_button_height)) {
            RelativeLayout.LayoutParams fullScreenParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            fullScreenParams.setMargins(0,0,0,0);
            surfaceContent.setLayoutParams(fullScreenParams);
            topView.setBackground(null);
        }

        // Must run after the full-screen change above, because it copies surfaceContent's current
        // top margin. This keeps the overlay aligned with the preview and as tall as it.
        if (isFixedRatio()) {
            RelativeLayout.LayoutParams sfvLayoutParams = (RelativeLayout.LayoutParams) surfaceContent.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            layoutParams.topMargin = sfvLayoutParams.topMargin;
            cameraOverView.setLayoutParams(layoutParams);
        }

        if (hasCameraTip()) {
            int tipViewMargin = getResources().getDimensionPixelSize(R.dimen.capture_tip_margin_bottom);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cameraTipView.getLayoutParams();
            // The tip's bottom margin adds the space below the preview, the navigation bar height
            // and a fixed gap.
            int bottomMargin = spaceBelowPreview + getNavigationBarHeight() + tipViewMargin;
            layoutParams.bottomMargin = bottomMargin;
            cameraTipView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Clearing surfaceReady and removing the focus messages stops both the preview restart path
     * and the autofocus loop once the surface is gone.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.i("zxy", "surfaceDestroyed");
        surfaceReady = false;
        cameraAgent.releaseCamera();
        handler.removeMessages(REQUEST_PHOTO);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The capture button stays disabled after takePicture until the face-mode retake button
        // re-enables it; other paths finish the activity.
        if (R.id.capture_button == v.getId()) {
            if (facePhotoMode) {
                cameraAgent.setPictureOrientation(270);
            } else {
                // Maps the buckets to JPEG rotation: upright 90, bucket 3 270, bucket 0 0, bucket
                // 2 180. Face mode always uses 270.
                if (orientation == 1) {
                    cameraAgent.setPictureOrientation(90);
                } else if (orientation == 3) {
                    cameraAgent.setPictureOrientation(270);
                } else if (orientation == 0) {
                    cameraAgent.setPictureOrientation(0);
                } else if (orientation == 2) {
                    cameraAgent.setPictureOrientation(180);
                }
            }
            cameraAgent.takePicture(this);

            captureButton.setEnabled(false);

        } else if (R.id.back_button == v.getId()) {
            release();

        } else if (R.id.photo_button == v.getId()) {
            // The picker's result comes back in onActivityResult under REQUEST_PHOTO.
            if (!fromPhoto) {
                Intent intent = new Intent(this, OSSPhotoPickerActivity.class);
                intent.putExtra("args", getIntent().getStringExtra("args"));
                intent.putExtra("fromCapture", true);
                startActivityForResult(intent, REQUEST_PHOTO);
            } else {
                release();
            }

        } else if (R.id.confirm_photo_button == v.getId()) {
            // Compresses at JPEG quality 100. On IOException, nothing is returned and the screen
            // stays open.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            byte[] data = outputStream.toByteArray();

            OutputStream os = null;
            try {
                os = getContentResolver().openOutputStream(outputUri);
                os.write(data);
                os.close();
                setResult(RESULT_OK);
                release();
            } catch (IOException e) {

            } finally {
                closeQuietly(os);
            }

        } else if (R.id.face_capture_again_button == v.getId()) {
            // Hides the review panel and restarts the preview for another shot.
            facePhotoContainer.setVisibility(View.GONE);
            cameraAgent.startPreview();
            captureButton.setEnabled(true);
        }
        // Reports the click to the analytics helper after every branch has run.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Runs after takePicture. Fixed-ratio mode first replaces data with a centred crop. Face mode
     * then shows a mirrored copy for review; other modes write data straight to outputUri and
     * finish.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        if (isFixedRatio()) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                release();
                return;
            }

            // The EXIF orientation value is passed to ImageUtil.rotateImage as getExifOrientation
            // returns it.
            int orientation = getExifOrientation(data);
            Bitmap bitmap1 = ImageUtil.rotateImage(bitmap, orientation);
            if (bitmap1 == null) {
                release();
                return;
            }
            // The original bitmap is recycled only when rotation produced a new bitmap.
            if (bitmap != bitmap1) {
                bitmap.recycle();
            }
            bitmap = bitmap1;

            int h = bitmap.getHeight();

            // The crop keeps a 16 px border on each side and is centred vertically. Example: a
            // 1080x1920 bitmap with hwRatio 0.63 gives w 1048, h 660 and top 630.
            // Bitmap.createBitmap needs the rectangle to lie inside the source, so w * hwRatio
            // must not exceed the rotated height.
            int left = 16;
            int top = h;
            int w = bitmap.getWidth() - 2 * left;
            h = (int) (w * hwRatio);
            top = (top - h) / 2;

            bitmap1 = Bitmap.createBitmap(bitmap, left, top, w, h);

            if (bitmap1 == null) {
                release();
                return;
            }

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, outputStream); //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到outputStream中
            data = outputStream.toByteArray();

            // The isRecycled checks cover the case where createBitmap returned the source bitmap
            // itself.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            if (!bitmap1.isRecycled()) {
                bitmap1.recycle();
            }
        }

        // From here on, data holds the cropped JPEG if the block above ran.
        if (facePhotoMode) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            int orientation = getExifOrientation(data);

            Bitmap bitmap1 = ImageUtil.rotateImage(bitmap, orientation);
            if (bitmap1 == null) {
                Toast.makeText(this, "处理图片出错", Toast.LENGTH_LONG).show();
                release();
                return;
            }

            Matrix matrix = new Matrix();
            // Scaling x by -1 flips the picture left to right; createBitmap applies the matrix
            // with filtering.
            matrix.postScale(-1f, 1f);
            photoBitmap = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            if (!bitmap1.isRecycled()) {
                bitmap1.recycle();
            }

            // The picture is only saved later, from the confirm button.
            facePhotoContainer.setVisibility(View.VISIBLE);
            facePhotoView.setImageBitmap(photoBitmap);
        } else {
            // closeQuietly in finally closes the stream even when write throws. On IOException the
            // activity stays open with the capture button disabled.
            OutputStream os = null;
            try {
                os = getContentResolver().openOutputStream(outputUri);
                os.write(data);
                os.close();
                setResult(RESULT_OK);
                release();
            } catch (IOException e) {

            } finally {
                closeQuietly(os);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards the new intent to the push tracking helper.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }

    /**
     * When the picker reports RESULT_OK, its result Intent becomes this activity's result and the
     * activity finishes. Any other result leaves the camera screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i("zxy", "onActivityResult resultCode : " + resultCode);
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {

            if (data != null) {
                LogUtils.i("zxy", "ImageCapture onActivityCaptuer : " + data.getExtras().getString("result"));
            }
            setResult(RESULT_OK, data);
            release();
        }
    }

    /**
     * The common exit: frees the face bitmap, blocks further captures, releases the camera, then
     * finishes. It is called from the back button, save success, picker return and decode
     * failures.
     */
    public final void release() {
        if (photoBitmap != null && !photoBitmap.isRecycled()) {
            photoBitmap.recycle();
        }
        captureButton.setEnabled(false);
        cameraAgent.releaseCamera();
        finish();
    }

    /**
     * Scans a JPEG for the EXIF orientation tag without ExifInterface. It walks the segment
     * markers to the APP1 Exif block, reads the TIFF byte order, then looks through IFD0's
     * entries. Any malformed length or offset ends the scan with ORIENTATION_NORMAL.
     */
    public static int getExifOrientation(byte[] jpeg) {
        if (jpeg == null) {
            return ExifInterface.ORIENTATION_NORMAL;
        }

        int offset = 0;
        int length = 0;

        // Walk the JPEG markers looking for the EXIF segment.
        while (offset + 3 < jpeg.length && (jpeg[offset++] & 0xFF) == 0xFF) {
            // The loop condition has already consumed the 0xFF prefix, so this byte is the marker
            // code.
            int marker = jpeg[offset] & 0xFF;

            // Check if the marker is a padding.
            if (marker == 0xFF) {
                // Fill byte: offset is not advanced, so the next loop check takes this 0xFF as the
                // prefix.
                continue;
            }
            offset++;

            // Check if the marker is SOI or TEM.
            if (marker == 0xD8 || marker == 0x01) {
                // These markers have no length field.
                continue;
            }
            // Check if the marker is EOI or SOS.
            if (marker == 0xD9 || marker == 0xDA) {
                // Stopping here leaves length at 0, so the TIFF parse below is skipped and the
                // result is normal.
                break;
            }

            // Get the length and check if it is reasonable.
            length = pack(jpeg, offset, 2, false);
            // The length is big-endian and counts its own two bytes, so a value below 2 is
            // malformed.
            if (length < 2 || offset + length > jpeg.length) {
                return ExifInterface.ORIENTATION_NORMAL;
            }

            // Break if the marker is EXIF in APP1.
            if (marker == 0xE1 && length >= 8 &&
                pack(jpeg, offset + 2, 4, false) == 0x45786966 &&
                pack(jpeg, offset + 6, 2, false) == 0) {
                // Skips the two length bytes and the six-byte Exif header, leaving offset on the
                // TIFF header and length as the TIFF block size.
                offset += 8;
                length -= 8;
                break;
            }

            // Moves to the next marker past this segment's data.
            offset += length;
            length = 0;
        }

        // Parse the TIFF header of the EXIF segment.
        if (length > 8) {
            // The block must extend past the 8-byte TIFF header, and its first four bytes must be
            // one of the two byte-order marks.
            int tag = pack(jpeg, offset, 4, false);
            if (tag != 0x49492A00 && tag != 0x4D4D002A) {
                return ExifInterface.ORIENTATION_NORMAL;
            }

            // Big endian if tag is "MM\0*".
            boolean littleEndian = (tag == 0x49492A00);

            // Get the offset and check if it is reasonable.
            int count = pack(jpeg, offset + 4, 4, littleEndian) + 2;
            // count is the IFD0 offset from the TIFF start, plus 2 for the entry-count field. It
            // must be at least 10 to lie beyond the header, and it must fit inside the block.
            // Example: an IFD offset of 8 gives 10, leaving offset on the first entry.
            if (count < 10 || count > length) {
                return ExifInterface.ORIENTATION_NORMAL;
            }
            offset += count;
            length -= count;

            // Get the count and go through all the elements.
            count = pack(jpeg, offset - 2, 2, littleEndian);
            // The entry count is read from the two bytes just skipped. Each entry is 12 bytes, and
            // the loop stops at the count or when fewer than 12 bytes remain.
            while (count-- > 0 && length >= 12) {
                // Get the tag and check if it is orientation.
                tag = pack(jpeg, offset, 2, littleEndian);
                // This is the orientation tag. Its short value sits at byte 8 of the entry. Only
                // the four plain rotations are returned; mirrored or unknown values give
                // ORIENTATION_NORMAL.
                if (tag == 0x0112) {
                    int orientation = pack(jpeg, offset + 8, 2, littleEndian);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_NORMAL:
                            return ExifInterface.ORIENTATION_NORMAL;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            return ExifInterface.ORIENTATION_ROTATE_180;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            return ExifInterface.ORIENTATION_ROTATE_90;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            return ExifInterface.ORIENTATION_ROTATE_270;
                    }
                    return ExifInterface.ORIENTATION_NORMAL;
                }
                offset += 12;
                length -= 12;
            }
        }

        return ExifInterface.ORIENTATION_NORMAL;
    }

    /**
     * Builds an int from length bytes starting at offset, reading forwards for big-endian or from
     * the last byte backwards for little-endian. Example: bytes 0x12 0x34 give 0x1234 big-endian
     * and 0x3412 little-endian. There are no bounds checks, so callers must keep the range inside
     * the array.
     */
    public static int pack(byte[] bytes, int offset, int length, boolean littleEndian) {
        int step = 1;
        if (littleEndian) {
            offset += length - 1;
            step = -1;
        }

        int value = 0;
        while (length-- > 0) {
            value = (value << 8) | (bytes[offset] & 0xFF);
            offset += step;
        }
        return value;
    }

    /**
     * Accepts null and swallows any Throwable from close, so it can sit in a finally block.
     */
    public final void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (Throwable t) {

        }
    }

    /**
     * From Lollipop on, this makes the status bar opaque: black in face mode, dark grey otherwise.
     * setStatusBarColor is reached through reflection, and any exception leaves the default color.
     */
    public final void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //取消半透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //状态栏背景色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            try {
                Method method = window.getClass().getMethod("setStatusBarColor", int.class);
                String color = facePhotoMode ? "#000000" : "#333333";
                method.invoke(window, Color.parseColor(color));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads the platform status bar height; getIdentifier returns 0 when the resource is absent,
     * and the result is then 0.
     */
    public final int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }

    /**
     * Same lookup for the navigation bar height, giving 0 when the platform defines none.
     */
    public final int getNavigationBarHeight() {
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }
}
