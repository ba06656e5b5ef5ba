package com.business.librarypay;

import android.content.Context;

import cn.jiguang.net.HttpRequest;

import com.business.librarypay.bean.PayInfoResponseBean;

import org.json.JSONObject;

/**
 * Base for one payment channel. Subclasses send the request and report through dispatchResult.
 */
public abstract class PayFactory
{
  public Context context;
  public HttpRequest httpRequest;
  public PayResultListener resultListener;
  public String appId;
  public String verifyCode;
  public int payType;
  
  public PayFactory() {}
  
  public PayFactory(Context paramContext, String paramString, PayResultListener paramPayResultListener, int paramInt)
  {
    this.appId = paramString;
    this.context = paramContext;
    this.resultListener = paramPayResultListener;
    this.payType = paramInt;
    this.httpRequest = new HttpRequest(paramString);
  }
  
  public abstract void sendPayReq(PayInfoResponseBean paramPayInfoResponseBean);
  
  /**
   * With no listener set, results are dropped silently.
   */
  public void dispatchResult(int paramInt1, int paramInt2, JSONObject paramJSONObject)
  {
    if (this.resultListener != null) {
      this.resultListener.onPayResult(paramInt1, paramInt2, paramJSONObject);
    }
  }
  
  /**
   * Reports a bare code; the listener receives null as the JSON detail.
   */
  public void dispatchCode(int paramInt1, int paramInt2)
  {
    dispatchResult(paramInt1, paramInt2, null);
  }
  
  public void unRegister() {}
  
  public void sendPayReqPublic(PayInfoResponseBean paramPayInfoResponseBean)
  {
    sendPayReq(paramPayInfoResponseBean);
  }
  
  /**
   * Returns this so it can be chained after construction.
   */
  public PayFactory setVerifyCode(String paramString)
  {
    this.verifyCode = paramString;
    return this;
  }
  
  public static abstract interface PayResultListener
  {
    public abstract void onPayResult(int paramInt1, int paramInt2, JSONObject paramJSONObject);
  }
}
