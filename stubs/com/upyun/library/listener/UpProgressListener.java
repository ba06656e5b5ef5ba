package com.upyun.library.listener;

/**
 * Stand-in for the upload progress listener of Upyun's Android SDK (com.upyun.library), which is
 * not served in a public registry. Only the interface; the project's UpyunUploadUtil does the
 * upload itself.
 */
public interface UpProgressListener {
    void onRequestProgress(long bytesWrite, long contentLength);
}
