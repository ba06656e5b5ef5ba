/*
 * Reads the picture through the content resolver and decodes it with BitmapFactory. The stream is
 * closed however decoding ends. A failure to open the Uri propagates as the IOException the
 * framework method declares.
 */
package com.priritor.mobile;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * The host's part: MediaStore.Images.Media.getBitmap decodes the picture behind the Uri, as on a
 * device (Robolectric's default gives a placeholder bitmap).
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowGalleryBitmap {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        try (InputStream in = cr.openInputStream(url)) {
            // BitmapFactory returns null for bytes it cannot decode, so in that case callers get
            // null rather than an exception.
            return BitmapFactory.decodeStream(in);
        }
    }
}
