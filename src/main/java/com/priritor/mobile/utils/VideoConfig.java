/*
 * Plain holder for four int video options, read and written either through the public fields or
 * through the matching getters and setters. Every value starts at 0 and no setter checks a range,
 * so a caller gets back exactly what it stored.
 */
package com.priritor.mobile.utils;

/**
 * Video options of the V2 picker: size limit (KB), compression quality (1-100) and the duration
 * limits (seconds) handed to PictureSelector.
 */
public class VideoConfig {

    public int fileSize = 0;

    public int quality = 0;

    public int maxDuration = 0;

    public int minDuration = 0;

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public int getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }
}
