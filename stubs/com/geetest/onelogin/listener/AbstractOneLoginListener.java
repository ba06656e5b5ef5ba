/*
 * Subclasses get the login outcome through onResult, the one abstract method. Every other callback
 * has an empty body here, so a subclass overrides only the ones it needs.
 */
package com.geetest.onelogin.listener;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geetest.onelogin.view.GTContainerWithLifecycle;
import com.geetest.onelogin.view.GTGifView;
import com.geetest.onelogin.view.GTVideoView;
import com.geetest.onelogin.view.LoadingImageView;

import org.json.JSONObject;

/**
 * Stand-in for Geetest OneLogin's result and auth page callbacks (SDK not served in a public
 * registry). Only onResult must be implemented.
 */
public abstract class AbstractOneLoginListener {
    public abstract void onResult(JSONObject result);

    public void onAuthActivityCreate(Activity activity) {
    }

    public void onBackButtonClick() {
    }

    public void onLoginButtonClick() {
    }

    public void onPrivacyCheckBoxClick(boolean currentState) {
    }

    public void onLoginLoading() {
    }

    public void onPrivacyClick(String protocolUrl, String protocolName) {
    }

    public void onSwitchButtonClick() {
    }

    public void onAuthActivityViewInit(TextView logo, TextView slogan,
                                       TextView logBtn, TextView numberTextView, TextView switchTextView,
                                       TextView privacyTextView, CheckBox privacyCheckbox, RelativeLayout checkBoxWriteLayout,
                                       RelativeLayout checkBoxLayout, RelativeLayout privacyLayout,
                                       RelativeLayout numberLayout, LinearLayout socialContainer, RelativeLayout rootLayout,
                                       RelativeLayout bodyLayout, ImageView backIcon, ImageView mobileLogo,
                                       LoadingImageView loadingImageView, GTGifView gtGifView, GTContainerWithLifecycle socialContainerWithLifecycle,
                                       GTVideoView gtVideoView, ImageView loadingIcon, FrameLayout backContainer) {
    }

    public void onAuthWebActivityCreate(Activity activity) {
    }

    public void onAuthActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestTokenSecurityPhone(String phone) {
    }
}
