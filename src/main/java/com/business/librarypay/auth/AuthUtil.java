package com.business.librarypay.auth;

import android.content.Context;

import androidx.annotation.NonNull;

import unnamed.AuthFactoryAlipay;

public class AuthUtil
{
  /**
   * authType is ignored; every call returns an Alipay auth factory.
   */
  public static AuthFactory getInstance(@NonNull Context context, @NonNull String appId, int authType, AuthFactory.AuthResultListener resultListener)
  {
    return new AuthFactoryAlipay(context, appId, resultListener);
  }
}
