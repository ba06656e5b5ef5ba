/*
 * Loads a picture from a file path or a content Uri and returns it either as a Bitmap or as a
 * base64 data-URI string. The loading methods, loadImage and compressToBase64, follow the same
 * order. First a bounds-only decode reads the size and MIME type. An inSampleSize is derived from
 * the ImageConfig limits, the EXIF orientation is read while the descriptor is still open, and
 * then the real decode runs. The descriptor is closed and rotateImage applies the orientation.
 * After that the pixels are optionally re-encoded as JPEG through compressImage and stamped with a
 * base64 watermark. The getImage and getImageBase64 overloads choose the path or Uri form by
 * passing null for the other. Several helpers recycle the bitmap they are given, so callers must
 * use only the returned instance.
 */
package com.priritor.mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import com.priritor.mobile.MobileApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtil {
	/**
	 * path is read only when uri is null, and context only when uri is set. ic is dereferenced on
	 * every path that gets past opening the Uri. The method returns null when the Uri cannot be
	 * opened or when decoding or rotation yields no bitmap.
	 */
	public static Bitmap loadImage(String path, Context context, Uri uri, ImageConfig ic, String watermark, String watermarkPos) {
		if (path != null && ic != null) LogUtils.i("imageUtil", "getImage srcPath : "+path+" imageConfig : "+ ic.toString());
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		boolean uriUsed = uri != null;
		/** 1.获取图片的原始尺寸，并判断是否需要对图片进行压缩 */
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the first decode fills only outWidth and outHeight and
		// allocates no pixels. The same options object is reused for the real decode once the flag
		// is cleared.
		options.inJustDecodeBounds = true;
		ParcelFileDescriptor pfd = null;
		if (uriUsed) {
			// 从文件中获取尺寸
			try {
				// The descriptor stays open through the orientation read and the full decode, and
				// is closed only after the bitmap has been decoded.
				pfd = context.getContentResolver().openFileDescriptor(uri, "r");
				if (pfd == null) {
					MobileApplication.trackError("上传图片", "pfd is null");
					return null;
				}
				FileDescriptor fileDescriptor = pfd.getFileDescriptor();
				BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
			} catch (FileNotFoundException e) {
				MobileApplication.trackError("上传图片", "pfd FileNotFoundException");
				return null;
			}

		} else {
			BitmapFactory.decodeFile(path, options);
		}
		options.inJustDecodeBounds = false;
		int w = options.outWidth;
		int h = options.outHeight;
		int targetWidth=ic.getPixcelWidthMax();
		int targetHeight=ic.getPixcelHeightMax();

		int targetPixcelSize=ic.getPixcelSize();
		int be=1;

		// When both maximum dimensions are positive, the image is fitted into that box. Otherwise
		// the shorter side is compared with the single pixel size.
		if(targetWidth>0 && targetHeight>0) {
			// swap the limits so the larger one follows the image's longer side
			if(w>h){
				if(targetWidth<targetHeight) {
					// This XOR swap exchanges the two limits without a temporary. For a 4000x3000
					// image with limits 1080x1920, the limits become 1920x1080.
					targetWidth^=targetHeight;
					targetHeight=targetWidth^targetHeight;
					targetWidth^=targetHeight;
				}
			}else if(targetWidth>targetHeight) {
				targetWidth^=targetHeight;
				targetHeight=targetWidth^targetHeight;
				targetWidth^=targetHeight;
			}

			if(w>targetWidth || h>targetHeight) {

				float scale=w/(float)h;
				float targetScale=targetWidth/(float)targetHeight;

				// The side that overshoots relatively more sets the factor. For 4000x3000 against
				// 1920x1080, scale is 1.33 and targetScale is 1.78, so the height rules and be =
				// ceil(3000/1080) = 3.
				be= (int)(scale>targetScale?Math.ceil(w / (float) targetWidth): Math.ceil(h / (float) targetHeight));

			}

		}else {
			LogUtils.i("imageUtil", "compress w : "+w+" h : "+h+
					" targetPixcelSize : "+targetPixcelSize
					);

			if (w > h) {
				// Integer division truncates here. For example, 4000x3000 with a pixel size of
				// 1000 gives be = 3000/1000 = 3.
				if (h > targetPixcelSize) be = h / targetPixcelSize;
			} else {
				if (w > targetPixcelSize) be = w / targetPixcelSize;
			}

		}
		// A zero or negative factor, such as one from a negative pixel size, falls back to 1,
		// which means no downsampling.
		if(be <= 0) be = 1;
		LogUtils.i("imageUtil", "compress be : "+be);
		options.inSampleSize = be;

		Bitmap bitmap, rotateBitmap;

		try {
			// Must run while the descriptor is still open. On IOException orientation stays 1, which
			// rotateImage treats as no transform.
			orientation = uriUsed ? getExifOrientation(pfd.getFileDescriptor()) : getImageOrientation(path);
		} catch (IOException e) {
			MobileApplication.trackError("上传图片", "getImageOrientation IOException");
		}

		if (uriUsed) {
			// This is the full decode with inSampleSize applied. A failed close is only tracked
			// and does not stop the load.
			bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
			try {
				pfd.close();
			} catch (IOException e) {
				MobileApplication.trackError("上传图片", "decodeFileDescriptor IOException");
			}
		} else bitmap = BitmapFactory.decodeFile(path, options);

		if (bitmap == null) {
			MobileApplication.trackError("上传图片", "bitmap is null");
			return null;
		}
		rotateBitmap = rotateImage(bitmap, orientation);
		if (rotateBitmap == null) {
			MobileApplication.trackError("上传图片", "rotatedBitmap is null");
			return null;
		}
		// rotateImage hands back the same instance for normal or unknown orientations, so the
		// source is recycled only when a new bitmap was made.
		if (bitmap != rotateBitmap) bitmap.recycle();

		// A quality of exactly 100 skips re-encoding. compressImage recycles rotateBitmap itself
		// unless the quality is out of range, in which case it returns that same object. This is
		// why the isRecycled and identity checks follow.
		if (ic.getImageQuality() != 100) {
			Bitmap compressBitmap = compressImage(rotateBitmap, ic.getImageQuality(), ic.getCompressFileSize());
			if (watermark != null && !watermark.isEmpty()) {
				// If the watermark cannot be decoded, addWatermark returns null and the
				// unwatermarked compressed bitmap is returned instead.
				Bitmap newBitmap = addWatermark(compressBitmap, watermark, watermarkPos);
				if (newBitmap != null) {
					if (compressBitmap != null && !compressBitmap.isRecycled()) compressBitmap.recycle();
					if (!rotateBitmap.isRecycled()) rotateBitmap.recycle();
					return newBitmap;
				}
			}
			if (compressBitmap != null && compressBitmap != rotateBitmap && !rotateBitmap.isRecycled()) rotateBitmap.recycle();
			return compressBitmap;
		}

		if (watermark != null && !watermark.isEmpty()) {
			Bitmap newBitmap = addWatermark(rotateBitmap, watermark, watermarkPos);
			if (newBitmap != null) {
				rotateBitmap.recycle();
				return newBitmap;
			}
		}
		return rotateBitmap;
	}

	/**
	 * Copies src onto a new ARGB_8888 bitmap of the same size and draws the watermark, scaled to
	 * half that width, at pos. An unrecognised pos gets the same bottom-left placement as
	 * "left_bottom". src is not recycled here, and pos must be non-null. The result is null when
	 * the watermark string does not decode.
	 */
	public static Bitmap addWatermark(Bitmap src, String watermark, String pos) {
		Bitmap newBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		if (newBitmap == null) return null;
		Bitmap watermarkBitmap = base64ToBitmap(watermark);
		if (watermarkBitmap == null) {
			if (!newBitmap.isRecycled()) newBitmap.recycle();
			return null;
		}
		// The width is halved and the height keeps its proportion. For example, a 1000-px-wide
		// image and a 200x100 watermark give a scale of 2.5, so the mark becomes 500x250.
		Bitmap scaledWatermarkBitmap = scaleBitmap(watermarkBitmap, newBitmap.getWidth() / 2);
		if (scaledWatermarkBitmap == null) {
			if (!newBitmap.isRecycled()) newBitmap.recycle();
			if (!watermarkBitmap.isRecycled()) watermarkBitmap.recycle();
			return null;
		}

		Canvas canvas = new Canvas(newBitmap);
		canvas.drawBitmap(src, 0, 0, null);
		if (pos.equals("left_bottom")) {
			canvas.drawBitmap(scaledWatermarkBitmap, 0, src.getHeight() - scaledWatermarkBitmap.getHeight(), null);
		} else if (pos.equals("right_bottom")) {
			canvas.drawBitmap(scaledWatermarkBitmap,
					src.getWidth() - scaledWatermarkBitmap.getWidth(),
					src.getHeight() - scaledWatermarkBitmap.getHeight(),
					null);
		} else if (pos.equals("left_top")) {
			canvas.drawBitmap(scaledWatermarkBitmap, 0, 0, null);
		} else if (pos.equals("right_top")) {
			canvas.drawBitmap(scaledWatermarkBitmap, src.getWidth() - scaledWatermarkBitmap.getWidth(), 0, null);
		} else if (pos.equals("center")) {
			// Centring example: a 1000x800 image with a 500x250 mark draws at (250, 275).
			canvas.drawBitmap(scaledWatermarkBitmap,
					(src.getWidth() - scaledWatermarkBitmap.getWidth()) / 2,
					(src.getHeight() - scaledWatermarkBitmap.getHeight()) / 2,
					null);
		} else {
			canvas.drawBitmap(scaledWatermarkBitmap, 0, src.getHeight() - scaledWatermarkBitmap.getHeight(), null);
		}

		canvas.save();
		canvas.restore();

		// Bitmap.createBitmap may return its source unchanged when the scale works out to 1. The
		// separate isRecycled checks therefore avoid recycling one bitmap twice.
		if (!watermarkBitmap.isRecycled()) watermarkBitmap.recycle();
		if (!scaledWatermarkBitmap.isRecycled()) scaledWatermarkBitmap.recycle();

		return newBitmap;
	}

	public static Bitmap base64ToBitmap(String base64String) {
		// Only the text after the ";base64" marker is kept, so both a full data URI and bare
		// base64 are accepted. base64String must be non-null.
		if (base64String.contains(";base64")) base64String = base64String.substring(base64String.indexOf(";base64") + 7);
		try {
			byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
			// Malformed base64 throws and yields null. decodeByteArray also returns null when the
			// bytes are not a picture.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * When rotated is false, the full-size image is re-encoded at quality 100 with no downsampling
	 * or EXIF handling. Otherwise it is sized and rotated like loadImage. Failures to open the Uri
	 * return "", while decode or rotation failures return null.
	 */
	public static String compressToBase64(String path, Context context, Uri uri, boolean rotated, ImageConfig ic) {
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		boolean uriUsed = uri != null;

		if (!rotated) {
			// 支持三种格式 PNG JPG JPEG
			String base64 = "data:image/png;base64,";
			/* 1.获取图片的原始尺寸 */
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			ParcelFileDescriptor pfd = null;
			if (uriUsed) {
				try {
					pfd = context.getContentResolver().openFileDescriptor(uri, "r");
					if (pfd == null) return "";
					FileDescriptor fd = pfd.getFileDescriptor();
					BitmapFactory.decodeFileDescriptor(fd, null, options);
				} catch (FileNotFoundException e) {
					return "";
				}
			} else BitmapFactory.decodeFile(path, options);
			Bitmap bitmap;
			// The MIME type comes from the bounds-only pass. Because cf is only ever PNG or JPEG,
			// the png prefix is kept exactly when PNG bytes are written.
			CompressFormat cf = getCompressFormat(options.outMimeType);
			if (uriUsed) {
				// This decode passes no options, so the picture is loaded at its full size.
				bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
				try {
					pfd.close();
				} catch (IOException ignored) {}
			} else bitmap = BitmapFactory.decodeFile(path);
			if(bitmap == null) return "";
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(cf, 100, baos);
			byte[] bytes = baos.toByteArray();
			if(cf == CompressFormat.JPEG) base64 = "data:image/jpeg;base64,";
			// Base64.DEFAULT wraps the encoded text with line breaks.
			return base64 + Base64.encodeToString(bytes, Base64.DEFAULT);
		}

		/** 1.获取图片的原始尺寸，并判断是否需要对图片进行压缩 */
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		ParcelFileDescriptor pfd = null;
		if (uri != null) {
			// 从文件中获取尺寸
			try {
				pfd = context.getContentResolver().openFileDescriptor(uri, "r");
				if (pfd == null) return "";
				FileDescriptor fd = pfd.getFileDescriptor();
				BitmapFactory.decodeFileDescriptor(fd, null, options);
			} catch (FileNotFoundException e) {
				return "";
			}
		} else {
			BitmapFactory.decodeFile(path, options);
		}
		CompressFormat cf = getCompressFormat(options.outMimeType);
		options.inJustDecodeBounds = false;
		int w = options.outWidth;
		int h = options.outHeight;

		int targetWidth=ic.getPixcelWidthMax();
		int targetHeight=ic.getPixcelHeightMax();
		int targetPixcelSize=ic.getPixcelSize();
		int be=1;
		if(targetWidth>0 && targetHeight>0) {
			// swap the limits so the larger one follows the image's longer side
			if(w>h){
				if(targetWidth<targetHeight) {
					targetWidth^=targetHeight;
					targetHeight=targetWidth^targetHeight;
					targetWidth^=targetHeight;
				}
			}else if(targetWidth>targetHeight) {
				targetWidth^=targetHeight;
				targetHeight=targetWidth^targetHeight;
				targetWidth^=targetHeight;
			}

			// Unlike loadImage, downsampling starts here only when both sides exceed their limits.
			// For example, 4000x900 against 1920x1080 keeps be = 1.
			if(w>targetWidth && h>targetHeight) {

				float scale=w/(float)h;
				float targetScale=targetWidth/(float)targetHeight;

				be= (int)(scale>targetScale?Math.ceil(w / (float) targetWidth): Math.ceil(h / (float) targetHeight));

			}

		}else {
			if (w > h) {
				if (h > targetPixcelSize) be = h / targetPixcelSize;
			} else {
				if (w > targetPixcelSize) be = w / targetPixcelSize;
			}
		}
		if(be <= 0) be = 1;
		options.inSampleSize = be;

		Bitmap bitmap, rotateBitmap;

		try {
			orientation = uriUsed ? getExifOrientation(pfd.getFileDescriptor()) : getImageOrientation(path);
		} catch (IOException ignored) {}

		if (uri != null) {
			// The full decode is done with the sample size applied, and the descriptor is closed
			// right after it.
			bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
			try {
				pfd.close();
			} catch (IOException ignored) {}
		} else bitmap = BitmapFactory.decodeFile(path, options);

		if (bitmap == null) return null;
		rotateBitmap = rotateImage(bitmap, orientation);
		if (rotateBitmap == null) return null;
		// Both the identity check and the recycle follow the same reasoning as in loadImage.
		if (bitmap != rotateBitmap) bitmap.recycle();
		ByteArrayOutputStream baos;
		String base64;
		// JPEG output takes one of three routes: a file-size target, a plain quality of 100 when
		// the configured quality is 100 or out of range, or the configured quality.
		if (cf == CompressFormat.JPEG) {
			baos = new ByteArrayOutputStream();
			base64 = "data:image/jpeg;base64,";
			int quality = 90;
			int compressFileSize = ic.getCompressFileSize();
			if (compressFileSize > 0) {
				// The quality-100 encoding is only a size measurement. For example, a 600 KB
				// result against a 200 KB target triggers re-encodes at 90, 80 and so on.
				rotateBitmap.compress(CompressFormat.JPEG, 100, baos);
				// Quality steps down by 10 from 90 until the output is at most compressFileSize
				// KB, or quality 0 has been tried. KB are whole, so up to 1023 extra bytes pass.
				while (baos.size() / 1024 > compressFileSize && quality >= 0) {
					baos.reset();
					rotateBitmap.compress(CompressFormat.JPEG, quality, baos);
					quality -= 10;
				}
				return base64 + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			}
			quality = ic.getImageQuality();
			if (ic.getImageQuality() == 100 || quality < 0 || quality > 100) {
				rotateBitmap.compress(CompressFormat.JPEG, 100, baos);
				return base64 + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			}
			rotateBitmap.compress(CompressFormat.JPEG, 100, baos);
			// The configured quality is applied only when the quality-100 output exceeds 100 KB.
			// Smaller pictures keep quality 100.
			if (baos.size() / 1024 > 100) {
				baos.reset();
				rotateBitmap.compress(CompressFormat.JPEG, quality, baos);
			}
			return base64 + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		}

		baos = new ByteArrayOutputStream();
		base64 = "data:image/png;base64,";
		// PNG output is always lossless at 100, and the ImageConfig quality and size settings have
		// no effect on it.
		rotateBitmap.compress(cf, 100, baos);
		return base64 + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	/*
	 * Re-encodes the bitmap as JPEG (down to compressFileSize KB when given) and decodes it again;
	 * the passed bitmap is recycled.
	 */
	public static Bitmap compressImage(Bitmap image, int quality, int compressFileSize) {
		// For out-of-range quality, the input is returned as it is, without being re-encoded or
		// recycled, so callers must compare the result with the input.
		if(quality<0 || quality>100) return image;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Bitmap bitmap;

		image.compress(CompressFormat.JPEG, 100, baos);

		if (compressFileSize > 0) {
			// The first reduced pass uses the caller's quality, and each later pass is 10 lower,
			// while the quality stays at 0 or above.
			while (baos.size() / 1024 > compressFileSize && quality >= 0) {
				baos.reset();
				image.compress(CompressFormat.JPEG, quality, baos);
				quality -= 10;
			}

		} else {
			// Without a size target, the requested quality is used only when the quality-100
			// encoding exceeds 100 KB.
			if (baos.size() / 1024 > 100) {
				baos.reset();
				image.compress(CompressFormat.JPEG, quality, baos);
			}
		}

		// The JPEG bytes are copied out before the source is recycled. The decoded result comes
		// from JPEG data, so it carries no transparency.
		ByteArrayInputStream jpegStream = new ByteArrayInputStream(baos.toByteArray());
		recycleBitmap(image);
		bitmap = BitmapFactory.decodeStream(jpegStream, null, null);

		return bitmap;
	}

	public static int getExifOrientation(FileDescriptor filedescriptor) throws IOException {
		// The FileDescriptor constructor of ExifInterface needs API 24. Below that, Uri images
		// report normal orientation and stay unrotated.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return new ExifInterface(filedescriptor).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		}

		return ExifInterface.ORIENTATION_NORMAL;
	}
	
	/**
	* 回收ImageBitmap
	*/
	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// System.gc only requests a collection, and it runs even when there was nothing to
		// recycle.
		System.gc();
	}
	
	/**
	* 缩放Bitmap
	*/
	public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth) {
		if (bitmap == null) return null;

		int height = bitmap.getHeight();
		int width = bitmap.getWidth();

		// One factor scales both axes, so the height follows the width proportionally.
		float scaleWidth = (float) newWidth / width;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);

		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
	}

	public static CompressFormat getCompressFormat(String mime) {
		// Matching is by substring. For example, "image/png" maps to PNG, while "image/webp" and
		// unknown types map to JPEG.
		if(mime==null || mime.equals("")) return CompressFormat.JPEG;

		if (mime.contains("jpg") || mime.contains("jpeg")) return CompressFormat.JPEG;

		if (mime.contains("png")) return CompressFormat.PNG;

		return CompressFormat.JPEG;
	}

	/**
	 * The picture at srcPath for CameraActivity's recognition upload: its long side brought down
	 * to about 1280 px, then JPEG-compressed to at most 1 MB.
	 */
	public static Bitmap getImage(String srcPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		options.inJustDecodeBounds = false;
		// Integer division truncates the factor. For example, 4000x3000 gives 3000/1280 = 3, so
		// about 1333x1000 is decoded, and a side under 1280 gives 0, which is raised to 1.
		int be = Math.max(options.outWidth, options.outHeight) / 1280;
		options.inSampleSize = be <= 0 ? 1 : be;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) return null;
		return compressImage(bitmap);
	}

	/**
	 * JPEG-compresses the bitmap to at most 1 MB; the passed bitmap is recycled.
	 */
	public static Bitmap compressImage(Bitmap image) {
		return compressImage(image, 90, 1024);
	}

	/**
	 * Cuts a camera picture to the screen's shape: a landscape sensor picture is first turned
	 * upright (the preview shows it turned by 90 degrees), then the centred part with the screen's
	 * aspect ratio is kept. The passed bitmap is recycled when a new one is made.
	 */
	public static Bitmap cropPhoto(Bitmap bitmap, Point screen) {
		// rotateImage with ROTATE_90 always builds a new bitmap, so recycling the original
		// afterwards is safe.
		if (bitmap.getWidth() > bitmap.getHeight()) {
			Bitmap rotated = rotateImage(bitmap, ExifInterface.ORIENTATION_ROTATE_90);
			recycleBitmap(bitmap);
			bitmap = rotated;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int cropW = w;
		// The casts to long keep the products from overflowing int. For example, a 3000x4000
		// bitmap and a 1080x2340 screen give cropH 6500, which is over 4000. That caps cropH at
		// 4000 and sets cropW to 1846, offset by (577, 0).
		int cropH = (int) ((long) w * screen.y / screen.x);
		if (cropH > h) {
			cropH = h;
			cropW = (int) ((long) h * screen.x / screen.y);
		}
		// When the shape already matches, the same bitmap is returned and nothing is recycled.
		if (cropW == w && cropH == h) return bitmap;
		Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
		recycleBitmap(bitmap);
		return cropped;
	}

	public static Bitmap getImage(String srcPath, ImageConfig ic, String watermark, String pos) {
		// This is the path form of loadImage; the Uri and Context stay null.
		return loadImage(srcPath, null, null, ic, watermark, pos);
	}

	public static String getImageBase64(String srcPath, boolean rotated, ImageConfig ic) {
		return compressToBase64(srcPath, null, null, rotated, ic);
	}

	/**
	 * This is the Uri form of loadImage; the path stays null.
	 */
	public static Bitmap getImage(Context context, Uri uri, ImageConfig ic, String watermark, String pos) {
		return loadImage(null, context, uri, ic, watermark, pos);
	}

	public static String getImageBase64(Context context, Uri uri, boolean rotated, ImageConfig ic) {
		return compressToBase64(null, context, uri, rotated, ic);
	}

	public static int getImageOrientation(String srcPath) throws IOException {
		// This throws IOException when the file cannot be read. The callers catch it and keep
		// normal orientation.
		ExifInterface exifReader = new ExifInterface(srcPath);
		return exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
	}

	/*
	* 	Applies the transform of an EXIF orientation value to the bitmap.
	* */
	public static Bitmap rotateImage(Bitmap srcBitmap, int orientation) {
		// Every transformed case returns a new bitmap, while the default case returns srcBitmap
		// itself. Callers rely on that identity to decide whether to recycle. For the 90 and 270
		// cases, the width and height swap. The mirrored cases rotate first and then flip
		// horizontally through postScale.
		Matrix matrix = new Matrix();
		switch(orientation) {
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: matrix.setScale(-1, 1); break;
			case ExifInterface.ORIENTATION_ROTATE_180: matrix.setRotate(180); break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				matrix.setRotate(180);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
				matrix.setRotate(90);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_90: matrix.setRotate(90);break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				matrix.setRotate(-90);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270: matrix.setRotate(-90); break;
			default: return srcBitmap; // ORIENTATION_NORMAL and unknown values
		}
		return Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, false);
	}
}
