package com.alibaba.ha.adapter;

import android.app.Application;

/**
 * Stand-in for Alibaba's crash and performance service (Alibaba HA), which is not served in a
 * public registry. It reports nothing.
 */
public class AliHaAdapter {
    private static final AliHaAdapter INSTANCE = new AliHaAdapter();

    public static AliHaAdapter getInstance() {
        return INSTANCE;
    }

    public void start(Application application) {
    }

    public void updateUserNick(String userNick) {
    }
}
