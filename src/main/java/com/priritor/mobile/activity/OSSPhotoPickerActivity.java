/*
 * Activity that lets a web-page (H5) caller pick gallery images or take a photo with a custom
 * camera, then return them in one of three ways: as a file URI, as DataHolder keys for base64
 * data, or as OSS upload keys joined by commas. onCreate checks storage and permissions.
 * parseArguments reads the JSON "args" extra into limits, compression, watermark and OSS settings.
 * The activity then either launches the camera or runs loadPhotosTask, whose onPhotosLoaded builds
 * the grid and folder panel. Uploads run one at a time: uploadImage, onImageUploaded and
 * pendingUploadCount form a chain. The progressDialog field is reused by loading, base64 encoding
 * and uploading.
 */
package com.priritor.mobile.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.priritor.mobile.R;
import com.priritor.mobile.adapters.FolderAdapter;
import com.priritor.mobile.adapters.PhotoAdapter;
import com.priritor.mobile.bean.Photo;
import com.priritor.mobile.bean.PhotoFolder;
import com.priritor.mobile.utils.DataHolder;
import com.priritor.mobile.utils.ImageConfig;
import com.priritor.mobile.utils.ImageUtil;
import com.priritor.mobile.utils.LogUtils;
import com.priritor.mobile.utils.OSSUploadUtil;
import com.priritor.mobile.utils.OtherUtil;
import com.priritor.mobile.utils.PermissionUtil;
import com.priritor.mobile.utils.PhotoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the adapter's PhotoClickCallBack in onPhotosLoaded, so selection changes in the
 * grid reach onPhotoClick and update the commit button.
 */
public class OSSPhotoPickerActivity extends Activity implements PhotoAdapter.PhotoClickCallBack {

    public static final String TAG = "OSSPhotoPickerActivity";
    public static final int REQUEST_CAMERA = 1;
    /**
     * Filled on the background thread by loadPhotosTask and read only afterwards in
     * onPhotosLoaded; onPhotosLoaded expects an entry keyed 所有图片.
     */
    private Map<String, PhotoFolder> folders;
    private PhotoAdapter photoAdapter;
    private GridView photoGrid;
    private ListView folderList;
    /**
     * Read by togglePanel and onBackPressed, so a back press closes an open folder panel before
     * anything else.
     */
    private boolean folderPanelShown = false;
    /**
     * A ViewStub can be inflated only once and is replaced in the hierarchy afterwards, so this
     * flag makes showFolderList inflate and wire the panel on its first call only.
     */
    private boolean folderStubInflated = false;
    /**
     * Both sets stay empty until prepareDimAnimations fills them; togglePanel is only reached
     * after that has run.
     */
    private AnimatorSet openPanelAnimator = new AnimatorSet();
    private AnimatorSet closePanelAnimator = new AnimatorSet();
    private Button commitButton;
    private TextView photoNumText, folderNameText;
    private boolean showCamera = true;
    private List<Photo> photos = new ArrayList<>();
    /**
     * Snapshot of the adapter's selection taken when commit is pressed; uploadPhotos uses its size
     * to cap the upload count.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private ProgressDialog progressDialog;
    private File cameraFile;
    /**
     * Set in onActivityResult from the camera output; read by uploadCameraPhoto and
     * uploadCurrentImage.
     */
    private String currentImagePath;//拍照图片路径
    /**
     * Kept between openCamera and onActivityResult so the MediaStore row can be resolved to a file
     * path.
     */
    private Uri cameraUri;//Android Q兼容
    /**
     * Switches uploadImage to the single-photo progress message instead of the "n of total"
     * message.
     */
    private boolean fromCamera;
    /**
     * Slots left after subtracting images the caller already holds; for example maxNum 9 with
     * imageCount 4 gives 5.
     */
    private int maxNum;
    /**
     * Keys are added in completion order and joined by finishWithResults.
     */
    private List<String> uploadedPhotoKeys = new ArrayList<>();
    // 本次需要上传图片的数量
    private int pendingUploadCount = 0;

    /**
     * When false, finishWithResults returns its result without showing a success or failure toast.
     */
    private boolean showUploadTip = true;

    // H5 上传图片参数
    private boolean needCompress = true;
    /**
     * When true, commit and camera results are base64-encoded through uploadTask instead of being
     * uploaded to OSS.
     */
    private boolean returnBase64 = false;

    // android调用自定义相机
    private float hwRatio = 0;
    /**
     * Forwarded to the camera activity as an extra only when non-empty (or together with a
     * positive hwRatio).
     */
    private String cameraTip = "";
    private String cameraTipHtml = "";

    // 人脸库图片需要
    private boolean facePhoto = false;

    // 水印
    private String watermark = "";
    /**
     * parseArguments defaults this to "left_bottom"; it is passed with watermark to every OSS
     * upload.
     */
    private String watermarkPos = "";

    // OSS上传参数
    private String ossPath = "";
    /**
     * These values come from args; OSSUploadUtil.init is called only when the endpoint and all
     * three credential strings are non-empty.
     */
    private String ossEndpoint = "";
    private String ossBucket = "";
    private String ossBucketAcl = "";
    private String accessKeyId = "";
    private String accessKeySecret = "";
    private String securityToken = "";

    // 图片压缩配置
    private ImageConfig imageConfig = new ImageConfig();

    // 从h5端跳转到相册
    private boolean chooseFromH5 = false;

    // 打开相机选择图片
    private boolean openCamera = false;
    /**
     * Set from the launching intent; when true, back and the camera cell cancel straight out
     * instead of confirming or opening the camera.
     */
    private boolean fromCapture = false;

    /**
     * Runs on the UI thread through postImageUploaded. The next photo's index is the selection
     * size minus the remaining count: with 3 selected, after the first success pending becomes 2,
     * so index 3-2=1 is uploaded, then index 2, then pending hits 0 and results are returned. A
     * camera upload starts with pending 1 and goes straight to finishWithResults.
     */
    private void onImageUploaded(String key) {
        uploadedPhotoKeys.add(key);
        pendingUploadCount--;
        if (pendingUploadCount > 0) {
            // 还有图片需要上传，继续下一张
            uploadImage(photoAdapter.getSelectedPhotos().get(photoAdapter.getSelectedPhotos().size() - pendingUploadCount));
        } else {
            // 所有图片上传完毕，返回结果
            finishWithResults();
        }
    }

    /**
     * Ends the upload chain without finishing the activity, so the user can press commit again;
     * uploadPhotos resets pendingUploadCount and the key list on the next attempt. Exceptions from
     * dismiss are swallowed.
     */
    private void onUploadFailed() {
        Toast.makeText(getApplicationContext(), "图片上传失败，请检查网络并重试", Toast.LENGTH_LONG).show();
        if (!isFinishing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds the panel's open and close animations, each running for 300 ms with a linear
     * interpolator. The folder list slides between folderListY and 0 while the dim layer fades
     * between alpha 0 and 0.7. folderList must already be assigned, which showFolderList ensures
     * by calling this after inflating the stub.
     */
    private void prepareDimAnimations(final View dimLayout) {
        // ----------------DimLayout Animations----------------
        float actionBarHeight = 0;
        final int folderListY;

        TypedValue typedValue = new TypedValue();
        // If the theme has no actionBarSize, actionBarHeight stays 0 and the list starts a full
        // screen height down.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        // Example: a 1920 px screen with a 168 px action bar gives 1920 - 504 = 1416 px, so the
        // list rests 1416 px below its laid-out position when closed.
        folderListY = (int) (OtherUtil.getHeightInPx(this) - actionBarHeight * 3);

        final ObjectAnimator fadeInDim = ObjectAnimator.ofFloat(dimLayout, "alpha", 0f, 0.7f);
        final ObjectAnimator fadeOutDim = ObjectAnimator.ofFloat(dimLayout, "alpha", 0.7f, 0f);
        final ObjectAnimator moveUpFolderList = ObjectAnimator.ofFloat(folderList, "translationY", folderListY, 0);
        final ObjectAnimator moveDownFolderList = ObjectAnimator.ofFloat(folderList, "translationY", 0, folderListY);

        LinearInterpolator animationInterpolator = new LinearInterpolator();

        // play().with() starts the slide and the fade together.
        openPanelAnimator.play(moveUpFolderList).with(fadeInDim);
        openPanelAnimator.setDuration(300L);
        openPanelAnimator.setInterpolator(animationInterpolator);

        closePanelAnimator.play(moveDownFolderList).with(fadeOutDim);
        closePanelAnimator.setDuration(300L);
        closePanelAnimator.setInterpolator(animationInterpolator);

    }

    /**
     * Called before the storage check in onCreate, so the back button and commit listener exist
     * even when onCreate returns early.
     */
    private void initViews() {
        photoGrid = findViewById(R.id.photo_gridview);
        photoNumText = findViewById(R.id.photo_num);
        folderNameText = findViewById(R.id.floder_name);
        commitButton = findViewById(R.id.commit);
        commitButton.setVisibility(View.VISIBLE);
        commitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // H5 mode puts the adapter in single-select mode with max 1 (onPhotosLoaded), so
                // the first selected path is the only one; it is returned as a file URI with no
                // upload.
                if (chooseFromH5) {
                    String filePath = photoAdapter.getSelectedPhotos().get(0);
                    Intent intent = new Intent().setData(Uri.parse("file:" + filePath));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // The old snapshot is cleared first so repeated commits don't pile up paths.
                    selectedPaths.clear();
                    selectedPaths.addAll(photoAdapter.getSelectedPhotos());
                    if (returnBase64) {
                        uploadSelectedPhotos();
                    } else {
                        uploadPhotos(maxNum);
                    }
                }
            }
        });
        // 拦截底部栏的触摸事件
        findViewById(R.id.bottom_tab_bar).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps taps on the bottom bar from falling through to the
                // grid underneath.
                return true;
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Callers from H5 or the capture page get RESULT_CANCELED at once; other callers
                // must confirm first.
                if (chooseFromH5 || fromCapture) {
                    // 从H5或拍照页进入时直接取消返回
                    setResult(Activity.RESULT_CANCELED, null);
                    finish();
                } else {
                    showBackConfirmDialog();
                }
            }
        });
    }

    /**
     * uploadTask is a single AsyncTask instance, and an AsyncTask can be executed only once, so
     * each activity instance can start at most one base64 job.
     */
    private void uploadSelectedPhotos() {
        uploadTask.execute("photo");
    }

    private void uploadCameraPhoto() {
        uploadTask.execute("camera");
    }

    /**
     * doInBackground encodes images with ImageUtil.getImageBase64 using needCompress and
     * imageConfig. It stores each string in the DataHolder singleton under a fresh random UUID and
     * returns only the keys, so the caller reads the data by key instead of receiving it in the
     * intent. A "photo" argument encodes every selected photo; any other value encodes
     * currentImagePath.
     */
    private AsyncTask uploadTask = new AsyncTask() {
        @Override
        protected Object doInBackground(Object[] objects) {
            String type = (String)objects[0];
            if (type.equals("photo")) {
                List<String> selectedPhotos = photoAdapter.getSelectedPhotos();
                ArrayList<String> keys = new ArrayList<String>();
                for (int i = 0; i < selectedPhotos.size(); i++) {
                    String imageBase64 = ImageUtil.getImageBase64(selectedPhotos.get(i), needCompress, imageConfig);
                    String key = UUID.randomUUID().toString();
                    keys.add(key);
                    DataHolder.getInstance().setData(key, imageBase64);
                }
                return keys;
            } else {
                // Camera branch: always exactly one key.
                ArrayList<String> keys = new ArrayList<>();
                String imageBase64 = ImageUtil.getImageBase64(currentImagePath, needCompress, imageConfig);
                String key = UUID.randomUUID().toString();
                keys.add(key);
                DataHolder.getInstance().setData(key, imageBase64);
                return keys;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            // The result is RESULT_OK even when no key was produced; the "photoes" extra is then
            // simply absent.
            progressDialog.dismiss();
            ArrayList<String> keys = (ArrayList<String>) o;
            // 返回键值到H5
            Intent intent = new Intent();
            if (keys.size() > 0) {
                intent.putStringArrayListExtra("photoes", keys);
            }
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        protected void onPreExecute() {
            // Same three-way dialog reuse as uploadImage: create it, re-show it, or just update
            // the text.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(OSSPhotoPickerActivity.this, null, "图片处理中");
            } else if (!progressDialog.isShowing()) {
                progressDialog.setMessage("图片处理中");
                progressDialog.show();
            } else {
                progressDialog.setMessage("图片处理中");
            }
        }
    };

    /**
     * Starts the app's custom capture action, forwarding the original args and whether the request
     * came from the grid's camera cell (true) or from an automatic openCamera launch (false).
     * Where the photo is written depends on the OS level: on Android Q and later a new MediaStore
     * row, on N to P a FileProvider URI, and below N a plain file URI. A toast is shown if nothing
     * handles the intent.
     */
    public void openCamera(boolean fromPhoto) {
        Intent intent = new Intent("com.priritor.mobil.action.IMAGE_CAPTURE");
        intent.putExtra("args", getIntent().getStringExtra("args"));
        intent.putExtra("fromPhoto", fromPhoto);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Millisecond timestamp name, so two captures in the same millisecond would share a
            // name.
            String fileName = new Date().getTime() + ".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            if (OtherUtil.isAndroidQ()) {
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/f6car-mobile");
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/JPEG");
                // The inserted row's URI is both the camera output and what onActivityResult later
                // resolves to a path.
                cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

            } else {
                cameraFile = OtherUtil.createExternalImgFile(getApplicationContext(), fileName);
                values.put(MediaStore.Images.ImageColumns.DATA, cameraFile.getAbsolutePath());
                if (OtherUtil.isAndroidN()) {
                    Uri photoURI = FileProvider.getUriForFile(this, "com.priritor.mobile.provider", cameraFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                }
            }

            // Tip and ratio extras are added only when set; facePhoto is always sent.
            if (hwRatio > 0) {
                intent.putExtra("hwRatio", hwRatio);
                intent.putExtra("cameraTip", cameraTip);
            }
            if (cameraTip != null && !TextUtils.isEmpty(cameraTip)) {
                intent.putExtra("cameraTip", cameraTip);
            }
            if (cameraTipHtml != null && !TextUtils.isEmpty(cameraTipHtml)) {
                intent.putExtra("cameraTipHtml", cameraTipHtml);
            }
            intent.putExtra("facePhoto", facePhoto);

            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Toast.makeText(getApplicationContext(), R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Forces a font scale of 1. When the system scale differs, it resets the whole configuration
     * to defaults (setToDefaults clears every field, not only fontScale) before returning, so
     * every lookup through this method ignores the user's font size.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // 禁止系统API字体切换，统一应用字体为1.0f
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources reapplies the default configuration after the system pushes a new
        // font scale.
        if (newConfig.fontScale != 1)//非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    // 显示返回确认对话框
    public void showBackConfirmDialog() {
        // Confirming returns RESULT_OK with result "cancelled" rather than RESULT_CANCELED, so
        // callers detect cancellation through that extra; the negative button only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setMessage(R.string.back_confirm_msg)
                .setPositiveButton(R.string.confirm_positive_msg, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("result", "cancelled");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                })
                .setNegativeButton(R.string.confirm_negative_msg, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The flag flips as soon as an animation starts, not when it ends, so a quick second tap
     * reverses direction right away.
     */
    private void togglePanel() {
        if (folderPanelShown) {
            closePanelAnimator.start();
            folderPanelShown = false;
        } else {
            openPanelAnimator.start();
            folderPanelShown = true;
        }
    }

    /**
     * 设置文件夹列表，选择文件夹时，文件夹浮层和显示照片网格的 GridView 数据源
     *
     * @param photoFolders
     */
    private void showFolderList(final List<PhotoFolder> photoFolders) {

        // Only the first call inflates and wires the panel, and its listeners keep that first
        // photoFolders list; later calls just toggle.
        if (!folderStubInflated) {
            ((ViewStub) findViewById(R.id.floder_stub)).inflate();
            final View dimLayout = findViewById(R.id.dim_layout);
            folderList = findViewById(R.id.listview_floder);
            final FolderAdapter folderAdapter = new FolderAdapter(this, photoFolders);
            folderList.setAdapter(folderAdapter);
            folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // 文件夹列表 item 点击
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 取消其余文件夹的选择状态
                    for (PhotoFolder pf : photoFolders) {
                        // Exactly one folder is marked selected after each click.
                        pf.setIsSelected(false);
                    }
                    PhotoFolder currentFolder = photoFolders.get(position);
                    currentFolder.setIsSelected(true);
                    folderAdapter.notifyDataSetChanged();
                    // photos is the same list the adapter was built with, so refilling it in place
                    // and resetting the adapter redraws the grid with the chosen folder.
                    photos.clear();
                    photos.addAll(currentFolder.getPhotoList());
                    // The camera cell is shown only in the 所有图片 folder.
                    if ("所有图片".equals(currentFolder.getName())) {
                        photoAdapter.setIsShowCamera(showCamera);
                    } else {
                        photoAdapter.setIsShowCamera(false);
                    }
                    // 从H5进入的图片选择, 不保留上次选择的图片
                    if (chooseFromH5) {
                        // onPhotoClick is called by hand so the commit button reflects the emptied
                        // selection.
                        photoAdapter.clearSelectedPhotos();
                        onPhotoClick();
                    }
                    photoGrid.setAdapter(photoAdapter);
                    photoNumText.setText(getResources().getString(R.string.photos_num, photos.size()));
                    folderNameText.setText(currentFolder.getName());
                    togglePanel();
                }
            });
            // While the panel is open, a touch on the dim layer closes it and is consumed;
            // otherwise the touch passes through to the views below.
            dimLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (folderPanelShown) {
                        togglePanel();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // Runs after folderList is assigned because the animators target it.
            prepareDimAnimations(dimLayout);
            folderStubInflated = true;
        }
        togglePanel();
    }

    // 上传多张图片
    private void uploadPhotos(int maxNum) {
        // Uploads at most maxNum photos: with maxNum 5 and 3 selected, pendingUploadCount is 3.
        pendingUploadCount = maxNum > selectedPaths.size() ? selectedPaths.size() : maxNum;
        uploadedPhotoKeys.clear();
        // Only the first upload starts here; onImageUploaded starts each following one, so uploads
        // never run in parallel.
        uploadImage(photoAdapter.getSelectedPhotos().get(0));
    }

    // 上传单张拍照图片
    private void uploadCurrentImage() {
        // A count of 1 makes the first success in onImageUploaded go straight to
        // finishWithResults.
        pendingUploadCount = 1;
        uploadImage(currentImagePath);
    }

    /**
     * Shows or updates the progress dialog, then hands the file to OSSUploadUtil with the path,
     * bucket, compression and watermark settings. Success and failure come back through the two
     * post callbacks. In gallery mode the message counts from 1: with 3 selected and 2 pending it
     * shows position 3-2+1 = 2 of 3.
     */
    public void uploadImage(String filePath) {
        String message;
        if (fromCamera) {
            message = getResources().getString(R.string.photo_upload_progress_camera_hint);
        } else {
            message = getResources().getString(R.string.photo_upload_progress_hint
                    , photoAdapter.getSelectedPhotos().size() - pendingUploadCount + 1
                    , photoAdapter.getSelectedPhotos().size());
        }
        // Reuses the dialog left by loading or an earlier upload instead of stacking a new one.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, message);
        } else if (!progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.show();
        } else {
            progressDialog.setMessage(message);
        }

        // 上传到OSS
        OSSUploadUtil.getInstance().uploadImage(ossPath, ossBucket, filePath, imageConfig, watermark, watermarkPos, this::postImageUploaded, this::postUploadFailed);
    }

    /**
     * OSSUploadUtil callbacks are moved onto the main thread before they touch the dialog, the
     * toast or the adapter, whichever thread calls them.
     */
    private void postImageUploaded(String key) {
        runOnUiThread(() -> onImageUploaded(key));
    }

    /**
     * The error text is dropped; the user only sees the generic failure toast.
     */
    private void postUploadFailed(String error) {
        runOnUiThread(() -> onUploadFailed());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Three outcomes: the camera activity returns its own data, which is passed straight back;
        // the photo is resolved and then returned or uploaded according to chooseFromH5 and
        // returnBase64; or the capture was cancelled.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                // 相机页已返回结果, 直接传回
                if (data != null) {
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
                if (OtherUtil.isAndroidQ()) {
                    // On Q and later, the output is a MediaStore URI, so the file path is read
                    // from its data column.
                    currentImagePath = PhotoUtil.getDataColumn(this, cameraUri, null, null);
                    fromCamera = true;

                    // -------- 选择图片并返回 -------
                    if (chooseFromH5) {
                        Intent intent = new Intent().setData(Uri.parse("file://" + currentImagePath));
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    }

                    // 上传拍照图片
                    if (returnBase64) {
                        uploadCameraPhoto();
                    } else {
                        uploadCurrentImage();
                    }
                } else if (cameraFile != null) {
                    fromCamera = true;
                    // The media-scanner broadcast makes the new file visible to the gallery.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + cameraFile.getAbsolutePath())));
                    currentImagePath = cameraFile.getAbsolutePath();

                    // -------- 选择图片并返回 -------
                    if (chooseFromH5) {
                        Intent intent = new Intent().setData(Uri.parse("file://" + cameraFile.getAbsolutePath()));
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    }

                    // 上传拍照图片
                    if (returnBase64) {
                        uploadCameraPhoto();
                    } else {
                        uploadCurrentImage();
                    }
                }
            } else {
                // 点击取消照片, 需要把临时文件删除
                if (cameraFile != null && cameraFile.exists()) {
                    // The unused output file is deleted; a failed delete is only logged.
                    boolean success = cameraFile.delete();
                    if (!success) {
                        LogUtils.i(TAG, "删除临时文件失败");
                    }
                }
                // In openCamera mode no grid was loaded, so a cancelled capture ends the activity
                // with result "cancelled"; otherwise the user returns to the grid.
                if (openCamera) {
                    Intent intent = new Intent();
                    intent.putExtra("result", "cancelled");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_picker);
        initViews();
        // Without external storage, the activity stays open with an empty grid and only a toast.
        if (!OtherUtil.isExternalStorageAvailable()) {
            Toast.makeText(this, "No SD card!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Read before the permission check because the grid click and back handlers depend on it.
        fromCapture = getIntent().getBooleanExtra("fromCapture", false);

        // 判断权限
        if (!PermissionUtil.applyPermissionForPhotoPicker(this, true, true)) {
            // 已经有权限了
            parseArguments();
            // Auto-open mode goes straight to the camera; the capture page itself never reopens
            // the camera.
            if (openCamera && !fromCapture) {
                openCamera(false);
            } else {
                loadPhotosTask.execute();
            }
        }
    }

    /**
     * setIntent isn't called, so getIntent keeps returning the launching intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    // 解析参数
    public void parseArguments() {
        // Reads configuration from the "args" JSON extra. Missing args or malformed JSON set a
        // RESULT_OK intent with an error text in "result" and finish. The H5 path skips all of
        // this, so maxNum stays 0 and the adapter's limit of 1 comes from onPhotosLoaded instead.
        chooseFromH5 = getIntent().getBooleanExtra("chooseFromH5", false);
        if (chooseFromH5) {
            // 从H5选择图片, 无需执行解析逻辑
            return;
        }
        String args = getIntent().getStringExtra("args");
        if (args == null) {
            Intent intent = new Intent();
            intent.putExtra("result", "解析参数出错");
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        try {
            JSONObject params = new JSONObject(args);
            showUploadTip = params.optBoolean("showNativeTip", true);
            maxNum = params.optInt("maxNum", 9);
            int imageCount = params.optInt("imageCount", 0);
            // Example: maxNum 9 and imageCount 9 leave 0 slots.
            maxNum -= imageCount;
            needCompress = params.optBoolean("needCompress", true);
            returnBase64 = params.optBoolean("returnBase64", false);
            openCamera = params.optBoolean("openCamera", false);

            // android调用自定义相机
            hwRatio = (float) params.optDouble("hwRatio", 0);
            cameraTip = params.optString("cameraTip", "");
            cameraTipHtml = params.optString("cameraTipHtml", "");
            // 人脸库
            facePhoto = params.optBoolean("facePhoto", false);

            // 图片是否需要打水印
            watermark = params.optString("watermark", "");
            watermarkPos = params.optString("watermarkPos", "left_bottom");

            // OSS上传参数
            ossPath = params.optString("path", "");
            ossEndpoint = params.optString("endpoint", "");
            ossBucket = params.optString("bucket", "");
            ossBucketAcl = params.optString("bucketAcl", "");
            accessKeyId = params.optString("accessKeyId", "");
            accessKeySecret = params.optString("accessKeySecret", "");
            securityToken = params.optString("securityToken", "");

            // 图片压缩配置
            JSONObject imageCompressOptions = params.optJSONObject("compressOptions");
            if (imageCompressOptions != null) {
                imageConfig.setPixcelSize(imageCompressOptions.optInt("pixelSize", ImageConfig.PIXCEL_SIZE_DEFAULT));
                imageConfig.setFileSize(imageCompressOptions.optInt("fileSize", ImageConfig.FILE_SIZE_DEFAULT));
                imageConfig.setImageQuality(imageCompressOptions.optInt("quality", ImageConfig.QUALITY_DEFAULT));
                imageConfig.setPixcelWidthMax(imageCompressOptions.optInt("pixelWidthMax", 0));
                imageConfig.setPixcelHeightMax(imageCompressOptions.optInt("pixelHeightMax", 0));
                imageConfig.setCompressFileSize(imageCompressOptions.optInt("compressFileSize", 0));
            } else {
                imageConfig.setPixcelSize(params.optInt("pixcelSize", ImageConfig.PIXCEL_SIZE_DEFAULT));
                imageConfig.setFileSize(params.optInt("fileSize", ImageConfig.FILE_SIZE_DEFAULT));
                imageConfig.setImageQuality(params.optInt("quality", ImageConfig.QUALITY_DEFAULT));
                imageConfig.setPixcelWidthMax(params.optInt("pixelWidthMax", 0));
                imageConfig.setPixcelHeightMax(params.optInt("pixelHeightMax", 0));
                imageConfig.setCompressFileSize(params.optInt("compressFileSize", 0));
            }
            // 初始化oss客户端
            if (ossEndpoint != null && !ossEndpoint.isEmpty() && accessKeyId != null && !accessKeyId.isEmpty()
                    && accessKeySecret != null && !accessKeySecret.isEmpty()
                    && securityToken != null && !securityToken.isEmpty()) {
                // If any of the four values is empty, init is not called from here.
                OSSUploadUtil.getInstance().init(getApplicationContext(), ossEndpoint, accessKeyId, accessKeySecret, securityToken);
            }

        } catch (JSONException e) {
            Intent intent = new Intent();
            intent.putExtra("result", "解析参数出错");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // An open folder panel takes the back press first; only a closed panel leads to cancelling
        // or the confirm dialog.
        if (folderPanelShown) {
            closePanelAnimator.start();
            folderPanelShown = false;
        } else {
            if (chooseFromH5 || fromCapture) {
                // 从H5或拍照页进入时直接取消返回
                setResult(Activity.RESULT_CANCELED, null);
                finish();
            } else {
                showBackConfirmDialog();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 异步加载手机里的图片
    private AsyncTask loadPhotosTask = new AsyncTask() {
        // Like uploadTask, a single instance that can run only once; onPreExecute always creates a
        // new dialog and stores it in progressDialog.
        @Override
        protected Object doInBackground(Object[] objects) {
            // PhotoUtil.getPhotos scans the device images off the main thread; the result is read
            // only in onPostExecute.
            folders = PhotoUtil.getPhotos(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            OSSPhotoPickerActivity.this.onPhotosLoaded();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(OSSPhotoPickerActivity.this, null, "加载中...");
        }

    };

    /**
     * Joins the uploaded keys with commas and drops the trailing comma: keys a and b give "a,b,"
     * and then "a,b". In this class it is called only from onImageUploaded after a key has been
     * added, so the builder is never empty here.
     */
    public void finishWithResults() {
        Intent intent = new Intent();
        StringBuilder stringBuilder = new StringBuilder("");
        for (String str : uploadedPhotoKeys) {
            stringBuilder.append(str);
            stringBuilder.append(",");
        }

        if (showUploadTip) {
            if (uploadedPhotoKeys == null || uploadedPhotoKeys.size() < 1) {
                Toast.makeText(OSSPhotoPickerActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OSSPhotoPickerActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
            }
        }
        intent.putExtra("result", stringBuilder.substring(0, stringBuilder.length() - 1));

        setResult(RESULT_OK, intent);
        finish();
    }

    // 获取手机里面的所有图片

    private void onPhotosLoaded() {
        // Dismisses the dialog created in loadPhotosTask.onPreExecute.
        progressDialog.dismiss();

        // The all-photos folder is shown first; its list is copied into photos, which the adapter
        // below shares.
        photos.addAll(folders.get("所有图片").getPhotoList());
        // 照片数量
        photoNumText.setText(getResources().getString(R.string.photos_num, photos.size()));
        photoAdapter = new PhotoAdapter(getApplicationContext(), photos);
        photoAdapter.setIsShowCamera(showCamera);
        // H5 callers get single selection with a limit of 1; others may select up to maxNum.
        photoAdapter.setSelectMode((chooseFromH5) ? PhotoAdapter.MODE_SINGLE : PhotoAdapter.MODE_MULTI);
        photoAdapter.setMaxNum((chooseFromH5) ? 1 : maxNum);
        photoAdapter.setPhotoClickCallBack(this);
        photoAdapter.mImageConfig = imageConfig;

        photoGrid.setAdapter(photoAdapter);

        // Moves the 所有图片 folder to index 0 and marks it selected; the other folders keep the map's
        // iteration order.
        Set<String> keys = folders.keySet();
        final List<PhotoFolder> sortedFolders = new ArrayList<>();

        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            if ("所有图片".equals(key)) {
                PhotoFolder fd = folders.get(key);
                fd.setIsSelected(true);
                sortedFolders.add(0, fd);
            } else {
                sortedFolders.add(folders.get(key));
            }
        }
        // sortedFolders is captured here, and showFolderList keeps the list from its first call.
        folderNameText.setOnClickListener(new View.OnClickListener() {

            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                showFolderList(sortedFolders);
            }
        });

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the camera cell only while the adapter shows it. From the capture
                // page it cancels back instead of opening a second camera.
                if (photoAdapter.isShowCamera() && position == 0) {
                    if (!fromCapture) {
                        openCamera(true);
                    } else {
                        setResult(Activity.RESULT_CANCELED, null);
                        finish();
                    }
                }
            }
        });
    }

    // 设置commit按钮文案
    @Override
    public void onPhotoClick() {
        // Enables commit only when something is selected. Outside H5 mode, the label shows the
        // count against maxNum; with no selection, the label returns to the plain commit text.
        List<String> seletedPaths = photoAdapter.getSelectedPhotos();
        // 有选中
        if (seletedPaths != null && seletedPaths.size() > 0) {
            commitButton.setEnabled(true);
            if (!chooseFromH5) {
                commitButton.setText(getResources().getString(R.string.commit_num, seletedPaths.size(), maxNum));
            }
        } else {
            commitButton.setEnabled(false);
            commitButton.setText(R.string.commit);
        }
    }

    /**
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 授权结果
     * @desc 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Continues only on M and later with a non-empty result. Any denied camera, read-storage
        // or write-storage permission counts as a refusal; other denied permissions are ignored.
        // On approval it repeats the onCreate steps. On refusal, the first relevant denied
        // permission picks the toast text, and the activity finishes with result "cancelled". The
        // request code isn't checked.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
            boolean grant = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (permissions[i].equals(Manifest.permission.CAMERA) || permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                            permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        grant = false;
                        break;
                    }
                }
            }
            if (grant) {//权限通过
                parseArguments();
                if (openCamera && !fromCapture) {
                    openCamera(false);
                } else {
                    loadPhotosTask.execute();
                }
            } else {//权限拒绝
                String tips = "您的相机权限和存储权限未开启哦～去“权限管理”开启吧～";
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (permissions[i].equals(Manifest.permission.CAMERA)) {
                            tips = "您的相机权限未开启哦～去“权限管理-相机”开启吧～";
                            break;
                        } else if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                                permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            tips = "您的存储权限未开启哦～去“权限管理-存储”开启吧～";
                            break;
                        }
                    }
                }
                Toast.makeText(OSSPhotoPickerActivity.this, tips, Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.putExtra("result", "cancelled");
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
