/*
 * Carries the inputs for one recognition pass: preview frame size, camera, recognition binder,
 * picture scale and orientation. They are filled in through the nested Build. Build creates the
 * params object in its constructor and every setter writes straight into it. create() hands back
 * that same object, so setters called after create() still change what the caller holds.
 */
package kernal.idcard.camera;

import kernal.idcard.android.RecogService;

public class OcrIdCardRecogParams {

    public int preWidth,preHeight;       //picture width and height
    public ScanICamera scanICamera;      //preview camera
    public RecogService.recogBinder recogBinder;    //recognition service
    /**
     * Stays 1.0 when setscale is never called.
     */
    public float scale = 1.0f;           //picture zoom
    public int Orientation;               //picture Orientation

    public static class Build {

        public OcrIdCardRecogParams params;

        public Build() {
            params = new OcrIdCardRecogParams();
        }

        public Build setPreWidth(int preWidth) {
            params.preWidth = preWidth;
            return this;
        }

        public Build setPreHeight(int preHeight) {
            params.preHeight = preHeight;
            return this;
        }

        public Build setScanICamera(ScanICamera mCamera) {
            params.scanICamera = mCamera;
            return this;
        }

        public Build setRecogBinder(RecogService.recogBinder recogBinder) {
            params.recogBinder = recogBinder;
            return this;
        }

        /**
         * Scaling of the picture
         * @param scaleBmp scale factor of the picture
         */
        public Build setscale(float scaleBmp) {
            params.scale = scaleBmp;
            return this;
        }

        public Build setPicOrientation(int Orientation) {
            params.Orientation = Orientation;
            return this;
        }

        /**
         * Returns the object made in the constructor, not a copy, so two create() calls give the
         * same instance.
         */
        public OcrIdCardRecogParams create() {
            return params;
        }
    }


}
