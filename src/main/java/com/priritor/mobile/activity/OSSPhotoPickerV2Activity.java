/*
 * Runs one pick-and-upload session for a caller that passes a JSON "args" extra. Once storage
 * permission is settled, it reads the options, opens the PictureSelector gallery and uploads the
 * chosen images one after another, or a single video, to OSS. A large video is first compressed
 * with FFmpeg. Control moves through callbacks: onResult starts startUpload, each image success
 * calls uploadNextMedia for the next item, and the video path goes through the FFmpeg subscriber
 * before uploadVideoFile. selectedMedia, selectCount, aliUrlList and one shared progressDialog
 * carry state between these steps, and each finish path here sets RESULT_OK with a "result" extra
 * holding JSON or a plain message.
 */
package com.priritor.mobile.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.priritor.mobile.R;
import com.priritor.mobile.utils.FileUtil;
import com.priritor.mobile.utils.ImageConfig;
import com.priritor.mobile.utils.MyRxFFmpegSubscriber;
import com.priritor.mobile.utils.OSSUploadUtil;
import com.priritor.mobile.utils.PermissionUtil;
import com.priritor.mobile.utils.VideoConfig;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnMediaEditInterceptListener;
import com.luck.picture.lib.interfaces.OnPermissionDescriptionListener;
import com.luck.picture.lib.interfaces.OnRequestPermissionListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.DateUtils;
import com.luck.picture.lib.utils.DensityUtil;
import com.telnero.utils.GlideEngine;
import com.yalantis.ucrop.UCrop;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OSSPhotoPickerV2Activity extends AppCompatActivity {
    /**
     * Shared by compression and every upload step: created lazily, reused afterwards, and
     * dismissed only on the way out of the activity.
     */
    public ProgressDialog progressDialog;
    public String ossPath = "";
    public String ossEndpoint = "";
    public String ossBucket = "";
    public String mediaType = "all"; // image:图片；video:视频；默认all
    public boolean showNativeTip = true;
    public ImageConfig imageConfig = new ImageConfig();
    public VideoConfig videoConfig = new VideoConfig();
    /**
     * Decided from the first picked item's MIME type and copied into the final result JSON.
     */
    public String resultMediaType = "image";
    /**
     * Appended to on each selector result and not cleared here; uploads index into it from the
     * front.
     */
    public ArrayList<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * OSS URLs in upload order; cleared at the start of startUpload and returned as mediaList.
     */
    public List<String> aliUrlList = new ArrayList<>();
    /**
     * Set by parseArgs to maxNum minus imageCount, e.g. 9 - 3 = 6 remaining slots.
     */
    public int maxSelectNum;
    /**
     * Countdown of uploads still owed in the current batch; uploadNextMedia decrements it and
     * finishes at zero.
     */
    public int selectCount = 0;
    /**
     * Answered only when the camera permission request code comes back granted.
     */
    public OnRequestPermissionListener permissionListener;
    /**
     * Kept so onDestroy can dispose a running compression.
     */
    public MyRxFFmpegSubscriber myRxFFmpegSubscriber;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker_v2);
        // When this returns true, a permission request is in flight, and parsing plus opening the
        // gallery happen later in onRequestPermissionsResult instead.
        boolean applied = PermissionUtil.applyPermissionForPhotoPicker(this, true, false);
        if (!applied) {
            // 权限未缺失，继续打开相册
            parseArgs();
            // parseArgs may already have called finish on bad input, so the gallery opens only
            // while the activity is still alive.
            if (!isFinishing()) openGallery();
        }
    }

    /**
     * Reads the "args" JSON extra into the config fields, with each missing key falling back to
     * the default given to its opt call. A missing or malformed extra ends the activity with a
     * parse-error message instead of "cancelled".
     */
    public final void parseArgs() {
        String argsJson = getIntent().getStringExtra("args");
        if (argsJson == null) {
            Intent intent = new Intent();
            intent.putExtra("result", "解析参数出错");
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        try {
            JSONObject args = new JSONObject(argsJson);
            showNativeTip = args.optBoolean("showNativeTip", true);
            maxSelectNum = args.optInt("maxNum", 9);
            int imageCount = args.optInt("imageCount", 0);
            // Slots already used by the caller are subtracted, e.g. maxNum 9 with imageCount 3
            // leaves 6.
            maxSelectNum = maxSelectNum - imageCount;
            mediaType = args.optString("mediaType", "all");
            imageConfig.setWatermark(args.optString("watermark", ""));
            imageConfig.setWatermarkPos(args.optString("watermarkPos", "left_bottom"));
            // Compression, crop and edit settings are read only when compressOptions is present;
            // otherwise imageConfig keeps its constructed values.
            JSONObject compressOptions = args.optJSONObject("compressOptions");
            if(compressOptions != null){
                imageConfig.setPixcelSize(compressOptions.optInt("pixelSize", ImageConfig.PIXCEL_SIZE_DEFAULT));
                imageConfig.setFileSize(compressOptions.optInt("fileSize", ImageConfig.FILE_SIZE_DEFAULT));
                imageConfig.setImageQuality(compressOptions.optInt("quality", ImageConfig.QUALITY_DEFAULT));
                imageConfig.setPixcelWidthMax(compressOptions.optInt("pixelWidthMax", 0));
                imageConfig.setPixcelHeightMax(compressOptions.optInt("pixelHeightMax", 0));
                imageConfig.setCompressFileSize(compressOptions.optInt("compressFileSize", 0));
                imageConfig.setCanEdit(compressOptions.optBoolean("canEdit", false));

                JSONObject aspectRatio = compressOptions.optJSONObject("aspectRatio");
                if(aspectRatio != null){
                    imageConfig.setAspectRatioX(aspectRatio.optLong("x", 0));
                    imageConfig.setAspectRatioY(aspectRatio.optLong("y", 0));
                }
            }
            // Video limits are read only when videoOptions is present, each defaulting to 0 for a
            // missing key.
            JSONObject videoOptions = args.optJSONObject("videoOptions");
            if(videoOptions != null){
                videoConfig.setFileSize(videoOptions.optInt("fileSize", 0));
                videoConfig.setQuality(videoOptions.optInt("quality", 0));
                videoConfig.setMaxDuration(videoOptions.optInt("maxDuration", 0));
                videoConfig.setMinDuration(videoOptions.optInt("minDuration", 0));
            }
            ossPath = args.optString("path", "");
            ossEndpoint = args.optString("endpoint", "");
            ossBucket = args.optString("bucket", "");
            String accessKeyId = args.optString("accessKeyId", "");
            String accessKeySecret = args.optString("accessKeySecret", "");
            String securityToken = args.optString("securityToken", "");
            // 初始化oss
            if(ossEndpoint != null && !ossEndpoint.isEmpty() && accessKeyId != null && !accessKeyId.isEmpty() && accessKeySecret != null && !accessKeySecret.isEmpty() && securityToken != null && !securityToken.isEmpty()){
                OSSUploadUtil.getInstance().init(getApplicationContext(),ossEndpoint, accessKeyId, accessKeySecret, securityToken);
            }
        } catch (JSONException e) {
            Intent intent = new Intent();
            intent.putExtra("result", "解析参数出错");
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    /**
     * Configures and launches the selector; the callbacks registered here drive the rest of the
     * session.
     */
    public final void openGallery() {
        final PermissionInterceptor permissionInterceptor = new PermissionInterceptor(this);
        PictureSelector.create(this)
                .openGallery(getSelectMimeType())
                .setSelectorUIStyle(buildPictureSelectorStyle())
                .setImageEngine(GlideEngine.createGlideEngine())
                .isMaxSelectEnabledMask(true)
                .setMaxSelectNum(getMaxSelectCount())
                .setSelectionMode(imageConfig.needAspect() ? SelectModeConfig.SINGLE : SelectModeConfig.MULTIPLE)
                .setMaxVideoSelectNum(1)
                .setSelectMaxDurationSecond(videoConfig.getMaxDuration())
                .setSelectMinDurationSecond(videoConfig.getMinDuration())
                .setRecordVideoMaxSecond(videoConfig.getMaxDuration())
                .setRecordVideoMinSecond(videoConfig.getMinDuration())
                .setSelectMaxFileSize(videoConfig.getFileSize() * 1024)
                .setPermissionsInterceptListener(permissionInterceptor)
                .setPermissionDescriptionListener(new OnPermissionDescriptionListener() {
                    @Override
                    public void onPermissionDescription(Fragment fragment, String[] permissionArray) {
                        Log.e("aaaa", "onPermissionDescription: ");
                    }

                    @Override
                    public void onDismiss(Fragment fragment) {

                    }
                })
                .isWithSelectVideoImage(false)
                .setEditMediaInterceptListener(createEditInterceptListener())
                .isDirectReturnSingle(imageConfig.needAspect())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // Results are appended rather than replacing earlier picks.
                        for (LocalMedia media : result) {
                            selectedMedia.add(media);
                        }
                        // An empty result starts nothing and leaves the activity open. The type
                        // comes from the first item only, so the whole batch is treated as images
                        // or as a video.
                        if(result.size() > 0){
                            resultMediaType = PictureMimeType.getMimeType(result.get(0).getMimeType()) == SelectMimeType.TYPE_IMAGE ? "image" : "video";
                            startUpload();
                        }

                    }


                    @Override
                    public void onCancel() {
                        Intent intent = new Intent();
                        intent.putExtra("result", "cancelled");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

    }

    /**
     * Returns the app-specific external "Sandbox" directory, creating it on first use. The
     * trailing separator lets a file name be appended directly.
     */
    public final String getSandboxDir() {
        File externalFilesDir = getExternalFilesDir("");
        File customFile = new File(externalFilesDir.getAbsolutePath(), "Sandbox");
        if (!customFile.exists()) {
            customFile.mkdirs();
        }
        return customFile.getAbsolutePath() + File.separator;
    }


    /**
     * Assembles title bar, bottom bar and main list styles from app drawables, colors and strings
     * into one PictureSelectorStyle; sizes passed through dip2px are converted from dp to pixels.
     */
    public final PictureSelectorStyle buildPictureSelectorStyle() {
        SelectMainStyle selectMainStyle = new SelectMainStyle();
        selectMainStyle.setSelectNumberStyle(true);
        selectMainStyle.setPreviewSelectNumberStyle(false);
        selectMainStyle.setPreviewDisplaySelectGallery(true);
        selectMainStyle.setSelectBackground(R.drawable.ps_default_num_selector);
        selectMainStyle.setPreviewSelectBackground(R.drawable.ps_preview_checkbox_selector);
        selectMainStyle.setSelectNormalBackgroundResources(R.drawable.ps_select_complete_normal_bg);
        selectMainStyle.setSelectNormalTextColor(ContextCompat.getColor(this, R.color.ps_color_53575e));
        selectMainStyle.setSelectNormalText(getString(R.string.ps_send));
        selectMainStyle.setAdapterPreviewGalleryBackgroundResource(R.drawable.ps_preview_gallery_bg);
        selectMainStyle.setAdapterPreviewGalleryItemSize(DensityUtil.dip2px(this, 52));
        selectMainStyle.setPreviewSelectText(getString(R.string.ps_select));
        selectMainStyle.setPreviewSelectTextSize(14);
        selectMainStyle.setPreviewSelectTextColor(ContextCompat.getColor(this, R.color.ps_color_white));
        selectMainStyle.setPreviewSelectMarginRight(DensityUtil.dip2px(this, 6));
        selectMainStyle.setSelectBackgroundResources(R.drawable.ps_select_complete_bg);
        selectMainStyle.setSelectText(getString(R.string.ps_send_num));
        selectMainStyle.setSelectTextColor(ContextCompat.getColor(this, R.color.ps_color_white));
        selectMainStyle.setMainListBackgroundColor(ContextCompat.getColor(this, R.color.ps_color_black));
        selectMainStyle.setCompleteSelectRelativeTop(true);
        selectMainStyle.setPreviewSelectRelativeBottom(true);
        selectMainStyle.setAdapterItemIncludeEdge(false);

        TitleBarStyle titleBarStyle = new TitleBarStyle();
        titleBarStyle.setHideCancelButton(true);
        titleBarStyle.setAlbumTitleRelativeLeft(true);
        titleBarStyle.setTitleAlbumBackgroundResource(R.drawable.ps_album_bg);
        titleBarStyle.setTitleDrawableRightResource(R.drawable.ps_ic_grey_arrow);
        titleBarStyle.setPreviewTitleLeftBackResource(R.drawable.ps_ic_normal_back);

        // 底部NavBar相关样式
        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        bottomNavBarStyle.setBottomPreviewNarBarBackgroundColor(ContextCompat.getColor(this, R.color.ps_color_half_grey));
        bottomNavBarStyle.setBottomPreviewNormalText(getString(R.string.ps_preview));
        bottomNavBarStyle.setBottomPreviewNormalTextColor(ContextCompat.getColor(this, R.color.ps_color_9b));
        bottomNavBarStyle.setBottomPreviewNormalTextSize(16);
        bottomNavBarStyle.setCompleteCountTips(false);
        bottomNavBarStyle.setBottomPreviewSelectText(getString(R.string.ps_preview_num));
        bottomNavBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(this, R.color.ps_color_white));

        PictureSelectorStyle selectorStyle = new PictureSelectorStyle();
        selectorStyle.setTitleBarStyle(titleBarStyle);
        selectorStyle.setBottomBarStyle(bottomNavBarStyle);
        selectorStyle.setSelectMainStyle(selectMainStyle);
        return selectorStyle;
    }


    /**
     * Returns null when editing is off; otherwise every edit request from the selector is routed
     * to startCrop.
     */
    public final OnMediaEditInterceptListener createEditInterceptListener() {
        return imageConfig.isCanEdit() ? (fragment, currentLocalMedia, requestCode) -> startCrop(fragment, currentLocalMedia, requestCode) : null;
    }

    /**
     * Opens UCrop on the chosen item and writes the result as a new JPEG, with a "CROP_"-prefixed
     * name, in the sandbox directory.
     */
    private void startCrop(Fragment fragment, LocalMedia currentMedia, int requestCode) {
        String currentPath = currentMedia.getAvailablePath();
        Uri inputUri;
        if (PictureMimeType.isContent(currentPath)) {
            inputUri = Uri.parse(currentPath);
        } else {
            inputUri = Uri.fromFile(new File(currentPath));
        }
        String fileName = DateUtils.getCreateFileName("CROP_") + ".jpeg";
        Uri destinationUri = Uri.fromFile(new File(getSandboxDir(), fileName));
        UCrop uCrop = UCrop.of(inputUri, destinationUri);
        UCrop.Options options = new UCrop.Options();
        // The crop box is locked to the configured ratio only when an aspect is required;
        // otherwise UCrop's default options apply.
        if (imageConfig.needAspect()) {
            options.withAspectRatio(imageConfig.getAspectRatioX(), imageConfig.getAspectRatioY());
        }
        uCrop.withOptions(options);
        // Starting through the selector's fragment with its requestCode sends the crop result back
        // to that fragment.
        uCrop.startEdit(fragment.requireActivity(), fragment, requestCode);
    }

    /**
     * Videos and fixed-aspect images both cap selection at 1; otherwise the remaining slot count
     * from parseArgs is used.
     */
    public final int getMaxSelectCount() {
        int type = getSelectMimeType();
        if(type == SelectMimeType.ofVideo()){
            return 1;
        }
        if (imageConfig.needAspect()) {
            return 1;
        }
        return maxSelectNum;
    }

    /**
     * Any mediaType other than "image" or "video", including the default "all", opens both kinds.
     */
    public final int getSelectMimeType() {
        int type = SelectMimeType.ofAll();
        if (mediaType.equals("image")) {
            type = SelectMimeType.ofImage();
        } else if (mediaType.equals("video")) {
            type = SelectMimeType.ofVideo();
        }
        return type;
    }

    /**
     * Starts the batch with the first selected item; later images are chained from
     * uploadNextMedia.
     */
    public final void startUpload() {
        // 一次可以选择多张图片，逐个上传
        selectCount = maxSelectNum > selectedMedia.size() ? selectedMedia.size() : maxSelectNum;
        aliUrlList.clear();
        // A video result uploads only the first selected item.
        if(resultMediaType.equals("image")){
            // 图片上传
            if(selectedMedia.get(0).isEditorImage()){
                // 已截图
                uploadImageFile(selectedMedia.get(0).getAvailablePath());
            } else{
                // 原图
                uploadImageFile(selectedMedia.get(0).getRealPath());
            }
        }else {
            // 视频上传
            compressAndUploadVideo(selectedMedia.get(0));
        }
    }

    /**
     * Shows an "n of total" progress message, then uploads with the image config and watermark
     * settings. The position is size - selectCount + 1, so with 3 picked it reads 1 of 3 first and
     * 3 of 3 last. Both callbacks are moved to the UI thread before they touch the dialog or
     * finish.
     */
    public void uploadImageFile(String photoPath){
        // 显示上传进度
        String progressMessage = getResources().getString(R.string.photo_upload_progress_hint,
                selectedMedia.size() - selectCount + 1,
                selectedMedia.size());
        // Creates the dialog once, shows it again if it was hidden, or only updates its text if it
        // is already visible.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, progressMessage);
        } else if (!progressDialog.isShowing()) {
            progressDialog.setMessage(progressMessage);
            progressDialog.show();
        } else {
            progressDialog.setMessage(progressMessage);
        }
        OSSUploadUtil.getInstance().uploadImage(
                ossPath,
                ossBucket,
                photoPath,
                imageConfig,
                imageConfig.getWatermark(),
                imageConfig.getWatermarkPos(),
                (url) -> {
                     onImageUploadSuccessUi(url);
                },
                (errorMsg) -> {
                    onImageUploadFailedUi(errorMsg);
                }
        );
    }

    private void onImageUploadSuccessUi(String url) {
        runOnUiThread(() -> {uploadNextMedia(url);});
    }

    /**
     * The helper's error message is dropped, and the user sees a fixed text instead.
     */
    private void onImageUploadFailedUi(String errorMsg) {
        runOnUiThread(() -> {showImageUploadError();});
    }

    /**
     * One failed image aborts the whole batch, so URLs already uploaded are not returned to the
     * caller.
     */
    private void showImageUploadError() {
        finishWithError("图片上传失败，请检查网络并重试");
    }

    /**
     * Records the finished URL and sends the next item while uploads remain. With 3 picked,
     * selectCount drops to 2 and index 3 - 2 = 1 is sent. Then index 2 is sent, and at 0 the
     * result is returned.
     */
    private void uploadNextMedia(String url) {
        aliUrlList.add(url);
        if (--selectCount > 0) {
            LocalMedia nextMedia = selectedMedia.get(selectedMedia.size() - selectCount);
            // 判断是原图还是截图
            if(nextMedia.isEditorImage()){
                // 已截图
                uploadImageFile(nextMedia.getAvailablePath());
            } else{
                // 原图
                uploadImageFile(nextMedia.getRealPath());
            }
        } else {
            finishWithResult();
        }
    }

    /**
     * Receives FFmpeg progress and outcome from MyRxFFmpegSubscriber.
     */
    private MyRxFFmpegSubscriber.CompressListener compressListener = new MyRxFFmpegSubscriber.CompressListener() {
        @Override
        public void compressProgress(int progress) {
            // Values outside 0..100 are ignored, and nothing is shown once the dialog is no longer
            // visible.
            if(progress >= 0 && progress <=100) {
                // 更新进度提示
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage("视频处理中：" + progress + "%");
                }
            }
        }

        @Override
        public void compressSuccess(String outputPath) {
            // true marks the output as a temporary copy to delete after its upload.
            uploadVideoFile(outputPath, true);
        }

        @Override
        public void compressFail(String outputPath, String error) {
            // The FFmpeg error text is not shown; the user gets a fixed retry message.
            finishWithError("视频压缩失败，请重新尝试");
        }
    };

    /**
     * Files under 10 MiB (10 * 1024 * 1024 = 10,485,760 bytes), or any quality of 100 or more,
     * upload the original untouched. Only larger files with a lower quality go through FFmpeg.
     */
    public void compressAndUploadVideo(LocalMedia media) {
         if(media.getSize() < 1024 * 1024 * 10) {
             uploadVideoFile(media.getRealPath(), false);
             return;
        }
        if(videoConfig.getQuality() >= 100) {
             uploadVideoFile(media.getRealPath(), false);
             return;
        }
        // 显示压缩进度
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, "视频处理中：0%");
        } else if (!progressDialog.isShowing()) {
            progressDialog.setMessage("视频处理中：0%");
            progressDialog.show();
        } else {
            progressDialog.setMessage("视频处理中：0%");
        }
        // Output goes to the app's external Movies folder, named by the current time in
        // milliseconds.
        String compressPath = getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath();
        File file = new File(compressPath);
        if (!file.exists()){
            file.mkdir();
        }
        String outputPath = compressPath + "/" + System.currentTimeMillis() + ".mp4";
        String[] command = getCommandList(media.getRealPath(), outputPath, videoConfig.getQuality());
        // The subscriber is kept in a field so onDestroy can dispose it.
        myRxFFmpegSubscriber = new MyRxFFmpegSubscriber(outputPath, compressListener);
        RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(myRxFFmpegSubscriber);
    }

    /**
     * Builds a re-encode command that sets only -crf and a superfast preset. A higher quality
     * value maps to a lower CRF, which in ffmpeg means higher quality. For example, quality 50
     * gives "-i in -crf 28 -preset superfast out". Quality 0, negative values and anything above
     * 80 fall through to 18.
     */
    public static String[] getCommandList(String inputPath, String outputPath, int quality){
        final RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
        cmdList.append("-i");
        cmdList.append(inputPath);
        cmdList.append("-crf");
        if(quality > 0 && quality <= 20){
            cmdList.append("50");
        } else if(quality > 20 && quality <= 40){
            cmdList.append("40");
        } else if(quality > 40 && quality <= 60){
            cmdList.append("28");
        } else if(quality > 60 && quality <= 80){
            cmdList.append("20");
        } else{
            cmdList.append("18");
        }
        cmdList.append("-preset");
        cmdList.append("superfast");
        cmdList.append(outputPath);
        return cmdList.build();
    }


    /**
     * Only delegates to super, which hands results on to the fragments that started them, such as
     * the crop screen opened from the selector fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes the dialog, optionally shows a toast, and returns {"mediaType": ..., "mediaList":
     * [urls]} as the result string. The dismiss is wrapped because the dialog may never have been
     * created.
     */
    public void finishWithResult() {
        if(!isFinishing()){
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        Intent intent = new Intent();
        if (showNativeTip){
            // An empty URL list still returns the JSON, only with a failure toast.
            if(aliUrlList == null || aliUrlList.size() < 1){
                Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
            }
        }
        JSONObject result = new JSONObject();
        JSONArray jsonArray = new JSONArray(aliUrlList);
        try {
            result.put("mediaType", resultMediaType);
            result.put("mediaList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        intent.putExtra("result", result.toString());
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * The error toast is shown even when showNativeTip is false. The caller receives the same
     * "cancelled" message as for a user cancellation.
     */
    public void finishWithError(String errorMsg) {
        if(!isFinishing()){
            try {
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
        }
        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        intent.putExtra("result","cancelled");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * needDeleteFile is true only for the compressed copy, so an upload, successful or not, keeps
     * the picked original.
     */
    public void uploadVideoFile(String videoPath, boolean needDeleteFile){
        // 显示上传进度
        String progressMessage = "视频上传中";
        // The progress text is fixed because a session uploads at most one video.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, progressMessage);
        } else if (!progressDialog.isShowing()) {
            progressDialog.setMessage(progressMessage);
            progressDialog.show();
        } else {
            progressDialog.setMessage(progressMessage);
        }
        OSSUploadUtil.getInstance().uploadVideo(
                ossPath,
                ossBucket,
                videoPath,
                videoConfig,
                (url) -> {
                    onVideoUploadSuccessUi(needDeleteFile, videoPath, url);
                },
                (errorMsg) -> {
                    onVideoUploadFailedUi(needDeleteFile, videoPath, errorMsg);
                }
        );
    }

    private void onVideoUploadSuccessUi(boolean needDeleteFile, String videoPath, String url) {
        runOnUiThread(() -> {onVideoUploadSuccess(url, needDeleteFile, videoPath);});
    }

    private void onVideoUploadFailedUi(boolean needDeleteFile, String videoPath, String errorMsg) {
        runOnUiThread(() -> {onVideoUploadFailed(needDeleteFile, videoPath);});
    }

    /**
     * Deletes the compressed copy first, then returns a result with this single URL.
     */
    private void onVideoUploadSuccess(String url, boolean needDeleteFile, String videoPath) {
        aliUrlList.add(url);
        if(needDeleteFile){
            FileUtil.deleteFile(videoPath);
        } 
        finishWithResult();
    }

    /**
     * The temporary copy is also removed on failure, before the error exit.
     */
    private void onVideoUploadFailed(boolean needDeleteFile, String videoPath) {
        if(needDeleteFile){
            FileUtil.deleteFile(videoPath);
        }
        finishWithError("视频上传失败，请检查网络并重试");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a still-running compression from calling back into a destroyed activity.
        if(myRxFFmpegSubscriber != null){
            // 取消订阅
            myRxFFmpegSubscriber.dispose();
        }
    }

    /**
     * Completes requests made outside the selector. The photo code resumes the start deferred from
     * onCreate, and the camera code answers the stored permissionListener. A denial for either
     * code closes the whole activity with "cancelled".
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onPermissionResult(this, requestCode, permissions, grantResults, new PermissionUtil.PermissionResultCallback() {
            @Override
            public void onPermissionGranted() {
                if (requestCode == PermissionUtil.REQUEST_PHOTO_PERMISSION_CODE) {
                    // 存储权限授予成功
                    parseArgs();
                    if (!isFinishing()) openGallery();
                } else if (requestCode == PermissionUtil.REQUEST_CAMERA_PERMISSION_CODE) {
                    // 相机权限授予成功
                    if(permissionListener != null){
                        permissionListener.onCall(permissions, true);
                    }
                }
            }

            @Override
            public void onPermissionDenied() {
                // 权限被拒绝
                Intent intent = new Intent();
                intent.putExtra("result", "cancelled");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


}
