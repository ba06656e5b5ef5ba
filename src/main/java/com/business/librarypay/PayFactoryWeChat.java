package com.business.librarypay;

import android.content.Context;
import android.text.TextUtils;

import com.business.librarypay.bean.PayInfoResponseBean;
import com.business.librarypay.bean.WeChatPayBean;
import com.business.librarypublic.event.PayResEvent;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment over payType 2. initApi subscribes to EventBus, and onEvent unsubscribes after the first
 * result.
 */
public class PayFactoryWeChat
  extends PayFactory
{
  public IWXAPI api;
  
  public PayFactoryWeChat(Context paramContext, String paramString, PayFactory.PayResultListener paramPayResultListener)
  {
    super(paramContext, paramString, paramPayResultListener, 2);
    initApi();
  }
  
  @Override
  public void sendPayReq(PayInfoResponseBean paramPayInfoResponseBean)
  {
    WeChatPayBean localWeChatPayBean = paramPayInfoResponseBean.getRtnWechatPayModel();
    payWithBean(localWeChatPayBean);
  }
  
  public final void payWithBean(WeChatPayBean paramWeChatPayBean)
  {
    // A null bean, or a prepay id that is null, empty or the text "null", reports -1 without JSON
    // detail.
    if ((paramWeChatPayBean != null) && (!isStringEmpty(paramWeChatPayBean.getPrepayid())))
    {
      PayReq localPayReq = new PayReq();
      localPayReq.appId = "YOUR_WECHAT_APP_ID";
      localPayReq.partnerId = paramWeChatPayBean.getMchid();
      localPayReq.prepayId = paramWeChatPayBean.getPrepayid();
      localPayReq.packageValue = paramWeChatPayBean.getPackageValue();
      localPayReq.nonceStr = paramWeChatPayBean.getNonceStr();
      localPayReq.timeStamp = paramWeChatPayBean.getTimeStamp();
      localPayReq.sign = paramWeChatPayBean.getSign();
      sendReq(localPayReq);
      return;
    }
    dispatchCode(2, -1);
  }
  
  public final void initApi()
  {
    this.api = WXAPIFactory.createWXAPI(this.context, null);
    this.api.registerApp("YOUR_WECHAT_APP_ID");
    EventBus.getDefault().register(this);
  }
  
  public final void sendReq(PayReq paramPayReq)
  {
    // Registers again before every send, not only in initApi.
    this.api.registerApp("YOUR_WECHAT_APP_ID");
    this.api.sendReq(paramPayReq);
  }
  
  @Override
  public void unRegister() {}
  
  /**
   * Also treats the literal text "null" as empty, as some serialized payloads contain it.
   */
  public boolean isStringEmpty(String paramString)
  {
    return (TextUtils.isEmpty(paramString)) || ("".equals(paramString)) || ("null".equals(paramString));
  }
  
  @Subscribe
  public void onEvent(PayResEvent paramPayResEvent)
  {
    JSONObject localJSONObject;
    // errCode 0 means success. Any other code is sent as errCode/errStr JSON with result -1.
    if (paramPayResEvent.errCode == 0)
    {
      dispatchCode(2, 0);
    }
    else
    {
      localJSONObject = new JSONObject();
      try
      {
        localJSONObject.put("errCode", paramPayResEvent.errCode);
        localJSONObject.put("errStr", paramPayResEvent.errStr);
      }
      catch (JSONException localJSONException) {}
      dispatchResult(2, -1, localJSONObject);
    }
    // Unsubscribes after either outcome, so a second payment on this instance gets no result.
    EventBus.getDefault().unregister(this);
  }
}
