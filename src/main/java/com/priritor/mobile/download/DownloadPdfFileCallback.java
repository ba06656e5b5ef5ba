/*
 * Adapts xUtils' file download callback to two single-method interfaces supplied by the caller. On
 * success the downloaded File is forwarded, and on error only the exception message is passed on.
 * Cancel and finish events are ignored.
 */
package com.priritor.mobile.download;

import android.util.Log;

import java.io.File;

import org.xutils.common.Callback;

public class DownloadPdfFileCallback implements Callback.CommonCallback<File> {

    public final String tag = "DownloadPdfFileCallback";
    public final FileCallback successCallback;
    public final ErrorCallback errorCallback;

    public DownloadPdfFileCallback(FileCallback successCallback, ErrorCallback errorCallback) {
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    @Override
    public void onSuccess(File file) {
        if (successCallback != null) {
            successCallback.onSuccess(file);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Log.e(tag, "onError: ", ex);
        if (errorCallback != null) {
            errorCallback.onError(ex.getMessage());
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }


    public interface FileCallback{
        void onSuccess(File file);
    }

    public interface ErrorCallback {
        void onError(String error);
    }

}
