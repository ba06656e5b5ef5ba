/*
 * Uploads local images and videos to an OSS bucket through one shared OSSClient, held by a lazily
 * created singleton. init must run first: it builds the client with STS credentials, or swaps
 * fresh credentials into the existing client. Until it has run, both upload methods report failure
 * at once. uploadImage prepares the picture through ImageUtil, saves it with FileUtil and uploads
 * that temporary file, while uploadVideo sends the caller's file as it is. Each object is named
 * dir plus a random UUID and a suffix. The result goes to the success listener with that key or to
 * the fail listener with the caller's local path, and failures are logged with
 * MobileApplication.trackError.
 */
package com.priritor.mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.priritor.mobile.MobileApplication;

import java.io.IOException;
import java.util.UUID;

public class OSSUploadUtil {

    /**
     * Shared instance, created on the first getInstance call; it is public, so it can also be read
     * or replaced directly.
     */
    public static OSSUploadUtil instance;

    /**
     * Null until the first init; both upload methods check it before doing anything else.
     */
    public OSSClient ossClient;

    /**
     * Returns the one shared instance, creating it on the first call; the client inside is not
     * built until init is called.
     */
    public static OSSUploadUtil getInstance() {
        if(instance == null) {
            instance = new OSSUploadUtil();
        }
        return instance;
    }

    /**
     * Init OSS
     *
     * @return Is init success
    */
    public boolean init(Context context, String endPoint,
                        String accessKeyId, String accessKeySecret, String securityToken) {
        // Once a client exists, a later init only swaps in the new STS credentials and returns
        // true; the context, endpoint and configuration from the first call stay in use.
        if (this.ossClient != null) {
            OSSStsTokenCredentialProvider ossCredentialProvider =
                    new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
            this.ossClient.updateCredentialProvider(ossCredentialProvider);
            return true;
        }

        OSSStsTokenCredentialProvider ossCredentialProvider =
                new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);

        // These settings apply only when the client is first built; later init calls keep them.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); //连接超时15秒
        conf.setSocketTimeout(15 * 1000); //socket超时15秒
        conf.setMaxConcurrentRequest(5); //最大并发请求数5个
        conf.setMaxErrorRetry(2); //失败后最大重试次数2次
        conf.setUserAgentMark("f6car-android");
        this.ossClient = new OSSClient(context, endPoint, ossCredentialProvider, conf);

        // A Java constructor that completes never yields null, so this is true whenever
        // construction does not throw.
        return this.ossClient != null;
    }

    /**
     * Upload image
     */
    public void uploadImage(String dir, String bucketName, final String uploadFilePath,
                            ImageConfig imageConfig, String watermark, String watermarkPos,
                            final UploadSuccessListener successListener,
                            final UploadFailListener failListener) {
        // Without init there is no client, so the fail listener gets the caller's path
        // synchronously and no file is read or written.
        if (this.ossClient == null) {
            if (failListener != null) failListener.uploadFail(uploadFilePath);

            MobileApplication.trackError("上传图片", "OSS初始化失败");
            return;
        }

        // The key is dir followed directly by a random UUID and .jpg, so dir must carry its own
        // trailing separator: dir "img/" gives "img/<uuid>.jpg". The suffix is fixed, whatever
        // format the source file has, because the bitmap prepared below is what gets uploaded.
        String uuid = UUID.randomUUID().toString() + ".jpg";
        final String objectKey = dir + uuid;

        String fileName;
        try {
            // ImageUtil builds the bitmap from the path, imageConfig, watermark and watermarkPos,
            // and FileUtil writes it to a new local file; the upload reads that file, not
            // uploadFilePath.
            Bitmap bitmap = ImageUtil.getImage(uploadFilePath, imageConfig, watermark, watermarkPos);
            fileName = FileUtil.saveBitmap(bitmap);
        } catch (IOException e) {
            if (failListener != null) failListener.uploadFail(uploadFilePath);

            MobileApplication.trackError("上传图片", "图片压缩失败："+e.toString());
            return;
        }

        // A null or empty saved path counts as a failure, just as an IOException does, so nothing
        // is uploaded.
        if (fileName == null || fileName.isEmpty()){
            MobileApplication.trackError("上传图片", "图片压缩失败：存储地址为空");
            if (failListener != null) failListener.uploadFail(uploadFilePath);
            return;
        }

        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, objectKey, fileName);

        // The upload runs asynchronously, so this method returns before either callback fires and
        // the caller must not expect a result on return.
        ossClient.asyncPutObject(putObjectRequest,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // The saved file is deleted after the upload, whether it succeeds or not.
                        FileUtil.deleteFile(fileName);

                        // Success reports the remote object key, which the caller needs in order
                        // to refer to the uploaded image.
                        if(successListener != null) successListener.uploadSuccess(objectKey);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException,
                                          ServiceException serviceException) {
                        // Failure reports the caller's original path rather than the temporary
                        // file, which has just been deleted.
                        FileUtil.deleteFile(fileName);
                        if(failListener != null) failListener.uploadFail(uploadFilePath);

                        // Either exception may be null; each non-null one is logged separately, as
                        // a local failure or a server-side failure.
                        if (clientException != null) {
                            MobileApplication.trackError("上传图片", "上传失败, 本地异常："+clientException.toString());
                        }

                        if (serviceException != null) {
                            MobileApplication.trackError("上传图片", "上传失败, 服务端异常："+serviceException.toString());
                        }
                    }
                });
    }

    /**
     * Upload video
     */
    public void uploadVideo(String dir, String bucketName, final String uploadFilePath,
                            VideoConfig videoConfig,
                            final UploadSuccessListener successListener,
                            final UploadFailListener failListener) {
        // Same precondition as uploadImage: without init, failure is reported at once and nothing
        // is sent.
        if (this.ossClient == null) {
            if (failListener != null) failListener.uploadFail(uploadFilePath);

            MobileApplication.trackError("上传视频", "OSS初始化失败");
            return;
        }

        // The object keeps the source file's extension: "/sdcard/clip.mov" gives ".mov", and a
        // path with no dot at all falls back to ".mp4".
        String suffix = ".mp4";
        if(uploadFilePath.contains(".")) {
            int last = uploadFilePath.lastIndexOf(".");
            suffix = uploadFilePath.substring(last);
        }
        String uuid = UUID.randomUUID().toString() + suffix;
        final String objectKey = dir + uuid;

        // The video is uploaded straight from the caller's file, with no re-encoding or temporary
        // copy, so neither callback deletes anything.
        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, objectKey, uploadFilePath);

        ossClient.asyncPutObject(putObjectRequest,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        if(successListener != null) successListener.uploadSuccess(objectKey);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException,
                                          ServiceException serviceException) {
                        if(failListener != null) failListener.uploadFail(uploadFilePath);

                        if (clientException != null) {
                            MobileApplication.trackError("上传视频", "上传失败, 本地异常："+clientException.toString());
                        }

                        if (serviceException != null) {
                            MobileApplication.trackError("上传视频", "上传失败, 服务端异常："+serviceException.toString());
                        }
                    }
                });
    }

    /**
     * Receives the object key of a finished upload.
     */
    public interface UploadSuccessListener {
        void uploadSuccess(String objectKey);
    }

    /**
     * Receives the caller's local path when an upload fails at any stage: missing client, image
     * preparation or the transfer itself.
     */
    public interface UploadFailListener {
        void uploadFail(String localPath);
    }
}
