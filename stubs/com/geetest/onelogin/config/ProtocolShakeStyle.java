package com.geetest.onelogin.config;

/** Stand-in for Geetest OneLogin's protocol shake style (SDK not served in a public registry). */
public enum ProtocolShakeStyle {
    SHAKE_HORIZONTAL
}
