package com.huawei.hms.ml.scan;

/**
 * Stand-in for Huawei Scan Kit's HmsScanAnalyzerOptions (not served in a public registry): the
 * builder the callers use; the photo-mode flag is kept and otherwise unused.
 */
public class HmsScanAnalyzerOptions {
    public final boolean photoMode;

    private HmsScanAnalyzerOptions(boolean photoMode) {
        this.photoMode = photoMode;
    }

    public static class Creator {
        private boolean photoMode;

        public Creator setPhotoMode(boolean photoMode) {
            this.photoMode = photoMode;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(photoMode);
        }
    }
}
