package com.tencent.wework.api.model;

/** Stand-in for the WeCom share SDK's image message (not served in a public registry). */
public class WWMediaImage extends BaseMessage {
    public String fileName;
    public String filePath;
}
