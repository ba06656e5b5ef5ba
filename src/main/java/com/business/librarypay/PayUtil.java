/*
 * Picks the PayFactory subclass for a pay type: the WeChat and union constants get their own
 * factories, and any other value, including an unknown one, falls back to the Alipay factory.
 */
package com.business.librarypay;

import android.content.Context;

import androidx.annotation.NonNull;

import com.business.librarypublic.constant.Constant;

import unnamed.PayFactoryAlipay;

public class PayUtil
{
  public static PayFactory getInstance(@NonNull Context context, @NonNull String appId, int payType, PayFactory.PayResultListener resultListener)
  {
    if (payType != Constant.PayConstant.PAY_TYPE_WE_CHAT)
    {
      if (payType != Constant.PayConstant.PAY_TYPE_UNION) {
        return new PayFactoryAlipay(context, appId, resultListener);
      }
      return new PayFactoryUnion(context, appId, resultListener);
    }
    return new PayFactoryWeChat(context, appId, resultListener);
  }
}
