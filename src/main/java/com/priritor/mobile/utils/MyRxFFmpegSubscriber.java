/*
 * Adapts RxFFmpeg callbacks to an optional CompressListener. Progress, finish and error are
 * forwarded, each tagged with the output path given at construction. A null listener turns every
 * callback into a no-op.
 */
package com.priritor.mobile.utils;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

public class MyRxFFmpegSubscriber extends RxFFmpegSubscriber {
    public String outputPath;
    public CompressListener listener;

    public MyRxFFmpegSubscriber(String outputPath, CompressListener listener) {
        this.outputPath = outputPath;
        this.listener = listener;
    }

    @Override
    public void onFinish() {
        if (listener != null) listener.compressSuccess(outputPath);
    }

    @Override
    public void onProgress(int progress, long progressTime) {
        if (listener != null) listener.compressProgress(progress);
    }

    @Override
    public void onCancel() {}

    public interface CompressListener {
        void compressProgress(int progress);
        void compressSuccess(String outputPath);
        void compressFail(String outputPath, String error);
    }

    @Override
    public void onError(String message) {
        if (listener != null) listener.compressFail(outputPath, message);
    }
}
