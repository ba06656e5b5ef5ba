package com.business.librarypay.auth;

import android.content.Context;

import org.json.JSONObject;

/**
 * Base for one authorization channel. Subclasses send the request and report through
 * dispatchResult.
 */
public abstract class AuthFactory
{
  public Context context;
  public AuthFactory.AuthResultListener resultListener;
  public String appId;
  public int authType;
  
  public AuthFactory(Context paramContext, String paramString, AuthFactory.AuthResultListener paramAuthResultListener, int paramInt)
  {
    this.appId = paramString;
    this.context = paramContext;
    this.resultListener = paramAuthResultListener;
    this.authType = paramInt;
  }
  
  public abstract void sendAuthReq(String paramString);
  
  public void dispatchResult(int paramInt1, int paramInt2, JSONObject paramJSONObject)
  {
    // With no listener set, results are dropped silently.
    if (this.resultListener != null) {
      this.resultListener.onAuthResult(paramInt1, paramInt2, paramJSONObject);
    }
  }
  
  /**
   * Public entry point; it delegates straight to the subclass's sendAuthReq.
   */
  public void sendAuthReqPublic(String paramString)
  {
    sendAuthReq(paramString);
  }
  
  public static abstract interface AuthResultListener
  {
    public abstract void onAuthResult(int paramInt1, int paramInt2, JSONObject paramJSONObject);
  }
}
