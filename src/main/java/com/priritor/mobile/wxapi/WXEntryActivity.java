package com.priritor.mobile.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.business.librarypublic.constant.Constant;
import com.business.librarypublic.event.MiniProgramResEvent;
import com.business.librarypublic.event.ShareResEvent;
import com.business.librarypublic.utils.ToastUtil;
import com.priritor.mobile.MainActivity;
import com.priritor.mobile.R;
import com.priritor.mobile.plugin.CallActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Entry activity that receives callbacks from the WeChat SDK and forwards them to the rest of the
 * app. onCreate builds the API object and passes the launching intent to handleIntent, which calls
 * onReq for incoming requests or onResp for responses. Each of those paths ends with finish(), so
 * the activity never stays on screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The false argument turns off the SDK's app signature check.
        wxApi = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APP_ID, false);
        wxApi.handleIntent(getIntent(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }

    @Override
    public void onReq(BaseReq req) {
        if (req.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX && req instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
            WXMediaMessage wxMsg = showReq.message;
            // The message's extra string is stored through CallActivity.setWeChatExtras before
            // MainActivity is launched.
            CallActivity.setWeChatExtras(wxMsg.messageExt);
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task, clears the
            // activities above it and delivers this intent to its onNewIntent, rather than
            // creating a second instance; the data URI of the launching intent is carried over.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setData(getIntent().getData());
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp resp = (WXLaunchMiniProgram.Resp) baseResp;
            String extMsg = resp.extMsg;
            MiniProgramResEvent event = new MiniProgramResEvent(resp.errCode, extMsg);
            EventBus.getDefault().post(event);
            finish();
        } else {
            ShareResEvent event = new ShareResEvent();
            if (baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                ToastUtil.shortToast(null, this.getString(R.string.share_failed_response));
            }
            event.setResCode(baseResp.errCode);
            // EventBus.post delivers only to subscribers registered at that moment, so a listener
            // must already be registered when the result arrives.
            EventBus.getDefault().post(event);
            finish();
        }

    }
}
