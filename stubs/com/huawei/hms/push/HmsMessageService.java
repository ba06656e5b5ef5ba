package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for HMS Push Kit's message service (Huawei's SDK is not served in a public registry).
 * No HMS push server is reached; the callbacks are the ones the app overrides and do nothing here.
 */
public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void doMsgReceived(Intent intent) {
    }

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
