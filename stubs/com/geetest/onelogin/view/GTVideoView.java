package com.geetest.onelogin.view;

import android.content.Context;
import android.widget.VideoView;

/** Stand-in for Geetest OneLogin's auth page video view (SDK not served in a public registry). */
public class GTVideoView extends VideoView {
    public GTVideoView(Context context) {
        super(context);
    }
}
