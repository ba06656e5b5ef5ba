/*
 * Wraps one android.hardware.Camera in a process-wide singleton that opens the camera, runs a
 * preview rotated 90 degrees on a SurfaceHolder, takes a JPEG and stores it. Calls are expected in
 * the order doOpenCamera, doStartPreview, doTakePicture, doStopCamera, sharing mCamera and
 * isPreviewing. Sizes come from CamParaUtil using the screen size, and each capture is cropped,
 * compressed, saved by FileUtil and announced with a fileSaved broadcast.
 */
package com.priritor.mobile.widgets;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.priritor.mobile.utils.CamParaUtil;
import com.priritor.mobile.utils.DisplayUtil;
import com.priritor.mobile.utils.FileUtil;
import com.priritor.mobile.utils.ImageUtil;
import com.priritor.mobile.utils.LogUtils;

import java.io.IOException;

import org.xutils.x;

/**
 * 生成照相对象的类
 *
 */
public class CameraInterface {

    private static final String TAG = "CameraInterface";
    private Camera mCamera;
    private static CameraInterface mCameraInterface;

    /**拍照瞬间调用*/
    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback()
    {
        @Override
        public void onShutter()
        {
            LogUtils.i(TAG,"myShutterCallback:onShutter...");
        }
    };

    /**获取照片数据*/
    Camera.PictureCallback mRawCallback = new Camera.PictureCallback()
    {
        // 拍摄的未压缩原数据的回调,可以为null
        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
            LogUtils.i(TAG,"myRawCallback:onPictureTaken...");
        }
    };

    /**
     * True from doStartPreview until doStopCamera or a captured picture; doTakePicture checks it.
     */
    private boolean isPreviewing = false;
    private float mPreviewRate = -1f;

    public interface CamOpenOverCallback{
        void cameraHasOpened();
    }

    private CameraInterface(){

    }

    public static synchronized CameraInterface getInstance(){
        if (mCameraInterface == null) {
            mCameraInterface = new CameraInterface();
        }
        return mCameraInterface;
    }

    /**打开Camera*/
    public void doOpenCamera(CamOpenOverCallback callback){
        LogUtils.i(TAG, "Camera open....");
        try {
            // Opens the first back-facing camera. If open throws, only a log follows and the
            // callback is not run; if the device has no back camera, open returns null and the
            // callback still runs.
            mCamera = Camera.open();
            LogUtils.i(TAG, "Camera open over....");
            callback.cameraHasOpened();
        } catch (Exception e) {
            LogUtils.e(TAG, "doOpenCamera: ", e);
        }

    }

    /**使用Surfaceview启动预览*/
    public void doStartPreview(SurfaceHolder holder, float previewRate) {
         LogUtils.i(TAG, "doStartPreview...");
        // While already previewing, a call stops the preview and starts it again below with new
        // parameters.
        if(isPreviewing){
            mCamera.stopPreview();
            isPreviewing = false;
        }
        if(mCamera != null){
            Camera.Parameters parameters = mCamera.getParameters();
            //照片格式
            parameters.setPictureFormat(ImageFormat.JPEG);
            // The screen size drives both size choices; the preview size is chosen first because
            // the picture picker prefers a size identical to it.
            Point screenMetrics = DisplayUtil.getScreenMetrics(x.app().getApplicationContext());
            //获取预览尺寸
            Camera.Size previewSize = CamParaUtil.getInstance().getPropPreviewSize(parameters.getSupportedPreviewSizes(), previewRate, screenMetrics);
            //获取照片尺寸
            Camera.Size pictureSize = CamParaUtil.getInstance().getPropPictureSize(parameters.getSupportedPictureSizes(), previewRate, screenMetrics, previewSize);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            // 预览旋转90度
            mCamera.setDisplayOrientation(90);
            // Continuous video focus is set only if the camera lists it; otherwise the default
            // focus mode stays.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            // All parameter changes take effect here, in one setParameters call made while the
            // preview is stopped.
            mCamera.setParameters(parameters);
            try {
                // The surface must be attached before startPreview; an IOException is only
                // printed.
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
            isPreviewing = true;
            mPreviewRate = previewRate;
            Camera.Parameters params = mCamera.getParameters();
            LogUtils.i(TAG, "最终设置:PreviewSize--With = " + params.getPreviewSize().width
                    + "Height = " + params.getPreviewSize().height);
            LogUtils.i(TAG, "最终设置:PictureSize--With = " + params.getPictureSize().width
                    + "Height = " + params.getPictureSize().height);
        }
    }

    /**停止预览，释放Camera*/
    public void doStopCamera(){
        if(null != mCamera)
        {
            LogUtils.i(TAG, "doStopCamera: 释放Camera");
            // Order matters: the preview callback is cleared and the preview stopped before
            // release. After release the object cannot be used, so the field is nulled and
            // doOpenCamera is needed again.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            isPreviewing = false;
            mPreviewRate = -1f;
            mCamera.release();
            mCamera = null;
        }
    }

    /**拍照*/
    public void doTakePicture(){
        // Ignored unless a preview is running, which also blocks a second capture until
        // doStartPreview is called again.
        if(isPreviewing && (mCamera != null)){
            // Only the JPEG callback is given; the shutter and raw stages get null.
            mCamera.takePicture(null, null, mJpegPictureCallback);
        }
    }
    //获取照片数据
    private Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback(){
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            LogUtils.i(TAG,"myJpegCallback:onPictureTaken...");
            Bitmap bitmap = null;
            if(null != data){
                // decodeByteArray returns null for data it cannot decode, and then nothing is
                // saved or broadcast.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                mCamera.stopPreview();
                isPreviewing = false;
            }
            //裁剪压缩后保存图片，并广播图片路径
            if(null != bitmap)
            {
                // The screen size is passed to the crop step, which runs before compression and
                // saving.
                bitmap = ImageUtil.cropPhoto(bitmap, DisplayUtil.getScreenMetrics(x.app().getApplicationContext()));
                bitmap = ImageUtil.compressImage(bitmap);
                String path = "";
                try {
                    // If saving throws, the broadcast below still goes out, with path at its
                    // initial value.
                    path = FileUtil.saveBitmap(bitmap);
                } catch (IOException e) {
                    LogUtils.e(TAG, "saveBitmap: ", e);
                }
                Intent intent = new Intent("fileSaved");
                intent.putExtra("imagePath", path);
                x.app().getApplicationContext().sendBroadcast(intent);
            }
        }
    };
}
