/*
 * Sends WeChat pay requests through the Open SDK and reports outcomes to the PayFactory listener.
 * The constructor creates the IWXAPI and registers the instance on the default EventBus.
 * sendPayReq parses the WeChat model from the response bean, and payWithBean builds a PayReq from
 * it. The result comes back as a PayResEvent in onEvent, which reports it and then unregisters the
 * instance.
 */
package com.business.librarypay;

import android.content.Context;
import android.text.TextUtils;

import com.business.librarypay.bean.PayInfoResponseBean;
import com.business.librarypay.bean.WeChatPayBean;
import com.business.librarypublic.constant.Constant;
import com.business.librarypublic.event.PayResEvent;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PayFactoryWeChat
  extends PayFactory
{
  public IWXAPI api;
  
  public PayFactoryWeChat(Context context, String appId, PayFactory.PayResultListener resultListener)
  {
    super(context, appId, resultListener, Constant.PayConstant.PAY_TYPE_WE_CHAT);
    initApi();
  }
  
  @Override
  public void sendPayReq(PayInfoResponseBean payInfo)
  {
    payWithBean(payInfo.getRtnWechatPayModel());
  }
  
  public final void payWithBean(WeChatPayBean payBean)
  {
    // A null bean, or a prepay id that is null, empty or the text "null", fails at once with an
    // error code and no detail.
    if ((payBean != null) && (!isStringEmpty(payBean.getPrepayid())))
    {
      PayReq payReq = new PayReq();
      payReq.appId = Constant.WECHAT_APP_ID;
      payReq.partnerId = payBean.getMchid();
      payReq.prepayId = payBean.getPrepayid();
      payReq.packageValue = payBean.getPackageValue();
      payReq.nonceStr = payBean.getNonceStr();
      payReq.timeStamp = payBean.getTimeStamp();
      payReq.sign = payBean.getSign();
      sendReq(payReq);
      return;
    }
    dispatchCode(Constant.PayConstant.PAY_TYPE_WE_CHAT, Constant.PayConstant.PAY_TYPE_RESULT_ERROR);
  }
  
  public final void initApi()
  {
    this.api = WXAPIFactory.createWXAPI(this.context, null);
    this.api.registerApp(Constant.WECHAT_APP_ID);
    EventBus.getDefault().register(this);
  }
  
  public final void sendReq(PayReq payReq)
  {
    // The app id is registered again before each send, not only in initApi.
    this.api.registerApp(Constant.WECHAT_APP_ID);
    this.api.sendReq(payReq);
  }
  
  @Override
  public void unRegister() {}
  
  public boolean isStringEmpty(String text)
  {
    return (TextUtils.isEmpty(text)) || ("".equals(text)) || ("null".equals(text));
  }
  
  @Subscribe
  public void onEvent(PayResEvent event)
  {
    JSONObject detail;
    // errCode 0 means success; any other code forwards errCode and errStr to the listener as
    // detail.
    if (event.errCode == 0)
    {
      dispatchCode(Constant.PayConstant.PAY_TYPE_WE_CHAT, Constant.PayConstant.PAY_TYPE_RESULT_SUCCESS);
    }
    else
    {
      detail = new JSONObject();
      try
      {
        detail.put("errCode", event.errCode);
        detail.put("errStr", event.errStr);
      }
      catch (JSONException e) {}
      dispatchResult(Constant.PayConstant.PAY_TYPE_WE_CHAT, Constant.PayConstant.PAY_TYPE_RESULT_ERROR, detail);
    }
    EventBus.getDefault().unregister(this);
  }
}
