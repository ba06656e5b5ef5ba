package com.geetest.onelogin.view;

import android.content.Context;
import android.widget.LinearLayout;

/** Stand-in for Geetest OneLogin's auth page social button container view (SDK not served in a public registry). */
public class GTContainerWithLifecycle extends LinearLayout {
    public GTContainerWithLifecycle(Context context) {
        super(context);
    }
}
