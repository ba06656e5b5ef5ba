/*
 * Starts a UnifyPayPlugin payment for the union pay type and reports the outcome to the PayFactory
 * listener. The constructor registers the instance on the default EventBus. sendPayReq parses the
 * union model from the response bean, and pay checks that Alipay is installed and that the channel
 * is 4 before sending. The asynchronous outcome arrives as a UnionPayResEvent in onEvent, which
 * reports it and then unregisters, so an instance handles a single event result.
 */
package com.business.librarypay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.business.librarypay.bean.PayInfoResponseBean;
import com.business.librarypay.bean.UnionPayBean;
import com.business.librarypublic.constant.Constant;
import com.business.librarypublic.event.UnionPayResEvent;
import com.business.librarypublic.utils.ToastUtil;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.priritor.mobile.MobileApplication;
import com.priritor.mobile.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PayFactoryUnion
  extends PayFactory
{
  public PayFactoryUnion(Context context, String appId, PayFactory.PayResultListener resultListener)
  {
    super(context, appId, resultListener, Constant.PayConstant.PAY_TYPE_UNION);
    registerEventBus();
  }
  
  public final void registerEventBus()
  {
    EventBus.getDefault().register(this);
  }
  
  @Override
  public void sendPayReq(PayInfoResponseBean payInfo)
  {
    pay(this.context, payInfo.getUnionPayModel());
  }
  
  public final boolean isAlipayInstalled(Context context)
  {
    PackageManager packageManager = context.getPackageManager();
    boolean installed = false;
    try
    {
      // A missing package throws NameNotFoundException, which is logged and turned into false.
      PackageInfo packageInfo = packageManager.getPackageInfo("com.eg.android.AlipayGphone", 0);
      if (packageInfo != null) {
        installed = true;
      }
      return installed;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    return false;
  }
  
  public final void sendPayRequest(Context context, String payData)
  {
    UnifyPayRequest request = new UnifyPayRequest();
    // The channel code is fixed here; pay only reaches this call for beans whose channel is 4.
    request.payChannel = "04";
    request.payData = payData;
    UnifyPayPlugin.getInstance(context).sendPayRequest(request);
  }
  
  public final void pay(Context context, UnionPayBean payBean)
  {
    if (!isAlipayInstalled(context))
    {
      // The toast uses the application context rather than the caller's context.
      context = MobileApplication.getContext();
      ToastUtil.shortToast(context, R.string.alipay_not_install);
      JSONObject detail = new JSONObject();
      try
      {
        detail.put("resultCode", "65");
        detail.put("resultInfo", "您还没有安装支付宝");
      }
      catch (JSONException e) {}
      // Both local failure paths report PAY_TYPE_RESULT_ERROR with resultCode "65" and a text
      // reason at once, without waiting for an event.
      dispatchResult(Constant.PayConstant.PAY_TYPE_UNION, Constant.PayConstant.PAY_TYPE_RESULT_ERROR, detail);
      return;
    }
    if (payBean.getChannel() == 4)
    {
      sendPayRequest(context, payBean.getAppPayRequest());
      return;
    }
    JSONObject detail = new JSONObject();
    try
    {
      detail.put("resultCode", "65");
      detail.put("resultInfo", "参数错误");
    }
    catch (JSONException e) {}
    dispatchResult(Constant.PayConstant.PAY_TYPE_UNION, Constant.PayConstant.PAY_TYPE_RESULT_ERROR, detail);
  }
  
  @Subscribe
  public void onEvent(UnionPayResEvent event)
  {
    // Only "0000" counts as success, and success carries no detail. Any other code forwards
    // errCode and errStr as resultCode and resultInfo.
    if (event.errCode.equals("0000"))
    {
      dispatchCode(Constant.PayConstant.PAY_TYPE_UNION, Constant.PayConstant.PAY_TYPE_RESULT_SUCCESS);
    }
    else
    {
      JSONObject detail = new JSONObject();
      try
      {
        detail.put("resultCode", event.errCode);
        detail.put("resultInfo", event.errStr);
      }
      catch (JSONException e) {}
      dispatchResult(Constant.PayConstant.PAY_TYPE_UNION, Constant.PayConstant.PAY_TYPE_RESULT_ERROR, detail);
    }
    // After the first event this instance is unregistered, so later events for other payments no
    // longer reach it.
    EventBus.getDefault().unregister(this);
  }
}
