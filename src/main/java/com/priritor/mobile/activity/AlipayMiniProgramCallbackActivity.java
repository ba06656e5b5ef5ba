/*
 * Turns a payment callback URI into an app event. onCreate fills the code-to-message table, then
 * handlePayResult reads the errCode and errStr query parameters, posts a UnionPayResEvent with the
 * code and its message on the default EventBus, and closes the screen. The table must be filled
 * before any lookup.
 */
package com.priritor.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.business.librarypublic.event.UnionPayResEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * @description: 支付宝小程序支付结果回调中间页
 */
public class AlipayMiniProgramCallbackActivity extends Activity {

    public String errorCode;
    public String errorMessage;

    public HashMap<String, String> statusMessages = new HashMap<String, String>();

    /**
     * Trims only a non-empty key, so " 1000 " looks up "1000". A null, empty or unknown key such
     * as "5555" gets no value from the map and returns the fallback text.
     */
    public final String getStatusMessage(String key) {
        if(!TextUtils.isEmpty(key)) {
            key = key.trim();
        }
        String value = statusMessages.get(key);
        if(TextUtils.isEmpty(value)) {
            value = "状态不存在";
        }
        return value;
    }

    /**
     * handlePayResult relies on this having run first, as onCreate does; with an empty map every
     * code would resolve to the fallback text.
     */
    public final void initStatusMessages() {
        // 在这里添加键值对
        statusMessages.put("0000", "支付请求发送成功。商户订单是否成功支付应该以商户后台收到支付结果。");
        statusMessages.put("1000", "用户取消支付");
        statusMessages.put("1001", "参数错误");
        statusMessages.put("1002", "网络连接错误");
        statusMessages.put("1003", "支付客户端未安装");
        statusMessages.put("2001", "订单处理中，支付结果未知(有可能已经支付成功)，请通过后台接口查询订单状态");
        statusMessages.put("2002", "订单号重复");
        statusMessages.put("2003", "订单支付失败");
        statusMessages.put("9999", "其他支付错误");
    }
    public final void handlePayResult() {
        if (getIntent() != null) {
            try {
                // If the intent carries no data URI, the next call throws and the catch branch
                // posts code 2001 instead.
                Uri result = getIntent().getData();
                // A missing errCode parameter yields null; the event then carries a null code with
                // the fallback message.
                errorCode = result.getQueryParameter("errCode");
                errorMessage = result.getQueryParameter("errStr");
                UnionPayResEvent event = new UnionPayResEvent(errorCode, getStatusMessage(errorCode));
                EventBus.getDefault().post(event);
                finish();

            } catch (Exception ex) {
                ex.getStackTrace();
                // Without a readable callback URI the outcome is unknown (2001); the page is still
                // answered and the blank screen closes.
                EventBus.getDefault().post(new UnionPayResEvent("2001", getStatusMessage("2001")));
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusMessages();
        handlePayResult();
    }

    /**
     * Only forwards the intent to analytics tracking; a payment result is handled only in
     * onCreate.
     */
    @Override
    @SensorsDataInstrumented
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
