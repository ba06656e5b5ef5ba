/*
 * Runs Alipay payment for the PayFactory base: sendPayReq takes the order string from the
 * PayInfoResponseBean, runs the SDK's pay task and reports the parsed outcome through
 * dispatchResult. The stored context must be an Activity, since the task is built on it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.business.librarypay.PayFactory;
import com.business.librarypay.bean.PayInfoResponseBean;
import com.business.librarypay.bean.PayResultAliBean;
import com.business.librarypublic.constant.Constant;

import java.util.Map;

/**
 * Payment over payType 1: the order string goes to the Alipay SDK off the main thread, and its
 * resultStatus (9000 paid, 6001 cancelled, else failed) comes back on the main thread.
 */
public class PayFactoryAlipay
  extends PayFactory
{
  public PayFactoryAlipay(Context context, String appId, PayFactory.PayResultListener resultListener)
  {
    super(context, appId, resultListener, Constant.PayConstant.PAY_TYPE_ALI);
  }

  @Override
  public void sendPayReq(PayInfoResponseBean payInfo)
  {
    final String orderInfo = payInfo.getRtnAlipayModel();
    // Bound to the main looper, so the result is dispatched on the main thread whatever thread
    // called sendPayReq.
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        // payV2 blocks until the payment screen has finished, hence the separate thread.
        Map<String, String> result = new PayTask((Activity) context).payV2(orderInfo, true);
        final PayResultAliBean bean = new PayResultAliBean(result);
        mainHandler.post(new Runnable()
        {
          @Override
          public void run()
          {
            // Starts as an error, so a missing or unknown resultStatus counts as failed;
            // TextUtils.equals accepts null.
            int code = Constant.PayConstant.PAY_TYPE_RESULT_ERROR;
            if (TextUtils.equals(bean.getResultStatus(), "9000")) {
              code = Constant.PayConstant.PAY_TYPE_RESULT_SUCCESS;
            } else if (TextUtils.equals(bean.getResultStatus(), "6001")) {
              code = Constant.PayConstant.PAY_TYPE_RESULT_CANCEL;
            }
            dispatchResult(Constant.PayConstant.PAY_TYPE_ALI, code, bean.toJSONObject());
          }
        });
      }
    }).start();
  }
}
