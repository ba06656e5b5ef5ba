package com.tencent.wework.api.model;

/** Stand-in for the WeCom share SDK's mini program message (not served in a public registry). */
public class WWMediaMiniProgram extends BaseMessage {
    public String schema;
    public String username;
    public String description;
    public String path;
    public byte[] hdImageData;
    public String title;
}
