/*
 * Base activity shared by the picture-recognition screens. It opens a single-image gallery picker
 * with a fixed dark selector style and forwards the pick, or null on cancel, to a stored callback.
 * It also turns a picked path into a compressed copy for recognition. Subclasses call
 * openPhotoChooser, pass the path they receive to afterPhotoChooser, and use element 0 of its
 * result as the image to recognize. The callback field is the only state, and each picker launch
 * replaces it.
 */
package com.telnero.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import com.priritor.mobile.service.ConfigService;
import com.kernal.smartvision.R;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.DensityUtil;
import com.telnero.utils.GlideEngine;
import com.kernal.smartvision.utils.ImageUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.ArrayList;

public class PicRecogBaseActivity extends Activity {
    /**
     * Receives the real path of the picked image, or null when the user cancels the picker;
     * implementations use null to mean cancellation.
     */
    public interface ImageSelectCallback {
        void onImageSelected(String imagePath);
    }

    /**
     * 所有相册选择相关回调均转发至此
     */
    public PicRecogBaseActivity.ImageSelectCallback chooserCallback;

    /**
     * Returns a two-element array: [0] is the path of a compressed copy saved through ImageUtil,
     * or "" if the image could not be decoded, and [1] is the original path. Both slots stay null
     * when the path is null, blank, the literal "null", or not a supported image, so callers must
     * check [0] for both null and empty.
     */
    public String[] afterPhotoChooser(String imagePath) {
        String[] str = new String[2];

        // 相册选择的照片
        if (imagePath != null
                && !imagePath.equals("")
                && !imagePath.equals(" ")
                && !imagePath.equals("null")) {
            // The extension match is case-insensitive through toUpperCase, so "scan.Heic" matches
            // ".HEIC"; other files, such as ".webp" or a path with no extension, skip compression
            // and leave both slots null.
            if (imagePath.toUpperCase().endsWith(".JPG")
                    || imagePath.toUpperCase().endsWith(".PNG")
                    || imagePath.toUpperCase().endsWith(".JPEG")
                    || imagePath.toUpperCase().endsWith(".HEIC")
                    || imagePath.toUpperCase().endsWith(".HEIF")) {
                // 如果是图片:将得到的图片进行压缩，把压缩后的图片保存的指定路径
                Bitmap bitmap = ImageUtil.getImage(imagePath, 90, 1024, 1024);
                // A null bitmap means decoding failed; "" then marks that failure apart from the
                // null used for rejected paths.
                if (bitmap != null) {
                    str[0] = ImageUtil.saveBitmap(this, bitmap);
                } else {
                    str[0] = "";
                }
                str[1] = imagePath;
            }
        }
        return str;
    }

    /**
     * Builds a new style object on each call from the given context's resources and colors; it
     * reads no activity state, so any context works. Sizes given in dp, such as the 52 dp gallery
     * item, are converted to pixels for this device with DensityUtil.
     */
    public final PictureSelectorStyle createSelectorStyle(Context context) {
        // 主页样式
        SelectMainStyle mainStyle = new SelectMainStyle();
        mainStyle.setSelectNumberStyle(true);
        mainStyle.setPreviewSelectNumberStyle(false);
        mainStyle.setPreviewDisplaySelectGallery(true);
        mainStyle.setSelectBackground(R.drawable.ps_default_num_selector);
        mainStyle.setPreviewSelectBackground(R.drawable.ps_preview_checkbox_selector);
        mainStyle.setSelectNormalBackgroundResources(R.drawable.ps_select_complete_normal_bg);
        mainStyle.setSelectNormalTextColor(ContextCompat.getColor(context, R.color.ps_color_53575e));
        mainStyle.setSelectNormalText("完成");
        mainStyle.setAdapterPreviewGalleryBackgroundResource(R.drawable.ps_preview_gallery_bg);
        mainStyle.setAdapterPreviewGalleryItemSize(DensityUtil.dip2px(context, 52));
        mainStyle.setPreviewSelectText(context.getString(R.string.ps_select));
        mainStyle.setPreviewSelectTextSize(14);
        mainStyle.setPreviewSelectTextColor(ContextCompat.getColor(context,
                com.kernal.smartvision.R.color.ps_color_white));
        mainStyle.setPreviewSelectMarginRight(DensityUtil.dip2px(context, 6));
        mainStyle.setSelectBackgroundResources(R.drawable.ps_select_complete_bg);
        mainStyle.setSelectText(context.getString(R.string.ps_send_num));
        mainStyle.setSelectTextColor(ContextCompat.getColor(context,
                R.color.ps_color_white));
        mainStyle.setMainListBackgroundColor(ContextCompat.getColor(context,
                R.color.ps_color_black));
        mainStyle.setCompleteSelectRelativeTop(true);
        mainStyle.setPreviewSelectRelativeBottom(true);
        mainStyle.setAdapterItemIncludeEdge(false);

        // 标题栏样式
        TitleBarStyle titleBarStyle = new TitleBarStyle();
        titleBarStyle.setHideCancelButton(true);
        titleBarStyle.setAlbumTitleRelativeLeft(true);
        titleBarStyle.setTitleAlbumBackgroundResource(R.drawable.ps_album_bg);
        titleBarStyle.setTitleDrawableRightResource(R.drawable.ps_ic_grey_arrow);
        titleBarStyle.setPreviewTitleLeftBackResource(R.drawable.ps_ic_normal_back);
        // 底部NavBar样式
        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        bottomNavBarStyle.setBottomPreviewNarBarBackgroundColor(ContextCompat.getColor(context,
                R.color.ps_color_half_grey));
        bottomNavBarStyle.setBottomPreviewNormalText(context.getString(R.string.ps_preview));
        bottomNavBarStyle.setBottomPreviewNormalTextColor(ContextCompat.getColor(context,
                R.color.ps_color_9b));
        bottomNavBarStyle.setBottomPreviewNormalTextSize(16);
        bottomNavBarStyle.setCompleteCountTips(false);
        bottomNavBarStyle.setBottomPreviewSelectText(context.getString(R.string.ps_preview_num));
        bottomNavBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(context,
                R.color.ps_color_white));

        // 主样式
        PictureSelectorStyle selectorStyle = new PictureSelectorStyle();
        selectorStyle.setTitleBarStyle(titleBarStyle);
        selectorStyle.setBottomBarStyle(bottomNavBarStyle);
        selectorStyle.setSelectMainStyle(mainStyle);
        return selectorStyle;
    }

    /**
     * Stores the callback before launching, because the anonymous listener reads the field rather
     * than the argument; launching again before a result arrives sends that result to the newer
     * callback. The picker shows images only, allows one selection and applies the file size limit
     * from ConfigService.
     */
    public void openPhotoChooser(Activity activity, PicRecogBaseActivity.ImageSelectCallback callback) {
        this.chooserCallback = callback;
        PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .setSelectorUIStyle(createSelectorStyle(activity))
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(1)
                .setSelectMaxFileSize(ConfigService.getImageMaxFileSize(activity))
                .isWithSelectVideoImage(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // With the max-select count set to 1, a successful result holds a single
                        // item, so index 0 is the pick and its real path is passed on.
                        chooserCallback.onImageSelected(result.get(0).getRealPath());
                    }

                    @Override
                    public void onCancel() {
                        // Cancel is reported as null, which the subclasses treat as the user
                        // backing out.
                        chooserCallback.onImageSelected(null);
                    }
                });
    }

    @Override
    @SensorsDataInstrumented
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards the new intent to the analytics SDK's push tracking after the framework has
        // handled it.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
