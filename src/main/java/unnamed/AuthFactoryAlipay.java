/*
 * Runs Alipay authorization for the AuthFactory base: sendAuthReq hands the auth string to the SDK
 * and reports the parsed outcome through dispatchResult. The stored context must be an Activity,
 * since the SDK task is built on it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.business.librarypay.auth.AuthFactory;
import com.business.librarypay.bean.AuthResultAliBean;
import com.business.librarypublic.constant.Constant;

import java.util.Map;

/**
 * Alipay authorization: the auth string goes to the Alipay SDK off the main thread; resultStatus
 * 9000 reports success (100), anything else failure (101), on the main thread.
 */
public class AuthFactoryAlipay
  extends AuthFactory
{
  public AuthFactoryAlipay(Context context, String appId, AuthFactory.AuthResultListener resultListener)
  {
    super(context, appId, resultListener, Constant.AuthConstant.AUTH_TYPE_ALI);
  }

  @Override
  public void sendAuthReq(final String authInfo)
  {
    // The handler is bound to the main looper, so the result reaches listeners on the main thread
    // whichever thread called sendAuthReq.
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        // authV2 blocks until the user has finished, which is why it runs on its own thread.
        Map<String, String> result = new AuthTask((Activity) context).authV2(authInfo, true);
        final AuthResultAliBean bean = new AuthResultAliBean(result);
        mainHandler.post(new Runnable()
        {
          @Override
          public void run()
          {
            int code = TextUtils.equals(bean.getResultStatus(), "9000")
                    ? Constant.AuthConstant.AUTH_RESULT_SUCCESS : Constant.AuthConstant.AUTH_RESULT_FAIL;
            dispatchResult(Constant.AuthConstant.AUTH_TYPE_ALI, code, bean.toJSONObject());
          }
        });
      }
    }).start();
  }
}
