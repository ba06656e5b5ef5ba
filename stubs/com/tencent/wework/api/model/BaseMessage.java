package com.tencent.wework.api.model;

/**
 * Stand-in for the WeCom (企业微信) share SDK's message base (not served in a public registry):
 * the sender fields every shared message carries.
 */
public class BaseMessage {
    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;
}
