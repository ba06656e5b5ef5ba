/*
 * Receives HMS push callbacks and passes each one on to a JPush platform plugin instance. When a
 * new token arrives that is neither null nor empty, it also registers that token with the chat
 * client so the chat server can push to this device.
 */
package com.priritor.mobile.service;

import android.content.Intent;

import cn.jpush.android.service.PluginHuaweiPlatformsService;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.hyphenate.chat.EMClient;

public class HMSPushService extends HmsMessageService {
	/**
	 * One delegate is created per service instance and handles every forwarded callback.
	 */
	public final PluginHuaweiPlatformsService huaweiPlatformsService = new PluginHuaweiPlatformsService();

	@Override
	public void doMsgReceived(Intent intent) {
		// Only the superclass handling runs here; the plugin delegate is not called for this
		// callback.
		super.doMsgReceived(intent);
	}

	@Override
	public void onDeletedMessages() {
		huaweiPlatformsService.onDeletedMessages();
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		huaweiPlatformsService.onMessageReceived(message);
	}

	@Override
	public void onMessageSent(String messageId) {
		huaweiPlatformsService.onMessageSent(messageId);
	}

	@Override
	public void onNewToken(String token) {
		huaweiPlatformsService.onNewToken(token);
		// A null or empty token is still passed to the plugin above but is not sent to the chat
		// server.
		if (token != null && !token.equals("")) {
			EMClient.getInstance().sendHMSPushTokenToServer(token);
		}
	}

	@Override
	public void onSendError(String messageId, Exception exception) {
		huaweiPlatformsService.onSendError(messageId, exception);
	}
}
