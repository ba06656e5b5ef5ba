/*
 * Replaces the class's static initializer with an empty one and fixes the size queries. Any GIF
 * handle therefore reports a single 1 by 1 frame, whatever pointer it is given.
 */
package com.priritor.mobile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part for android-gif-drawable on the JVM: its native decoder (.so) cannot load here, so the
 * library loading is skipped and a decoded GIF reports a 1x1 frame; the other native entry points
 * keep Robolectric's default (no-op) answers.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    /**
     * Robolectric calls this in place of the class's static initializer, so nothing that
     * initializer does, such as loading the native decoder, happens.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int getWidth(long gifInfoPtr) {
        return 1;
    }

    @Implementation
    protected static int getHeight(long gifInfoPtr) {
        return 1;
    }

    @Implementation
    protected static int getNumberOfFrames(long gifInfoPtr) {
        return 1;
    }
}
