package com.business.librarypay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.business.librarypay.bean.PayInfoResponseBean;
import com.business.librarypay.bean.UnionPayBean;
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

/**
 * Payment over payType 4. The constructor subscribes to EventBus, and onEvent unsubscribes after
 * the first result, so one instance serves one payment.
 */
public class PayFactoryUnion
  extends PayFactory
{
  public PayFactoryUnion(Context paramContext, String paramString, PayFactory.PayResultListener paramPayResultListener)
  {
    super(paramContext, paramString, paramPayResultListener, 4);
    registerEventBus();
  }
  
  public final void registerEventBus()
  {
    EventBus.getDefault().register(this);
  }
  
  @Override
  public void sendPayReq(PayInfoResponseBean paramPayInfoResponseBean)
  {
    UnionPayBean localUnionPayBean = paramPayInfoResponseBean.getUnionPayModel();
    Context localContext = this.context;
    pay(localContext, localUnionPayBean);
  }
  
  /**
   * True only if the Alipay package is present; a missing package returns false.
   */
  public final boolean isAlipayInstalled(Context paramContext)
  {
    PackageManager localPackageManager = paramContext.getPackageManager();
    boolean bool = false;
    try
    {
      PackageInfo localPackageInfo = localPackageManager.getPackageInfo("com.eg.android.AlipayGphone", 0);
      if (localPackageInfo != null) {
        bool = true;
      }
      return bool;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      localNameNotFoundException.printStackTrace();
    }
    return false;
  }
  
  public final void sendPayRequest2(Context paramContext, String paramString)
  {
    UnifyPayRequest localUnifyPayRequest = new UnifyPayRequest();
    localUnifyPayRequest.payChannel = "04";
    localUnifyPayRequest.payData = paramString;
    UnifyPayPlugin.getInstance(paramContext).sendPayRequest(localUnifyPayRequest);
  }
  
  public final void pay(Context paramContext, UnionPayBean paramUnionPayBean)
  {
    Object localObject;
    // Without Alipay nothing is sent. The user sees a toast, and the listener gets failure -1 with
    // resultCode "65" and a not-installed message.
    if (!isAlipayInstalled(paramContext))
    {
      // The application context is used for the toast instead of the caller's.
      paramContext = MobileApplication.getContext();
      ToastUtil.shortToast(paramContext, R.string.alipay_not_install);
      localObject = new JSONObject();
      try
      {
        ((JSONObject)localObject).put("resultCode", "65");
        ((JSONObject)localObject).put("resultInfo", "您还没有安装支付宝");
      }
      catch (JSONException localJSONException) {}
      dispatchResult(4, -1, (JSONObject)localObject);
      return;
    }
    // Only channel 4 is sent. Any other channel, including the default 0 of an empty bean, reports
    // failure with resultCode "65" and a parameter-error message.
    if (paramUnionPayBean.getChannel() == 4)
    {
      localObject = paramUnionPayBean.getAppPayRequest();
      sendPayRequest2(paramContext, (String)localObject);
      return;
    }
    localObject = new JSONObject();
    try
    {
      ((JSONObject)localObject).put("resultCode", "65");
      ((JSONObject)localObject).put("resultInfo", "参数错误");
    }
    catch (JSONException localJSONException) {}
    dispatchResult(4, -1, (JSONObject)localObject);
  }
  
  @Subscribe
  public void onEvent(UnionPayResEvent paramUnionPayResEvent)
  {
    Object localObject;
    // "0000" is the only success code. errCode must not be null, or this throws.
    if (paramUnionPayResEvent.errCode.equals("0000"))
    {
      dispatchCode(4, 0);
    }
    else
    {
      localObject = new JSONObject();
      try
      {
        ((JSONObject)localObject).put("resultCode", paramUnionPayResEvent.errCode);
        ((JSONObject)localObject).put("resultInfo", paramUnionPayResEvent.errStr);
      }
      catch (JSONException localJSONException) {}
      dispatchResult(4, -1, (JSONObject)localObject);
    }
    // Unsubscribes after either outcome, so later events reach no listener.
    EventBus.getDefault().unregister(this);
  }
}
