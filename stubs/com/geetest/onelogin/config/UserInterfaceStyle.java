package com.geetest.onelogin.config;

/** Stand-in for Geetest OneLogin's status bar style (SDK not served in a public registry). */
public enum UserInterfaceStyle {
    UNSPECIFIED
}
