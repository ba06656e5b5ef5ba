/*
 * Abstract base for authorization channels. Subclasses start authorization in sendAuthReq, and
 * results go through dispatchResult to the listener together with the auth type.
 */
package com.business.librarypay.auth;

import android.content.Context;

import org.json.JSONObject;

public abstract class AuthFactory
{
  public Context context;
  public AuthFactory.AuthResultListener resultListener;
  public String appId;
  public int authType;
  
  public AuthFactory(Context context, String appId, AuthFactory.AuthResultListener resultListener, int authType)
  {
    this.appId = appId;
    this.context = context;
    this.resultListener = resultListener;
    this.authType = authType;
  }
  
  public abstract void sendAuthReq(String authInfo);
  
  public void dispatchResult(int authType, int code, JSONObject result)
  {
    // Nothing is reported when no listener was supplied.
    if (this.resultListener != null) {
      this.resultListener.onAuthResult(authType, code, result);
    }
  }
  
  public void sendAuthReqPublic(String authInfo)
  {
    sendAuthReq(authInfo);
  }
  
  public static abstract interface AuthResultListener
  {
    public abstract void onAuthResult(int authType, int code, JSONObject result);
  }
}
