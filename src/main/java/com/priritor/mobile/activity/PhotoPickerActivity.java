/*
 * Lets the user pick photos from device folders or take one with the camera, then either returns a
 * local file URI, returns keys to Base64 image data, or uploads the photos and hands back their
 * URLs. onCreate binds the views, checks storage and permissions, reads the JSON arguments and
 * loads folders on a background task that ends in populateGrid. The commit button and the camera
 * result choose a route from chooseFromH5, needSaveToDb and returnBase64: a direct file URI, the
 * Base64 processing task, or a chain of uploads, optionally preceded by a count check, that ends
 * in submitPhotoList. The fields photos, selectedPhotos, uploadedUrls, remainingUploads and
 * progressDialog carry state between these asynchronous callbacks.
 */
package com.priritor.mobile.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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

import com.priritor.mobile.Constants;
import com.priritor.mobile.R;
import com.priritor.mobile.adapters.FolderAdapter;
import com.priritor.mobile.adapters.PhotoAdapter;
import com.priritor.mobile.bean.Photo;
import com.priritor.mobile.bean.PhotoFolder;
import com.priritor.mobile.utils.DataHolder;
import com.priritor.mobile.utils.HttpClientUtil;
import com.priritor.mobile.utils.ImageConfig;
import com.priritor.mobile.utils.ImageUtil;
import com.priritor.mobile.utils.LogUtils;
import com.priritor.mobile.utils.OtherUtil;
import com.priritor.mobile.utils.PermissionUtil;
import com.priritor.mobile.utils.PhotoUtil;
import com.priritor.mobile.utils.UpyunUploadUtil;
import com.upyun.library.listener.UpProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class PhotoPickerActivity extends Activity implements PhotoAdapter.PhotoClickCallBack {

    public static final String TAG = "PhotoPickerActivity";

    //参数
    public static final int REQUEST_CAMERA = 1;
    public GridView photoGridView;
    public TextView photoNumView;
    public TextView folderNameView;
    public Button commitButton;
    /**
     * Folders keyed by name, filled off the main thread by loadPhotosTask; populateGrid expects a
     * "所有图片" entry holding every photo.
     */
    public Map<String, PhotoFolder> folderMap;
    /**
     * Backing list shared with photoAdapter, which is built over this same object, so folder
     * switches clear and refill it in place rather than replacing it.
     */
    public List<Photo> photos = new ArrayList<>();

    /**
     * True while the folder list is slid in; toggleFolderPanel, onBackPressed and the dim layer
     * read it to decide between showing and hiding.
     */
    public boolean folderPanelShown = false;
    public boolean folderViewInitialized = false;
    /**
     * Both animator sets are configured once by animateFolderPanel on the first showFolderList
     * call and reused for every later toggle.
     */
    public AnimatorSet showAnimator = new AnimatorSet();
    public AnimatorSet hideAnimator = new AnimatorSet();

    public PhotoAdapter photoAdapter;
    public ListView folderListView;
    public File cameraFile;

    /**
     * Upload results in completion order; its size also serves as the index of the next selected
     * photo to upload.
     */
    public List<String> uploadedUrls = new ArrayList<>();
    /**
     * Countdown of uploads still to run in the current chain; reaching zero triggers
     * submitPhotoList.
     */
    public int remainingUploads = 0;


    public String maintainId = "";
    public String sessionId = "";
    public String idOwnOrg = "";// 集团编码
    /**
     * The field default only applies when chooseFromH5 makes readIntentArgs return early;
     * otherwise the "needSaveToDB" argument overrides it and defaults to false.
     */
    public boolean needSaveToDb = true;
    public boolean showNativeTip = true;
    /**
     * Selection limit for the adapter and the commit label, set from the arguments as maxNum minus
     * imageCount.
     */
    public int maxNum;
    /**
     * Snapshot of the adapter's selection taken when commit is pressed; startUpload uses its size
     * to bound the upload count.
     */
    public ArrayList<String> selectedPhotos = new ArrayList<>();
    public ProgressDialog progressDialog;
    /**
     * Absolute path of the last camera photo, used by uploadCameraPhoto and the "camera" branch of
     * imageProcessTask.
     */
    public String currentPhotoPath;
    public boolean needCompress = true;
    public ImageConfig imageConfig = new ImageConfig();
    public boolean returnBase64 = false;


    // Android 10，相机存储相片的Uri
    public Uri cameraUri;

    /**
     * Marks that the current flow started from a camera shot; it changes the progress message in
     * uploadPhoto and sends requestPhotoCount down its camera branch.
     */
    public boolean fromCamera = false;

    public boolean showCameraEntry = true; //默认显示相机入口

    /**
     * Single-selection mode in which the result is a file URI in the intent data instead of
     * uploads or Base64 keys.
     */
    public boolean chooseFromH5 = false;

    /**
     * Finishes the upload chain. Without database saving it returns the joined URLs directly;
     * otherwise it posts them to the save endpoint and finishes only when the post succeeds.
     */
    public void submitPhotoList() {

        if (!needSaveToDb) {
            Intent intent = new Intent();
            // URLs are joined with a trailing comma that the substring below drops, so ["a","b"]
            // becomes "a,b," and then "a,b".
            StringBuilder builder = new StringBuilder("");
            for (String url : uploadedUrls) {
                builder.append(url).append(",");
            }
            if (showNativeTip) {
                if (uploadedUrls != null && uploadedUrls.size() >= 1) {
                    Toast.makeText(this, "图片上传成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "图片上传失败", Toast.LENGTH_SHORT).show();
                }
            }
            String urls = builder.substring(0, builder.length() - 1);
            intent.putExtra("result", urls);
            // In this mode the caller gets the comma-joined URLs instead of "ok".
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }

        // Payload for the save request: the maintenance id and the same comma-joined URL string.
        Map<String, String> map = new HashMap<>();
        map.put("maintainPkId", maintainId);

        StringBuilder sb = new StringBuilder("");
        for (String url : uploadedUrls) {
            sb.append(url).append(",");
        }

        String photoStr = sb.substring(0, sb.length() - 1);
        map.put("urls", photoStr);

        // Clears the camera flag so a later gallery commit in the same activity gets the gallery
        // progress text and count logic.
        if (fromCamera) {
            fromCamera = false;
        }
        // Reuses the dialog left open by the upload chain; onFinished below dismisses it whatever
        // the outcome.
        progressDialog.setMessage("保存图片中...");
        HttpClientUtil.doPostWithSessionId(Constants.SAVE_PHOTO_LIST_URL, sessionId, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (showNativeTip) {
                    Toast.makeText(PhotoPickerActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent();
                intent.putExtra("result", "ok");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Toast.makeText(PhotoPickerActivity.this, "保存失败, 请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Toast.makeText(PhotoPickerActivity.this, "已取消操作", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }


    /**
     * 请求可以上传的图片数量
     */
    public final void requestPhotoCount() {
        // The maintenance id is appended directly to the count URL as its last path or query part.
        String url = Constants.GET_PHOTO_COUNT_URL + maintainId;
        progressDialog = ProgressDialog.show(PhotoPickerActivity.this, null, "开始上传");
        HttpClientUtil.doGetWithSessionId(url, sessionId, null, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // "detail" is the number of photos already saved; the server-side limit is
                    // taken as 9, so detail 6 leaves remainCount 3.
                    int detail = resultJson.getInt("detail");
                    int remainCount = 9 - detail;
                    if (fromCamera || remainCount <= 0) {
                        // A camera photo is uploaded only while fewer than 9 are saved. Otherwise,
                        // as for a gallery selection with no room left, the activity finishes
                        // with "cancelled".
                        if (detail < 9) {
                            uploadCameraPhoto();
                        } else {
                            Toast.makeText(PhotoPickerActivity.this,
                                    getResources().getString(R.string.photo_count_overflow_max_count_hint, detail), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.putExtra("result", "cancelled");
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        // Example: 5 selected with detail 6 exceeds 9, so the hint is shown and
                        // startUpload(3) uploads only the first three selected photos.
                        if ((photoAdapter.getSelectedPhotos().size() + detail) > 9) {
                            Toast.makeText(PhotoPickerActivity.this,
                                    getResources().getString(R.string.photo_count_overflow_hint, detail, remainCount), Toast.LENGTH_SHORT).show();
                        }
                        startUpload(remainCount);
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    LogUtils.e("PhotoPicker", "json转换失败: " + e.toString());
                    Toast.makeText(PhotoPickerActivity.this, getResources().getString(R.string.get_photo_count_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                progressDialog.dismiss();
                Toast.makeText(PhotoPickerActivity.this, getResources().getString(R.string.get_photo_count_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                progressDialog.dismiss();
                Toast.makeText(PhotoPickerActivity.this, getResources().getString(R.string.request_cancelled), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Scans device photos in the background and then builds the grid; as an AsyncTask instance
     * runs only once, this field allows a single load per activity.
     */
    public AsyncTask loadPhotosTask = new AsyncTask() {
        @Override
        public void onPreExecute() {
            progressDialog = ProgressDialog.show(PhotoPickerActivity.this, null, "加载中...");
        }

        @Override
        public Object doInBackground(Object[] params) {
            folderMap = PhotoUtil.getPhotos(getApplicationContext());
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            populateGrid();
        }
    };

    /**
     * Converts photos to Base64 off the main thread and returns keys, not image data, to the
     * caller; its single argument selects "photo" for the adapter's selection or anything else for
     * currentPhotoPath.
     */
    public AsyncTask imageProcessTask = new AsyncTask() {

        @Override
        public void onPreExecute() {
            // Either creates the dialog, reshows a dismissed one, or just updates the text of one
            // already showing, so no second dialog is stacked.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(PhotoPickerActivity.this, null, "图片处理中");
            } else if (!progressDialog.isShowing()) {
                progressDialog.setMessage("图片处理中");
                progressDialog.show();
            } else {
                progressDialog.setMessage("图片处理中");
            }
        }

        @Override
        public Object doInBackground(Object[] objects) {
            String action = (String) objects[0];
            if ("photo".equals(action)) {
                List<String> selectedPhotoes = photoAdapter.getSelectedPhotos();
                ArrayList<String> photoKeys = new ArrayList<>();
                for (int index = 0; index < selectedPhotoes.size(); index++) {
                    // Each image gets a fresh random key and its Base64 text is parked in the
                    // DataHolder singleton under it; the caller reads the data back by key, which
                    // keeps large strings out of the result intent.
                    String key = UUID.randomUUID().toString();
                    String originalPath = selectedPhotoes.get(index);
                    String base64Img = ImageUtil.getImageBase64(originalPath, needCompress, imageConfig);
                    photoKeys.add(key);
                    DataHolder.getInstance().setData(key, base64Img);
                }
                return photoKeys;
            } else {
                String base64Photo = ImageUtil.getImageBase64(currentPhotoPath, needCompress, imageConfig);
                String key = UUID.randomUUID().toString();
                ArrayList<String> photoKeys = new ArrayList<>();
                photoKeys.add(key);
                DataHolder.getInstance().setData(key, base64Photo);
                return photoKeys;
            }

        }

        @Override
        public void onPostExecute(Object o) {
            progressDialog.dismiss();
            ArrayList<String> photoKeys = (ArrayList<String>) o;
            Intent intent = new Intent();
            // With no keys the activity still finishes with RESULT_OK, just without the "photoes"
            // extra.
            if (photoKeys.size() > 0) {
                intent.putStringArrayListExtra("photoes", photoKeys);
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    /**
     * 读取调用参数
     */
    public void readIntentArgs(){

        // The assignment inside the condition stores the extra in the field and returns early when
        // it is true, so H5 mode never reads "args" and keeps the field defaults.
        boolean chooseFromH5 = getIntent().getBooleanExtra("chooseFromH5", false);
        if (this.chooseFromH5 = chooseFromH5) return;

        String args = getIntent().getStringExtra("args");
        try {
            JSONObject jsonObject = new JSONObject(args);
            sessionId = jsonObject.optString("sessionId", "");
            maintainId = jsonObject.optString("maintainId", "");
            idOwnOrg = jsonObject.optString("idOwnOrg", "");
            needSaveToDb = jsonObject.optBoolean("needSaveToDB", false);
            showNativeTip = jsonObject.optBoolean("showNativeTip", true);
            // The limit defaults to 9 and is reduced by photos the caller already has: maxNum 9
            // with imageCount 4 allows 5 more.
            maxNum = jsonObject.optInt("maxNum", 9);
            int alreadyNum = jsonObject.optInt("imageCount", 0);
            maxNum -= alreadyNum;
            needCompress = jsonObject.optBoolean("needCompress", true);
            returnBase64 = jsonObject.optBoolean("returnBase64", false);
            // Width, height and size limits are copied into imageConfig, which later drives both
            // Base64 conversion and uploads.
            imageConfig.setPixcelSize(jsonObject.optInt("pixcelSize", ImageConfig.PIXCEL_SIZE_DEFAULT)); //长宽边最大值
            imageConfig.setFileSize(jsonObject.optInt("fileSize", ImageConfig.FILE_SIZE_DEFAULT)); //压缩文件大小
            imageConfig.setImageQuality(jsonObject.optInt("quality", ImageConfig.QUALITY_DEFAULT));
            imageConfig.setPixcelWidthMax(jsonObject.optInt("pixelWidthMax", 0));
            imageConfig.setPixcelHeightMax(jsonObject.optInt("pixelHeightMax", 0));
            imageConfig.setCompressFileSize(jsonObject.optInt("compressFileSize", 0));

        } catch (JSONException e) {
            Intent intent = new Intent();
            intent.putExtra("result", "解析参数出错");
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    public final void animateFolderPanel(final View dim) {

        // Falls back to 0 when the theme defines no action bar size.
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }

        // Slide distance is the screen height minus three action bar heights; for 1920 px and a
        // 168 px bar that is 1920 - 504 = 1416 px.
        int folderHeight = OtherUtil.getHeightInPx(this) - actionBarHeight * 3;
        ObjectAnimator animatorShowDim = ObjectAnimator.ofFloat(dim,"alpha",0.f,0.7f);
        ObjectAnimator animatorHideDim = ObjectAnimator.ofFloat(dim,"alpha",0.7f,0.f);
        ObjectAnimator animatorShowFolderList = ObjectAnimator.ofFloat(folderListView,"translationY",folderHeight,0);
        ObjectAnimator animatorHideFolderList = ObjectAnimator.ofFloat(folderListView,"translationY",0,folderHeight);

        LinearInterpolator interpolator = new LinearInterpolator();

        // Show slides the list up from folderHeight to 0 while the dim fades to 0.7 alpha; hide
        // reverses both, each over 300 ms at a constant rate.
        showAnimator.play(animatorShowFolderList).with(animatorShowDim);
        showAnimator.setDuration(300);
        showAnimator.setInterpolator(interpolator);
        hideAnimator.play(animatorHideFolderList).with(animatorHideDim);
        hideAnimator.setDuration(300);
        hideAnimator.setInterpolator(interpolator);

    }

    public final void bindViews() {
        photoGridView = findViewById(R.id.photo_gridview);
        photoNumView = findViewById(R.id.photo_num);
        folderNameView = findViewById(R.id.floder_name);
        commitButton = findViewById(R.id.commit);

        commitButton.setVisibility(View.VISIBLE);
        // In H5 mode the first selected path is returned as a file URI; otherwise the selection is
        // snapshotted and sent to the count check, Base64 processing or a direct upload limited by
        // maxNum.
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (chooseFromH5) {
                    List<String> selectedPhotoes = photoAdapter.getSelectedPhotos();
                    String photoPath = selectedPhotoes.get(0);
                    Intent result = new Intent().setData(Uri.parse("file:" + photoPath));
                    setResult(RESULT_OK, result);
                    finish();

                } else {
                    selectedPhotos.clear();
                    selectedPhotos.addAll(photoAdapter.getSelectedPhotos());
                    if (needSaveToDb) {
                        // 请求可以上传多少图片
                        requestPhotoCount();
                    } else {
                        if (returnBase64) {
                            startProcessPhotos();
                        } else {
                            // 上传图片
                            startUpload(maxNum);
                        }
                    }
                }

            }
        });
        // Consuming every touch on the bottom bar keeps taps from reaching views laid out beneath
        // it.
        findViewById(R.id.bottom_tab_bar).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackConfirmDialog();
            }
        });
    }

    public final void selectPhoto(Photo photo) {
        LogUtils.i(TAG, "selectPhoto");
    }

    /**
     * 图片处理
     */
    public final void startProcessPhotos() {
        // Runs the shared imageProcessTask, so only one of this or startProcessCameraPhoto can be
        // started per activity instance.
        imageProcessTask.execute("photo");
    }

    public final void startProcessCameraPhoto() {
        imageProcessTask.execute("camera");
    }

    public final void openCamera() {
        final Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (getImageByCamera.resolveActivity(getPackageManager()) != null) {
            // The file is named by the current time in milliseconds plus ".jpg".
            String fileName = new Date().getTime() + ".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            // On Android 10 and later a MediaStore row under Pictures/picker-app is created first
            // and its content URI is handed to the camera; cameraUri keeps it for
            // onActivityResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/picker-app");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
                cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            } else {
                // Before Android 10 the camera writes to a file created ahead of time, kept in
                // cameraFile so onActivityResult can scan or delete it.
                cameraFile = OtherUtil.createExternalImgFile(getApplicationContext(), fileName);
                //调用系统相机返回相片文件的完整路径
                values.put(MediaStore.Images.Media.DATA, cameraFile.getAbsolutePath());
                // 7.0(24) 及以上需通过 FileProvider 提供 Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.priritor.mobile.provider", cameraFile));
                } else {
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                }
            }
            this.startActivityForResult(getImageByCamera, REQUEST_CAMERA);
        } else {
            Toast.makeText(getApplicationContext(), R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 返回键提示框
     */
    public void showBackConfirmDialog() {
        // Both buttons only close or confirm; the positive choice ends with RESULT_OK and
        // "cancelled" in "result", so callers tell cancel apart by the extra, not the result code.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setMessage(R.string.back_confirm_msg)
                .setPositiveButton(R.string.confirm_positive_msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("result", "cancelled");
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                })
                .setNegativeButton(R.string.confirm_negative_msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Starts the animation matching the current state and flips the flag at once, before the
     * animation ends.
     */
    public final void toggleFolderPanel() {
        if (folderPanelShown) {
            hideAnimator.start();
            folderPanelShown = false;
        } else {
            showAnimator.start();
            folderPanelShown = true;
        }
    }

    /**
     * The first call inflates the folder stub and wires its list, dim layer and animations; every
     * call then toggles the panel. The folders passed on that first call stay bound to the list.
     */
    public final void showFolderList(final List<PhotoFolder> folders) {
        if (!folderViewInitialized) {
            ViewStub stub = findViewById(R.id.floder_stub);
            stub.inflate();
            final View dim = findViewById(R.id.dim_layout);
            folderListView = findViewById(R.id.listview_floder);
            final FolderAdapter folderAdapter = new FolderAdapter(PhotoPickerActivity.this, folders);
            folderListView.setAdapter(folderAdapter);
            folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Only the tapped folder keeps the selected flag, so the adapter highlights
                    // exactly one row.
                    for (PhotoFolder f : folders) {
                        f.setIsSelected(false);
                    }
                    final PhotoFolder folder = folders.get(position);
                    folder.setIsSelected(true);
                    folderAdapter.notifyDataSetChanged();
                    // Refills the shared list in place; the camera tile appears only in the "所有图片"
                    // folder and only when showCameraEntry is set.
                    photos.clear();
                    List<Photo> folderPhotos = folder.getPhotoList();
                    photos.addAll(folderPhotos);
                    if ("所有图片".equals(folder.getName())){
                        photoAdapter.setIsShowCamera(showCameraEntry);
                    } else {
                        photoAdapter.setIsShowCamera(false);
                    }
                    // In H5 mode the single selection is dropped on folder change and onPhotoClick
                    // refreshes the commit button to match.
                    if (chooseFromH5) {
                        photoAdapter.clearSelectedPhotos();
                        onPhotoClick();
                    }
                    // Setting the adapter again makes the grid redraw from the refilled list.
                    photoGridView.setAdapter(photoAdapter);
                    photoNumView.setText(getResources().getString(R.string.photos_num, photos.size()));
                    folderNameView.setText(folder.getName());
                    toggleFolderPanel();
                }
            });
            dim.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touching the dim layer while the panel is open closes it and consumes the
                    // touch; when closed, touches pass through.
                    if (folderPanelShown) {
                        toggleFolderPanel();
                        return true;
                    }
                    return false;
                }
            });
            animateFolderPanel(dim);
            folderViewInitialized = true;
        }
        toggleFolderPanel();
    }

    public final void startUpload(int maxCount) {
        // Uploads the smaller of maxCount and the snapshot size: limit 3 with 5 selected uploads
        // 3, limit 9 with 2 selected uploads 2.
        remainingUploads = maxCount > selectedPhotos.size() ? selectedPhotos.size() : maxCount;
        // Clearing the results resets the index used to pick the next photo, so the chain starts
        // again from the first selected photo.
        uploadedUrls.clear();
        String photoUri = photoAdapter.getSelectedPhotos().get(0);
        uploadPhoto(photoUri);
    }

    public final void uploadCameraPhoto() {
        // The camera route always uploads exactly one file, taken from currentPhotoPath.
        remainingUploads = 1;
        uploadPhoto(currentPhotoPath);
    }

    /**
     * Uploads one file and, on success, recursively starts the next, so uploads run one after
     * another until remainingUploads reaches zero.
     */
    public void uploadPhoto(String photoUri){

        String tip;
        if (fromCamera) {
            tip = getResources().getString(R.string.photo_upload_progress_camera_hint);
        } else {
            // The progress shows the uploaded count plus one, out of size: 1 of 4, then 2 of 4
            // after the first success.
            tip = getResources().getString(R.string.photo_upload_progress_hint
                    , uploadedUrls.size() + 1, photoAdapter.getSelectedPhotos().size());
        }
        // Same create, reshow or update handling as imageProcessTask, so the count dialog is
        // reused as the upload progress dialog.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(PhotoPickerActivity.this, null, tip);
        } else if (!progressDialog.isShowing()) {
            progressDialog.setMessage(tip);
            progressDialog.show();
        } else {
            progressDialog.setMessage(tip);
        }

        UpyunUploadUtil.getInstance().uploadImage(photoUri, idOwnOrg, imageConfig,
                new UpProgressListener() {
                    @Override
                    public void onRequestProgress(long bytesWrite, long contentLength) {

                    }
                },
                new UpyunUploadUtil.UploadSuccessListener() {
                    @Override
                    public void uploadSuccess(String url) {
                        // The returned path is stored with a fixed prefix prepended to it.
                        uploadedUrls.add("//s1.images.example" + url);
                        remainingUploads--;  // 剩余上传次数-1
                        if (remainingUploads > 0) {
                            // The next path is the one after those already uploaded, so the first
                            // remainingUploads selected photos are sent in order.
                            uploadPhoto(photoAdapter.getSelectedPhotos().get(uploadedUrls.size()));
                        } else {
                            submitPhotoList();
                        }
                    }
                }, new UpyunUploadUtil.UploadFailListener() {
                    @Override
                    public void uploadFail(String errorTipMsg) {
                        // A failure stops the chain; URLs already gathered stay in uploadedUrls
                        // until the next startUpload clears them.
                        Toast.makeText(getApplicationContext(), "图片上传失败，请检查网络并重试", Toast.LENGTH_LONG).show();
                        // The dialog is only dismissed while the activity is still alive, and any
                        // exception from dismissing is ignored.
                        if (!isFinishing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {

                            }

                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            if(resultCode == Activity.RESULT_OK) {
                // On Android 10 and later the file path is looked up from the MediaStore URI
                // created in openCamera.
                if (OtherUtil.isAndroidQ()) {
                    currentPhotoPath = PhotoUtil.getDataColumn(this, this.cameraUri, null, null);
                    fromCamera = true;
                    // After a shot the same routing as the commit button applies: file URI for H5,
                    // count check when saving to the database, else Base64 processing or a single
                    // upload.
                    if (chooseFromH5) {
                        Intent result = new Intent().setData(Uri.parse("file://" + currentPhotoPath));
                        setResult(RESULT_OK, result);
                        finish();
                    } else if (needSaveToDb) {
                        requestPhotoCount();
                    } else {
                        if (returnBase64) {
                            startProcessCameraPhoto();
                        } else {
                            uploadCameraPhoto();
                        }
                    }
                } else {
                    // Without a prepared file the result is ignored and the activity stays as it
                    // is.
                    if (this.cameraFile != null) {
                        fromCamera = true;
                        // The media scan broadcast makes the new file visible to gallery queries
                        // such as the one in PhotoUtil.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)  ;
                        Uri uri = Uri.parse("file://" + this.cameraFile.getAbsolutePath());
                        intent.setData(uri) ;
                        sendBroadcast(intent);
                        currentPhotoPath = this.cameraFile.getAbsolutePath();
                        if (chooseFromH5) {
                            Intent result = new Intent().setData(Uri.parse("file://" + this.cameraFile.getAbsolutePath()));
                            setResult(RESULT_OK, result);
                            finish();
                        } else {
                            if (needSaveToDb) {
                                requestPhotoCount();
                            } else {
                                if (returnBase64) {
                                    startProcessCameraPhoto();
                                } else {
                                    uploadCameraPhoto();
                                }
                            }
                        }
                    }
                }
            } else {
                // A cancelled or failed shot removes the file created beforehand by openCamera.
                if (cameraFile != null && cameraFile.exists()) {
                    cameraFile.delete();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open folder panel; in H5 mode it otherwise does nothing, so that
        // mode is left only through a result.
        if (folderPanelShown) {
            hideAnimator.start();
            folderPanelShown = false;
        } else if (!this.chooseFromH5) {
            showBackConfirmDialog();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        // Views are bound before the storage check, so the screen is shown even when it returns
        // early without loading photos.
        bindViews();
        if (!OtherUtil.isExternalStorageAvailable()){
            Toast.makeText(this, "No SD card!", Toast.LENGTH_SHORT).show();
            return;
        }
        // When the call returns false, arguments are read and loading starts at once; otherwise
        // the same two calls run from onRequestPermissionsResult after the photo permission is
        // granted.
        if (!PermissionUtil.applyPermissionForPhotoPicker(this, true, false)) {
            readIntentArgs();
            loadPhotosTask.execute();
        }
    }

    @Override
    public void onPhotoClick() {
        LogUtils.i(TAG, "onPhotoClick");
        List<String> selectedPhotoes = photoAdapter.getSelectedPhotos();
        if (selectedPhotoes != null && selectedPhotoes.size() > 0) {
            commitButton.setEnabled(true);
            if (!chooseFromH5) {
                // Outside H5 mode the label shows the selected count against maxNum through the
                // commit_num format.
                commitButton.setText(getResources().getString(R.string.commit_num, selectedPhotoes.size(), maxNum));
            }
        } else {
            commitButton.setEnabled(false);
            commitButton.setText(R.string.commit);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted photo permission starts argument reading and loading, a granted camera
        // permission opens the camera, and any denial finishes with "cancelled".
        PermissionUtil.onPermissionResult(this, requestCode, permissions, grantResults, new PermissionUtil.PermissionResultCallback() {
            @Override
            public void onPermissionGranted() {
                if (requestCode == PermissionUtil.REQUEST_PHOTO_PERMISSION_CODE) {
                    // 读写权限申请成功
                    readIntentArgs();
                    loadPhotosTask.execute();
                } else if (requestCode == PermissionUtil.REQUEST_CAMERA_PERMISSION_CODE){
                    // 相机权限申请成功
                    openCamera();
                }
            }

            @Override
            public void onPermissionDenied() {
                Intent intent = new Intent();
                intent.putExtra("result", "cancelled");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    public final void populateGrid() {
        // Runs on the main thread after loadPhotosTask; it closes the loading dialog opened in
        // onPreExecute.
        progressDialog.dismiss();
        PhotoFolder folder = folderMap.get("所有图片");
        List<Photo> photos = folder.getPhotoList();
        this.photos.addAll(photos);

        photoNumView.setText(getResources().getString(R.string.photos_num, this.photos.size()));
        // The adapter is built over this.photos, the list that folder switches later refill in
        // place.
        photoAdapter = new PhotoAdapter(getApplicationContext(), this.photos);
        photoAdapter.setIsShowCamera(showCameraEntry);
        // H5 mode limits the adapter to one photo in single mode; otherwise multi-selection is
        // capped at maxNum.
        photoAdapter.setSelectMode(chooseFromH5 ? PhotoAdapter.MODE_SINGLE : PhotoAdapter.MODE_MULTI);
        photoAdapter.setMaxNum(chooseFromH5 ? 1 : maxNum);
        photoAdapter.setPhotoClickCallBack(this);
        photoAdapter.mImageConfig = imageConfig;
        photoGridView.setAdapter(photoAdapter);

        Set<String> keys = folderMap.keySet();

        List<PhotoFolder> folders = new ArrayList<>();
        // The all-photos folder is put at index 0 and marked selected; other folders follow in the
        // map's iteration order.
        for (String key : keys) {
            if ("所有图片".equals(key)) {
                PhotoFolder allPhotosFolder = folderMap.get(key);
                allPhotosFolder.setIsSelected(true);
                folders.add(0, allPhotosFolder);
            } else {
                folders.add(folderMap.get(key));
            }
        }

        folderNameView.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                showFolderList(folders);

            }
        });

        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the camera tile is shown it occupies position 0; the camera opens at once
                // only if no permission request is started, otherwise it opens after the grant.
                if (photoAdapter.isShowCamera() && position == 0) {
                    if (!PermissionUtil.applyPermissionForCamera(PhotoPickerActivity.this, true, null)) {
                        //申请成功，可以拍照
                        openCamera();
                    }
                } else {
                    selectPhoto(photoAdapter.getItem(position));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void selectFolder(PhotoFolder photoFolder) {
        // Swaps the adapter's data to the given folder's photos and redraws the grid.
        photoAdapter.setDatas(photoFolder.getPhotoList());
        photoAdapter.notifyDataSetChanged();
    }

}
