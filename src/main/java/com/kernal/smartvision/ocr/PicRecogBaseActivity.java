/*
 * Base activity for screens that pick an image and then recognise it. openPhotoChooser opens a
 * single-image gallery styled by createSelectorStyle, and reports the picked path, or null on
 * cancel, to the callback held in the chooser field. afterPhotoChooser turns a picked path into a
 * two-entry array holding the processed image path and the original path, which a subclass can
 * pass on to recognition. The chooser field is state shared between calls: openPhotoChooser writes
 * it and the result listener reads it when the picker returns, so the callback that runs is
 * whichever one was set last.
 */
package com.kernal.smartvision.ocr;

import com.telnero.utils.GlideEngine;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import com.priritor.mobile.service.ConfigService;
import com.kernal.smartvision.R;
import com.kernal.smartvision.utils.ImageUtil;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.DensityUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.ArrayList;

public class PicRecogBaseActivity extends Activity {

	/**
	 * Written by openPhotoChooser and read by its result listener; it stays null until that method
	 * has run.
	 */
	public PhotoChooserCallback chooser;

	/**
	 * Static accessor for another instance's callback; it returns null when openPhotoChooser has
	 * not been called on ctx.
	 */
	public static PhotoChooserCallback getChooser(PicRecogBaseActivity ctx) {
		return ctx.chooser;
	}

	public interface PhotoChooserCallback {
		public void onPathSelected(String path);
	}

	/**
	 * Accepts only a path that is not blank and ends, ignoring case, in .jpg, .png, .jpeg, .heic
	 * or .heif; the literal "null" is also rejected. For an accepted path, entry 0 is the file
	 * saved from ImageUtil.getImage's bitmap, or "" if that bitmap is null, and entry 1 is the
	 * input path. A rejected path leaves both entries null, including the null passed on cancel.
	 * For example, "a.gif" gives {null, null}, while "IMG.HEIC" is processed.
	 */
	public String[] afterPhotoChooser(String srcImagePath) {
		String[] resultStr = new String[2];// 压缩后的图，入参图片
		if (srcImagePath != null && !srcImagePath.equals("") && !srcImagePath.equals(" ") && !srcImagePath.equals("null")
				&& (srcImagePath.toUpperCase().endsWith(".JPG") || srcImagePath.toUpperCase().endsWith(".PNG")
				|| srcImagePath.toUpperCase().endsWith(".JPEG") || srcImagePath.toUpperCase().endsWith(".HEIC")
				|| srcImagePath.toUpperCase().endsWith(".HEIF"))) {
			Bitmap bitmap = ImageUtil.getImage(srcImagePath, 90, 1024, 1024);
			if (bitmap != null) {
				String path = ImageUtil.saveBitmap(this, bitmap);
				resultStr[0] = path;// 压缩后的图，
			} else
				resultStr[0] = "";// 压缩后的图，
			resultStr[1] = srcImagePath;//入参图片
		}
		return resultStr;
	}

	/**
	 * Builds the picker's look from three parts (main list, title bar and bottom bar) and joins
	 * them at the end. It makes a new object on each call, and resolves colours and sizes against
	 * context, so dp values such as 52 become device pixels.
	 */
	public final PictureSelectorStyle createSelectorStyle(Context context) {
		SelectMainStyle selectMainStyle = new SelectMainStyle();
		selectMainStyle.setSelectNumberStyle(true);
		selectMainStyle.setPreviewSelectNumberStyle(false);
		selectMainStyle.setPreviewDisplaySelectGallery(true);
		selectMainStyle.setSelectBackground(R.drawable.ps_default_num_selector);
		selectMainStyle.setPreviewSelectBackground(R.drawable.ps_preview_checkbox_selector);
		selectMainStyle.setSelectNormalBackgroundResources(R.drawable.ps_select_complete_normal_bg);
		selectMainStyle.setSelectNormalTextColor(ContextCompat.getColor(context, R.color.ps_color_53575e));
		selectMainStyle.setSelectNormalText("完成");
		selectMainStyle.setAdapterPreviewGalleryBackgroundResource(R.drawable.ps_preview_gallery_bg);
		selectMainStyle.setAdapterPreviewGalleryItemSize(DensityUtil.dip2px(context, 52));
		selectMainStyle.setPreviewSelectText(context.getString(R.string.ps_select));
		selectMainStyle.setPreviewSelectTextSize(14);
		selectMainStyle.setPreviewSelectTextColor(ContextCompat.getColor(context, R.color.ps_color_white));
		selectMainStyle.setPreviewSelectMarginRight(DensityUtil.dip2px(context, 6));
		selectMainStyle.setSelectBackgroundResources(R.drawable.ps_select_complete_bg);
		selectMainStyle.setSelectText(context.getString(R.string.ps_send_num));
		selectMainStyle.setSelectTextColor(ContextCompat.getColor(context, R.color.ps_color_white));
		selectMainStyle.setMainListBackgroundColor(ContextCompat.getColor(context, R.color.ps_color_black));
		selectMainStyle.setCompleteSelectRelativeTop(true);
		selectMainStyle.setPreviewSelectRelativeBottom(true);
		selectMainStyle.setAdapterItemIncludeEdge(false);

		TitleBarStyle titleBarStyle = new TitleBarStyle();
		titleBarStyle.setHideCancelButton(true);
		titleBarStyle.setAlbumTitleRelativeLeft(true);
		titleBarStyle.setTitleAlbumBackgroundResource(R.drawable.ps_album_bg);
		titleBarStyle.setTitleDrawableRightResource(R.drawable.ps_ic_grey_arrow);
		titleBarStyle.setPreviewTitleLeftBackResource(R.drawable.ps_ic_normal_back);

		BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
		bottomNavBarStyle.setBottomPreviewNarBarBackgroundColor(ContextCompat.getColor(context, R.color.ps_color_half_grey));
		bottomNavBarStyle.setBottomPreviewNormalText(context.getString(R.string.ps_preview));
		bottomNavBarStyle.setBottomPreviewNormalTextColor(ContextCompat.getColor(context, R.color.ps_color_9b));
		bottomNavBarStyle.setBottomPreviewNormalTextSize(16);
		bottomNavBarStyle.setCompleteCountTips(false);
		bottomNavBarStyle.setBottomPreviewSelectText(context.getString(R.string.ps_preview_num));
		bottomNavBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(context, R.color.ps_color_white));

		PictureSelectorStyle selectorStyle = new PictureSelectorStyle();
		selectorStyle.setTitleBarStyle(titleBarStyle);
		selectorStyle.setBottomBarStyle(bottomNavBarStyle);
		selectorStyle.setSelectMainStyle(selectMainStyle);
		return selectorStyle;
	}

	/**
	 * Stores the callback before the picker opens so that the listener can reach it. The picker
	 * allows one image, no video, and a file size capped by ConfigService for ctx.
	 */
	public void openPhotoChooser(Activity ctx, PhotoChooserCallback callback) {
		chooser = callback;
		PictureSelector.create(ctx)
				.openGallery(SelectMimeType.ofImage()).setSelectorUIStyle(createSelectorStyle(ctx))
				.setImageEngine(GlideEngine.createGlideEngine()).setMaxSelectNum(1)
				.setSelectMaxFileSize(ConfigService.getImageMaxFileSize(ctx))
				.isWithSelectVideoImage(false)
				.forResult(new OnResultCallbackListener<LocalMedia>() {
			@Override
			public void onResult(ArrayList<LocalMedia> result) {
				// Because only one selection is allowed, the first item is the picked image, and
				// its getRealPath value goes to the callback.
				chooser.onPathSelected(result.get(0).getRealPath());
			}

			@Override
			public void onCancel() {
				// A cancel is reported as a null path, which afterPhotoChooser treats as invalid
				// and answers with an array of nulls.
				chooser.onPathSelected(null);
			}
		});
	}

	@Override
	@SensorsDataInstrumented
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Lets the analytics SDK record the new intent after the framework has handled it.
		PushAutoTrackHelper.onNewIntent(this, intent);
	}
}
