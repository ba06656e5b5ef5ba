package com.geetest.onelogin.view;

import android.content.Context;
import android.widget.ImageView;

/** Stand-in for Geetest OneLogin's auth page loading image view (SDK not served in a public registry). */
public class LoadingImageView extends ImageView {
    public LoadingImageView(Context context) {
        super(context);
    }
}
