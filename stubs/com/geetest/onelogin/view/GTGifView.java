package com.geetest.onelogin.view;

import android.content.Context;
import android.widget.ImageView;

/** Stand-in for Geetest OneLogin's auth page GIF view (SDK not served in a public registry). */
public class GTGifView extends ImageView {
    public GTGifView(Context context) {
        super(context);
    }
}
