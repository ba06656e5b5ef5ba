package com.geetest.onelogin.config;

import android.view.View;

/**
 * Stand-in for Geetest OneLogin's custom view config (SDK not served in a public registry).
 */
public class AuthRegisterViewConfig {
    public static class Builder {
        /**
         * Discards the view, unlike the SDK builder, which keeps it for the auth page.
         */
        public Builder setView(View view) {
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig();
        }
    }
}
