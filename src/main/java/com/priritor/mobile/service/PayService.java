/*
 * Passes payment and authorization requests from a CallActivity to the pay and auth library, and
 * reports each outcome as an Android Message to the handler that activity supplies. doAuth, doPay
 * and doPayNew each store that handler in a static field before doing anything else, so results go
 * to the activity that called most recently. doPay first fetches pay data over HTTP with a session
 * id and only then starts the library payment, while doPayNew hands the pay data it is given
 * straight to the library. This instance is passed to the library as the result listener. Its
 * callbacks and the finish methods clear the paying flag where relevant and then call
 * sendResultMessage, which posts the code, message and result.
 */
package com.priritor.mobile.service;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.business.librarypay.PayFactory;
import com.business.librarypay.PayUtil;
import com.business.librarypay.auth.AuthFactory;
import com.business.librarypay.auth.AuthUtil;
import com.business.librarypay.bean.PayInfoResponseBean;
import com.business.librarypublic.constant.Constant;
import com.priritor.mobile.bean.JsonResult;
import com.priritor.mobile.plugin.CallActivity;
import com.priritor.mobile.utils.DialogUtil;
import com.priritor.mobile.utils.HttpClientUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class PayService implements PayFactory.PayResultListener, AuthFactory.AuthResultListener {

    /**
     * Shared by every instance and by the static senders. One of the do methods must set it before
     * any result is sent, because sendResultMessage and onAuthResult post straight to it.
     */
    public static Handler handler;
    public static final String TAG = "PayService";
    /**
     * Only doPay sets this to true, and each finish method sets it back to false. doPayNew and
     * doAuth do not change it.
     */
    public static boolean paying = false;

    public static String getTag() {
        return TAG;
    }

    /** 获取授权 */
    public void doAuth(@NonNull CallActivity activity, JSONObject params) {
        handler = activity.getServiceHandler();
        // Falls back to the Alipay auth type when authType is absent or not a number. authData is
        // passed to the library as a single string.
        int authType = params.optInt("authType", Constant.AuthConstant.AUTH_TYPE_ALI);
        AuthUtil.getInstance(activity.cordova.getActivity(), TAG, authType, this)
                .sendAuthReqPublic(params.optString("authData"));
    }

    /** 支付-老方法 */
    public void doPay(@NonNull CallActivity activity, JSONObject params) {
        handler = activity.getServiceHandler();
        paying = true;
        // The payment type is fixed to Alipay here whatever params hold, unlike doPayNew.
        PayFactory payFactory = PayUtil.getInstance(activity.cordova.getActivity(), TAG,
                Constant.PayConstant.PAY_TYPE_ALI, this);

        //1获取支付信息
        Iterator<String> it = params.keys();
        // Every key except sessionId and url becomes a string request parameter, and those two go
        // to the request itself. For example, {url, sessionId, orderNo: 12} yields {orderNo:
        // "12"}.
        Map<String, String> paramsMap = new HashMap<>();
        while (it.hasNext()) {
            String key = it.next();
            if (TextUtils.equals(key, "sessionId")||TextUtils.equals(key, "url")){
                continue;
            }
            paramsMap.put(key,params.optString(key));
        }
        // The loading dialog is dismissed in onSuccess, onError and onCancelled, so each of those
        // ending paths must keep its dismiss call.
        Dialog dialog = DialogUtil.createLoadingDialog(activity.cordova.getActivity(), "支付中");
        HttpClientUtil.doGetWithSessionId(params.optString("url"), params.optString("sessionId"), paramsMap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                PayInfoResponseBean bean = new PayInfoResponseBean();
                try {
                    JsonResult jsonResult = HttpClientUtil.parseResponseToJsonResult(result);
                    // Payment starts only when the status is ok and the detail's tradeStatus is
                    // PAY_CREATED. Any other tradeStatus is reported as code 60 with that status
                    // appended.
                    if (TextUtils.equals("ok", jsonResult.getStatus())) {
                        // The detail is turned into text and parsed again, so a detail that is not
                        // a JSON object ends up in the JSONException branch below with code 60.
                        JSONObject json = new JSONObject(String.valueOf(jsonResult.getDetail()));
                        if (TextUtils.equals(json.optString("tradeStatus"), "PAY_CREATED")) {
                            //2调用alipay完成支付
                            bean.setRtnAlipayModel(json.optString("payData"));
                            // The library's outcome comes back later through onPayResult, which
                            // clears paying.
                            payFactory.sendPayReqPublic(bean);
                        } else {
                            notifyError(PayService.this,
                                    60, "支付失败，" + json.optString("tradeStatus"));
                        }
                    } else {
                        notifyError(PayService.this,
                                60, "获取支付参数错误," + jsonResult.getMsg());
                    }
                } catch (JSONException e) {
                    Log.e(getTag(), "onSuccess: ", e);
                    notifyError(PayService.this,
                            60, "获取支付参数错误" + e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                notifyError(PayService.this,
                        60, "获取支付参数错误。错误详情：" + ex.getLocalizedMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dialog.dismiss();
                notifyError(PayService.this,
                        60, "获取支付参数请求被取消");
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /** 支付-新方法  */
    public void doPayNew(@NonNull CallActivity activity, JSONObject params) {
        handler = activity.getServiceHandler();
        // payType defaults to Alipay. payData is always stored through setRtnAlipayModel, even
        // when another pay type is given.
        int payType = params.optInt("payType", Constant.PayConstant.PAY_TYPE_ALI);
        PayFactory payFactory = PayUtil.getInstance(activity.cordova.getActivity(), TAG,
                payType, this);

        PayInfoResponseBean bean = new PayInfoResponseBean();
        bean.setRtnAlipayModel(params.optString("payData"));

        payFactory.sendPayReqPublic(bean);
    }

    /**
     * Static entry point used from the anonymous callback. It delegates to finishWithError, so the
     * message carries a null result.
     */
    public static void notifyError(PayService service, int code, String msg) {
        service.finishWithError(code, msg);
    }

    public final void finishWithError(int code, String msg) {
        PayService.paying = false;
        //完成
        sendResultMessage(code, msg, null);
    }

    /**
     * The message text is always the fixed success text, and every call in this class passes code
     * 0.
     */
    public final void finishPaySuccess(int code, JSONObject appPayRequest) {
        PayService.paying = false;
        sendResultMessage(code, "支付成功", appPayRequest);
    }

    public final void finishWithResult(int code, String message, JSONObject detail) {
        PayService.paying = false;
        sendResultMessage(code, message, detail);
    }

    /**
     * Puts code, msg and result into a map and posts it with what set to 101. A null result is
     * stored as null, which is what finishWithError relies on.
     */
    public static void sendResultMessage(int code, String msg, JSONObject result) {
        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("code", code);
        resultMap.put("msg", msg);
        resultMap.put("result", result);

        Message m = new Message();
        m.what = 101; //消息(一个整型值)
        m.obj = resultMap;//消息(一个任意对象)
        // sendToTarget fails if handler is null, so one of the do methods must have run first.
        m.setTarget(handler);
        m.sendToTarget();
    }

    @Override
    public void onAuthResult(int authType, int code, JSONObject result) {
        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("code", code);
        resultMap.put("msg", code == Constant.AuthConstant.AUTH_RESULT_SUCCESS ? "授权成功" : "授权失败");
        resultMap.put("result", result);
        Message m = new Message();
        m.what = 103; //消息(一个整型值)
        m.obj = resultMap;//消息(一个任意对象)
        m.setTarget(handler);
        m.sendToTarget();
    }

    @Override
    public void onPayResult(int payType, int code, JSONObject result) {
        // Success maps to code 0 for the three known pay types. Cancel and error share one code
        // per type: 61 for ALI, 63 for WE_CHAT and 65 for UNION. Any other code or pay type sends
        // no message and leaves paying as it was.
        if (code == Constant.PayConstant.PAY_TYPE_RESULT_SUCCESS) {
            if (payType == Constant.PayConstant.PAY_TYPE_ALI) {
                finishPaySuccess(0, result);
            } else if (payType == Constant.PayConstant.PAY_TYPE_WE_CHAT) {
                finishPaySuccess(0, result);
            } else if (payType == Constant.PayConstant.PAY_TYPE_UNION) {
                finishPaySuccess(0, result);
            }
        } else if (code == Constant.PayConstant.PAY_TYPE_RESULT_CANCEL || code == Constant.PayConstant.PAY_TYPE_RESULT_ERROR) {
            if (payType == Constant.PayConstant.PAY_TYPE_ALI) {
                finishWithResult(61, "支付失败", result);
            } else if (payType == Constant.PayConstant.PAY_TYPE_WE_CHAT) {
                finishWithResult(63, "支付失败", result);
            } else if (payType == Constant.PayConstant.PAY_TYPE_UNION) {
                finishWithResult(65, "支付失败", result);
            }
        }
    }
}
