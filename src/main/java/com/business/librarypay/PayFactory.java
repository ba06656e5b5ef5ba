/*
 * Abstract base for payment channels that keeps the context, app id, pay type and result listener.
 * Subclasses start a payment in sendPayReq and report its outcome through dispatchResult or
 * dispatchCode, which forward it to the listener.
 */
package com.business.librarypay;

import android.content.Context;

import cn.jiguang.net.HttpRequest;

import com.business.librarypay.bean.PayInfoResponseBean;

import org.json.JSONObject;

public abstract class PayFactory
{
  public Context context;
  public HttpRequest httpRequest;
  public PayResultListener resultListener;
  public String appId;
  public String verifyCode;
  public int payType;
  
  /**
   * Leaves every field unset; httpRequest is only created by the four-argument constructor.
   */
  public PayFactory() {}
  
  public PayFactory(Context context, String appId, PayResultListener resultListener, int payType)
  {
    this.appId = appId;
    this.context = context;
    this.resultListener = resultListener;
    this.payType = payType;
    this.httpRequest = new HttpRequest(appId);
  }
  
  public abstract void sendPayReq(PayInfoResponseBean payInfo);
  
  public void dispatchResult(int payType, int code, JSONObject result)
  {
    // Results are dropped silently when no listener was given.
    if (this.resultListener != null) {
      this.resultListener.onPayResult(payType, code, result);
    }
  }
  
  public void dispatchCode(int payType, int code)
  {
    // A code without detail reaches the listener with a null JSON result.
    dispatchResult(payType, code, null);
  }
  
  public void unRegister() {}
  
  public void sendPayReqPublic(PayInfoResponseBean payInfo)
  {
    sendPayReq(payInfo);
  }
  
  public PayFactory setVerifyCode(String verifyCode)
  {
    this.verifyCode = verifyCode;
    return this;
  }
  
  public static abstract interface PayResultListener
  {
    public abstract void onPayResult(int payType, int code, JSONObject result);
  }
}
