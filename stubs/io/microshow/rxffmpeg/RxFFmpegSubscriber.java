package io.microshow.rxffmpeg;

/**
 * Stand-in for RxFFmpeg's subscriber (io.microshow.rxffmpeg, not served in a public registry):
 * receives progress, finish, cancel and error of one command run by RxFFmpegInvoke.
 */
public abstract class RxFFmpegSubscriber {
    /**
     * A plain class here, unlike RxFFmpeg's RxJava DisposableSubscriber.
     */
    volatile boolean disposed;
    volatile Process process;

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    /** Stops the callbacks and the running ffmpeg process. */
    public void dispose() {
        disposed = true;
        Process p = process;
        if (p != null) {
            p.destroy();
        }
    }

    public boolean isDisposed() {
        return disposed;
    }
}
