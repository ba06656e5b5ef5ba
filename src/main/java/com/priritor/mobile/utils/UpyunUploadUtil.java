/*
 * Compresses a picture into a temporary file on a new thread, sends it with one signed PUT and
 * reports back through the main-thread handler. uploadImage builds the dated save path, put
 * streams the file and returns the HTTP status, and sign turns the method, URI and date into the
 * Authorization signature. The temporary file is deleted whatever the outcome.
 */
package com.priritor.mobile.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.priritor.mobile.MobileApplication;
import com.upyun.library.listener.UpProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Uploads a picture to Upyun storage with its REST API (PUT /bucket/path, signed with the
 * operator's password). The picture is first compressed with the picker's ImageConfig; the saved
 * path ("/idOwnOrg/yyyyMMdd/uuid.jpg") goes to the success listener. Listeners run on the main
 * thread. The endpoint, bucket and operator are settings (system properties upyun.endpoint,
 * upyun.bucket, upyun.operator, upyun.password); a run points the endpoint at this machine.
 */
public class UpyunUploadUtil {

    /**
     * Endpoint used when the upyun.endpoint system property is not set.
     */
    public static final String UPLOAD_URL = "https://v0.api.upyun.com";

    private static UpyunUploadUtil instance;

    /**
     * Bound to the main looper, so every listener callback, including progress, runs on the UI
     * thread whichever thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized UpyunUploadUtil getInstance() {
        if (instance == null) {
            instance = new UpyunUploadUtil();
        }
        return instance;
    }

    public interface UploadSuccessListener {
        void uploadSuccess(String url);
    }

    public interface UploadFailListener {
        void uploadFail(String errorTipMsg);
    }

    /**
     * Returns at once and does the work on a new thread per call, with no pool. Success is
     * reported only for HTTP 200; a compression failure, any other status or an exception goes to
     * failListener instead. progressListener may be null.
     */
    public void uploadImage(final String filePath, final String idOwnOrg, final ImageConfig imageConfig,
                            final UpProgressListener progressListener,
                            final UploadSuccessListener successListener,
                            final UploadFailListener failListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built before the upload and returned unchanged on success, so listeners get the
                // path without the bucket prefix. The local date uses Locale.US digits, and the
                // random UUID keeps names unique within one day's folder.
                String savePath = "/" + idOwnOrg + "/" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())
                        + "/" + UUID.randomUUID().toString() + ".jpg";
                // Starts empty so that the finally block has a value when compression throws
                // before assignment.
                String fileName = "";
                try {
                    // Loads and compresses the source file with imageConfig; saveBitmap writes the
                    // result and returns its path, and the check below treats null or empty as
                    // failure.
                    Bitmap bitmap = ImageUtil.getImage(filePath, imageConfig, "", "");
                    fileName = FileUtil.saveBitmap(bitmap);
                    if (fileName == null || fileName.isEmpty()) {
                        fail(failListener, "图片压缩失败");
                        return;
                    }
                    // The URI is "/" + bucket + savePath, and put signs this same string, so the
                    // request path and the signature always match.
                    int code = put(new File(fileName), "/" + System.getProperty("upyun.bucket", "") + savePath, progressListener);
                    // Any status other than 200 is tracked, then reported to failListener with the
                    // code appended to the message.
                    if (code == HttpURLConnection.HTTP_OK) {
                        mainHandler.post(() -> successListener.uploadSuccess(savePath));
                    } else {
                        // trackError always logs, but it sends an analytics event only once
                        // Sensors data has started.
                        MobileApplication.trackError("上传图片", "又拍云上传失败：" + code);
                        fail(failListener, "上传失败：" + code);
                    }
                } catch (Exception e) {
                    // Catches compression, IO and signing errors alike; e.toString() gives the
                    // exception class plus its message.
                    MobileApplication.trackError("上传图片", "又拍云上传失败：" + e.toString());
                    fail(failListener, e.toString());
                } finally {
                    // Runs on every path, including the early return, and deletes the compressed
                    // copy, never the source at filePath.
                    FileUtil.deleteFile(fileName);
                }
            }
        }).start();
    }

    /**
     * Posts the failure to the main thread like every other callback.
     */
    private void fail(final UploadFailListener failListener, final String msg) {
        mainHandler.post(() -> failListener.uploadFail(msg));
    }

    /**
     * Returns the HTTP status; network and file errors are thrown and handled by uploadImage's
     * catch.
     */
    private int put(File file, String uri, final UpProgressListener progressListener) throws Exception {
        // An RFC 1123 date in GMT with English names from Locale.US. The same string goes into the
        // Date header and the signature, so the two always agree.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        // Read once and used both as the fixed streaming length and as the progress total.
        final long length = file.length();

        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("upyun.endpoint", UPLOAD_URL) + uri).openConnection();
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        // Connect and read each time out after 15 seconds.
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(15 * 1000);
        // Sends Content-Length and streams the body without buffering the whole file; writing more
        // or fewer than length bytes makes the stream fail.
        conn.setFixedLengthStreamingMode(length);
        conn.setRequestProperty("Date", date);
        conn.setRequestProperty("Content-Type", "image/jpeg");
        // The header is "UPYUN operator:signature", where the signature covers "PUT&" + uri + "&"
        // + date.
        conn.setRequestProperty("Authorization", "UPYUN " + System.getProperty("upyun.operator", "") + ":" + sign("PUT&" + uri + "&" + date));
        // try-with-resources closes both streams, and closing the output ends the request body
        // before getResponseCode reads the reply.
        try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
            byte[] buffer = new byte[8192];
            long written = 0;
            int n;
            // One progress post per chunk of up to 8192 bytes: a 20000-byte file posts 8192, 16384
            // and 20000, each with a total of 20000.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                written += n;
                // Copied to a final local because the lambda cannot capture the changing written
                // counter.
                final long done = written;
                if (progressListener != null) mainHandler.post(() -> progressListener.onRequestProgress(done, length));
            }
        }
        // Blocks until the server replies, then the connection is released.
        int code = conn.getResponseCode();
        conn.disconnect();
        return code;
    }

    /**
     * The key is the lowercase hex MD5 of the password in UTF-8, 32 characters long. HMAC-SHA1
     * over value gives 20 bytes, which NO_WRAP Base64 turns into 28 characters on one line, as a
     * header requires.
     */
    private static String sign(String value) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(System.getProperty("upyun.password", "").getBytes("UTF-8"));
        StringBuilder key = new StringBuilder();
        // %02x formats a negative byte as unsigned, so -1 becomes "ff" and each byte yields
        // exactly two digits.
        for (byte b : md5) key.append(String.format("%02x", b));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.toString().getBytes("UTF-8"), "HmacSHA1"));
        return Base64.encodeToString(mac.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
