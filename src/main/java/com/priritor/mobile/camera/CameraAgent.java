/*
 * Drives one camera through the legacy android.hardware.Camera API, picking the back or front lens
 * from cameraFacing. The expected order is openCamera, then setParameters with the viewfinder
 * size, then setPreviewDisplay and startPreview, then takePicture, and finally releaseCamera.
 * setParameters picks a preview size, then a picture size matched to it exactly or by nearest
 * aspect ratio, and stores the chosen preview size. camera and parameters are shared between these
 * calls, and releaseCamera clears both. Most camera calls swallow exceptions, so a failure shows
 * up only as unchanged state.
 */
package com.priritor.mobile.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.priritor.mobile.utils.LogUtils;

import java.util.List;

public class CameraAgent {
    /**
     * findCameraIndex treats any cameraFacing other than CAMERA_FRONT as a request for the back
     * camera.
     */
    public static final int CAMERA_BACK = 0;
    public static final int CAMERA_FRONT = 1;
    public Camera camera;
    // 摄像头方向
    public int cameraFacing = CAMERA_BACK;
    /**
     * Fetched by setParameters, reused by setPictureOrientation and cleared by releaseCamera.
     */
    public Camera.Parameters parameters;
    // 相机预览尺寸，如果与拍照尺寸比例不一致，会导致出图比例和预览不一致
    public Point previewSize;

    public CameraAgent(int cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    // 拍照尺寸，和预览一样才好
    public final Point choosePictureSize(Camera.Parameters parameters, Point previewSize) {
        // Chooses in this order: with no supported list, the current picture size; with one entry,
        // that entry; otherwise a size equal to previewSize, or failing that the nearest aspect
        // ratio.
        LogUtils.i("zxy", "默认PicSize: " + parameters.getPictureSize().width + parameters.getPictureSize().height);

        List<Camera.Size> supportedSizes = parameters.getSupportedPictureSizes();

        if (supportedSizes == null) {//不支持预设尺寸，拿默认的
            Camera.Size defaultSize = parameters.getPictureSize();

            // In this branch the default size comes back swapped, with x holding the height and y
            // the width; the other branches keep width in x.
            return new Point(defaultSize.height, defaultSize.width);
        } else if (supportedSizes.size() == 1) {//相机只支持一个尺寸
            return new Point(supportedSizes.get(0).width, supportedSizes.get(0).height);
        } else {
            //相机支持多个尺寸
            //查找与预览尺寸相同的拍照尺寸
            for (Camera.Size size : supportedSizes) {
                LogUtils.i("zxy", "预览Pic全部：" + size.width + "   " + size.height);
                // previewSize comes from choosePreviewSize, which always returns a Point, so it is
                // not null here.
                if (size.width == previewSize.x && size.height == previewSize.y) {
                    LogUtils.i("zxy", "返回Pic尺寸: " + previewSize.x + " , " + previewSize.y);
                    return new Point(previewSize.x, previewSize.y);
                }
            }

            //没找到和预览尺寸相同的
            return choosePictureSizeByRatio(parameters, previewSize.x, previewSize.y);
        }
    }

    /**
     * Runs only when auto focus mode is supported. The null callback means the focus result is
     * never reported back.
     */
    public void autoFocus() {
        if (camera != null) {
            try {
                if (camera.getParameters().getSupportedFocusModes() != null
                        && camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
                    camera.autoFocus(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 在相机支持的尺寸中，找到合适的尺寸
     *
     * @param width  : 屏幕上定制取景框的像素宽
     * @param height : 屏幕上定制取景框的像素高
     * @return: point.x:width, point.y:height
     */
    public final Point choosePreviewSize(Camera.Parameters parameters, int width, int height) {
        // Uses the same decision chain as choosePictureSize, but against the preview list and the
        // given width and height.
        List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();

        if (supportedSizes == null) {//不支持预设尺寸，拿默认的
            Camera.Size defaultSize = parameters.getPreviewSize();

            return new Point(defaultSize.height, defaultSize.width);
        } else if (supportedSizes.size() == 1)//相机只支持一个尺寸
        {
            return new Point(supportedSizes.get(0).width, supportedSizes.get(0).height);
        } else {
            //相机支持多个尺寸
            //查找与取景框尺寸相同的预览尺寸(横屏像素尺寸)
            for (Camera.Size size : supportedSizes) {
                LogUtils.i("zxy", "预览分辨率全部：" + size.width + "   " + size.height);
                if (size.width == width && size.height == height) {
                    LogUtils.i("zxy", "返回尺寸: " + width + " , " + height);
                    return new Point(width, height);
                }
            }

            //没找到跟取景框尺寸相同的
            return choosePreviewSizeByRatio(parameters, width, height);
        }
    }

    /**
     * 获取相机id
     */
    public final int findCameraIndex() {
        // The loop breaks at the first camera with the wanted facing. For example, with back at
        // index 0 and front at 1, a FRONT request returns 1. If nothing matches, the loop ends
        // with cameraIndex equal to cameraCount. With no cameras at all, the method returns 0.
        int cameraCount = Camera.getNumberOfCameras();
        int cameraIndex = 0;

        if (cameraCount == 0)//没有相机
        {
            return 0;
        } else {
            for (cameraIndex = 0; cameraIndex < cameraCount; cameraIndex++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraIndex, cameraInfo);

                if (cameraFacing == CAMERA_FRONT) {
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)//找到前置摄像头
                    {
                        break;
                    }
                } else {
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)//找到后置摄像头
                    {
                        break;
                    }
                }
            }
        }
        LogUtils.i("zxy", "camera index : " + cameraIndex);

        // No camera faces the requested way: -1, for which openCamera takes camera 0.
        return cameraIndex < cameraCount ? cameraIndex : -1;
    }

    /**
     * 当相机不支持预览的尺寸时，根据宽高比找最适合的近似尺寸
     *
     * @param width  : 屏幕上定制取景框的像素宽
     * @param height : 屏幕上定制取景框的像素高
     * @return : x   匹配的宽，y      匹配的高
     */
    public final Point choosePictureSizeByRatio(Camera.Parameters parameters, int width, int height) {
        // Keeps the size whose width/height ratio is closest to the target. For example, for
        // 1920x1080 (1.778), 1600x1200 (1.333, diff 0.444) loses to 1280x720 (1.778, diff 0). The
        // strict less-than keeps the earlier entry on ties. An empty list falls back to the
        // current picture size.
        float targetRatio = (float) width / height; //目标宽高比
        float minRatioValue = Float.MAX_VALUE;

        List<Camera.Size> supportedSizes = parameters.getSupportedPictureSizes();

        Camera.Size temp = null;
        int tempWidth = 0, tempHeight = 0;
        for (Camera.Size size : supportedSizes) {
            LogUtils.i("zxy", "Pic尺寸全部：" + size.width + "   " + size.height);
            float currentRatio = (float) size.width / size.height;
            float ratioDiff = Math.abs(targetRatio - currentRatio);

            if (ratioDiff < minRatioValue)//宽高比与目标越接近
            {
                minRatioValue = ratioDiff;
                tempWidth = size.width;
                tempHeight = size.height;
                temp = size;
            }
        }

        if (temp == null) {
            LogUtils.i("zxy", "没找到合适的尺寸，使用默认Pic尺寸");
            return new Point(parameters.getPictureSize().width, parameters.getPictureSize().height);
        }

        LogUtils.i("zxy", "返回最接近的Pic尺寸: " + tempWidth + " , " + tempHeight);
        return new Point(tempWidth, tempHeight);
    }

    /**
     * 当相机不支持预览的尺寸时，根据宽高比找最适合的近似尺寸
     *
     * @param width  : 屏幕上定制取景框的像素宽
     * @param height : 屏幕上定制取景框的像素高
     * @return : x   匹配的宽，y      匹配的高
     */
    public final Point choosePreviewSizeByRatio(Camera.Parameters parameters, int width, int height) {
        // Same nearest-ratio search over preview sizes, again keeping the first entry on ties.
        float targetRatio = (float) width / height; //目标宽高比
        float minRatioValue = Float.MAX_VALUE;

        List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();

        Camera.Size temp = null;
        int tempWidth = 0, tempHeight = 0;
        for (Camera.Size size : supportedSizes) {
            float currentRatio = (float) size.width / size.height;
            float ratioDiff = Math.abs(targetRatio - currentRatio);

            if (ratioDiff < minRatioValue)//宽高比与目标越接近
            {
                minRatioValue = ratioDiff;
                tempWidth = size.width;
                tempHeight = size.height;
                temp = size;
            }
        }

        if (temp == null) {
            LogUtils.i("zxy", "没找到合适的尺寸，使用默认尺寸: " + parameters.getPreviewSize());
        }

        LogUtils.i("zxy", "返回最接近的尺寸: " + tempWidth + " , " + tempHeight);
        return new Point(tempWidth, tempHeight);
    }

    /**
     * Stays null until setParameters completes without an exception.
     */
    public Point getPreviewSize() {
        return previewSize;
    }

    public void openCamera() {
        int cameraId = findCameraIndex();

        // No camera with the requested facing, so the first camera is opened instead.
        if (cameraId == -1)
            cameraId = 0;

        // An already open camera is kept, so changing cameraFacing has no effect until
        // releaseCamera has run.
        if (camera == null)
            camera = Camera.open(cameraId);
    }

    /**
     * 释放相机
     */
    public void releaseCamera() {
        // The surface is detached and preview stopped before release. camera is set to null only
        // after all three succeed, which lets openCamera open it again. If one of them throws,
        // camera stays non-null.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(null);

                camera.stopPreview();
                camera.release();
                camera = null;
            } catch (Exception ignored) {

            }
        }
        parameters = null;
    }

    /**
     * 设置相机参数
     *
     * @param screenWidthPX  : 屏幕上定制取景框的像素宽
     * @param screenHeightPX : 屏幕上定制取景框的像素高
     */
    public void setParameters(int screenWidthPX, int screenHeightPX) {
        if (camera == null) {
            return;
        }

        // Parameters are read fresh from the camera on each call and cached for
        // setPictureOrientation.
        parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }

        // The preview size is chosen first because choosePictureSize tries to match the picture
        // size to it, which keeps the saved image's aspect ratio equal to the preview's.
        Point previewSize = choosePreviewSize(parameters, screenWidthPX, screenHeightPX);
        LogUtils.i("zxy", "屏幕尺寸 ：" + screenWidthPX + "," + screenHeightPX);

        //设置Picture保存尺寸
        Point pictureSize = choosePictureSize(parameters, previewSize);
        LogUtils.i("zxy", "Picture 尺寸 ：" + pictureSize.x + "," + pictureSize.y);

        try {
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.x, previewSize.y);
                parameters.setPictureSize(pictureSize.x, pictureSize.y);
            }

            //自动对焦
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

            //调整预览 API1
            camera.setDisplayOrientation(90);

            // this.previewSize is updated only after the camera accepts the parameters. On any
            // exception getPreviewSize keeps its old value.
            camera.setParameters(parameters);
            this.previewSize = previewSize;
        } catch (Exception ignored) {

        }
    }

    /**
     * 设置旋转
     */
    public void setPictureOrientation(int rotation) {
        // Reuses the cached parameters when setParameters has run, otherwise reads them from the
        // camera. An exception from setRotation or setParameters is swallowed, leaving the
        // rotation unchanged.
        if (camera == null) {
            return;
        }

        if (parameters == null) {
            parameters = camera.getParameters();
        }

        if (parameters == null) {
            return;
        }

        try {
            parameters.setRotation(rotation);
            camera.setParameters(parameters);
        } catch (Exception ignored) {

        }
    }

    /**
     * 图像预览
     */
    public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (Exception ignored) {

        }
    }

    /**
     * 开始预览
     */
    public void startPreview() {
        if (camera != null) {
            try {
                camera.startPreview();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * 结束预览
     */
    public void stopPreview() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * 拍照
     */
    public void takePicture(Camera.PictureCallback pictureCallback) {
        if (camera == null) {
            return;
        }

        try {
            // Only the JPEG callback is passed, and the image arrives asynchronously in
            // pictureCallback. With this API the preview stops after a capture, so startPreview
            // must be called again to keep previewing.
            camera.takePicture(null, null, pictureCallback);
        } catch (Exception ignored) {

        }
    }
}
