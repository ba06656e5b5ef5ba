package com.business.librarypay;

import android.content.Context;

import androidx.annotation.NonNull;

import unnamed.PayFactoryAlipay;

public class PayUtil
{
  /**
   * Type 2 gives WeChat and 4 gives union pay. Every other value, including unknown ones, falls
   * back to Alipay.
   */
  public static PayFactory getInstance(@NonNull Context paramContext, @NonNull String paramString, int paramInt, PayFactory.PayResultListener paramPayResultListener)
  {
    if (paramInt != 2)
    {
      if (paramInt != 4) {
        return new PayFactoryAlipay(paramContext, paramString, paramPayResultListener);
      }
      return new PayFactoryUnion(paramContext, paramString, paramPayResultListener);
    }
    return new PayFactoryWeChat(paramContext, paramString, paramPayResultListener);
  }
}
