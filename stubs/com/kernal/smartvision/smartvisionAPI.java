package com.kernal.smartvision;

/**
 * Stand-in for the Kernal SmartVision OCR engine (native, licensed; not served in a public
 * registry). Its authorisation always refuses: init and recognition return AUTH_REFUSED and no
 * text.
 */
public class smartvisionAPI {
    /** Code this stand-in returns: the authorisation is never granted. */
    public static final int AUTH_REFUSED = -10001;

    public int svInitOcrEngine(String path, String devcode) {
        return AUTH_REFUSED;
    }

    public void svUninitOcrEngine() {
    }

    public void svAddTemplateFile(String path) {
    }

    public void svRemoveAllTemplates() {
    }

    public void svRemoveTemplate(String name) {
    }

    public void svSetCurrentTemplate(String name) {
    }

    public void svSetROI(int[] roi, int l, int w) {
    }

    public void svLoadImageFile(String path, int deel) {
    }

    public void svLoadImageFile(String path) {
    }

    public void svLoadStreamNV21(byte[] data, int width, int height, int deel) {
    }

    public void svLoadImageBuffer(byte[] data, int width, int height, int realWidth) {
    }

    public int svRecognize() {
        return AUTH_REFUSED;
    }

    public String svGetResults(int[] len) {
        return "";
    }

    public void svGetResLinePos(int[] startPos, int[] endPos) {
    }

    public void svSaveImage(String name) {
    }

    public void svSaveImageResLine(String name) {
    }

    public void svToggleCheckOutRule(boolean flag) {
    }

    public void svToggleDeepLearning(boolean state) {
    }
}
