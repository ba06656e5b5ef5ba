package cn.jpush.android.service;

import com.huawei.hms.push.RemoteMessage;

/**
 * Stand-in for JPush's Huawei channel plugin (not served in a public registry). No JPush server
 * is reached: the HMS callbacks handed to it end here.
 */
public class PluginHuaweiPlatformsService {
    public void onDeletedMessages() {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onMessageSent(String messageId) {
    }

    public void onNewToken(String token) {
    }

    public void onSendError(String messageId, Exception exception) {
    }
}
