package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

/**
 * Stand-in for the WeCom (企业微信) share SDK's response callback; the SDK is not served in a
 * public registry.
 */
public interface IWWAPIEventHandler {
    void handleResp(BaseMessage resp);
}
