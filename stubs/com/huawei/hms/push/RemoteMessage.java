package com.huawei.hms.push;

/**
 * Stand-in for HMS Push Kit's downstream message (Huawei's SDK is not served in a public
 * registry): the data payload as delivered.
 */
public class RemoteMessage {
    public final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
