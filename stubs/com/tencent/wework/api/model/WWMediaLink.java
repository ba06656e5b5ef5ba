package com.tencent.wework.api.model;

/** Stand-in for the WeCom share SDK's link message (not served in a public registry). */
public class WWMediaLink extends BaseMessage {
    public String thumbUrl;
    public byte[] thumbData;
    public String webpageUrl;
    public String title;
    public String description;
}
