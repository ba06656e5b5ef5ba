package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

/**
 * Stand-in for the WeCom (企业微信) share SDK's API, which is not served in a public registry.
 */
public interface IWWAPI {
    boolean registerApp(String schema);

    boolean isWWAppInstalled();

    boolean sendMessage(BaseMessage message);

    boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler);
}
