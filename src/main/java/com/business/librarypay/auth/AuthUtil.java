package com.business.librarypay.auth;

import android.content.Context;

import androidx.annotation.NonNull;

import unnamed.AuthFactoryAlipay;

public class AuthUtil
{
  /**
   * paramInt is ignored; every call returns an Alipay auth factory.
   */
  public static AuthFactory getInstance(@NonNull Context paramContext, @NonNull String paramString, int paramInt, AuthFactory.AuthResultListener paramAuthResultListener)
  {
    return new AuthFactoryAlipay(paramContext, paramString, paramAuthResultListener);
  }
}
