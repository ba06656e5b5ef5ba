package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

/**
 * Stand-in for Huawei Scan Kit's RemoteView (not served in a public registry): a plain view in
 * place of the camera preview. It decodes nothing from a camera; the light is a flag only.
 */
public class RemoteView extends FrameLayout {

    public interface OnLightVisibleCallBack {
        void onVisibleChanged(boolean visible);
    }

    public interface OnResultCallback {
        void onResult(HmsScan[] result);
    }

    private boolean lightOn;
    public OnLightVisibleCallBack lightVisibleCallBack;
    public OnResultCallback resultCallback;

    private RemoteView(Activity activity) {
        super(activity);
    }

    public void setOnLightVisibleCallback(OnLightVisibleCallBack callBack) {
        this.lightVisibleCallBack = callBack;
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.resultCallback = callback;
    }

    public boolean getLightStatus() {
        return lightOn;
    }

    public void switchLight() {
        lightOn = !lightOn;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public static class Builder {
        private Activity activity;

        public Builder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * Ignored in this stub; in Scan Kit the box limits the area codes are read from.
         */
        public Builder setBoundingBox(Rect rect) {
            return this;
        }

        /**
         * Ignored here; in Scan Kit the formats limit which code types are recognised.
         */
        public Builder setFormat(int format, int... formats) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(activity);
        }
    }
}
