package com.tencent.wework.api.model;

/** Stand-in for the WeCom share SDK's text message (not served in a public registry). */
public class WWMediaText extends BaseMessage {
    public String text;

    public WWMediaText(String text) {
        this.text = text;
    }
}
