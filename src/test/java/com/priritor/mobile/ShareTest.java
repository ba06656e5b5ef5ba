/*
 * Drives the share and mini-program bridge keys through AppHost and checks each result's ok flag,
 * its payload and the latest toast. WXEntryActivity is driven directly with the SDK's request and
 * response objects. With no target app installed, every action fails and shows a toast naming what
 * is missing. Once a resolver entry answers the launch intent, the mini-program URL is opened.
 * Message extras received by the entry activity reach the page as a scheme.forward script after
 * MainActivity pauses and resumes.
 */
package com.priritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import com.priritor.mobile.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Share from the page: WeChat (real SDK) and WeCom (stand-in), WeChat and Alipay mini programs. */
@RunWith(RobolectricTestRunner.class)
// The WeChat SDK's classes carry no stack map frames (built for Android): Robolectric rewrites them.
@Config(instrumentedPackages = {"com.tencent.mm.opensdk"})
public class ShareTest {

    // Every bridge key used here must answer exactly once. The single result is returned so a test
    // can check ok and payload.
    private static AppHost.Result call(MainActivity main, String key, String args) {
        List<AppHost.Result> got = AppHost.exec(main, "service", key, args).results();
        assertEquals(1, got.size());
        return got.get(0);
    }

    @Test
    public void withoutTheAppsEachShareGivesItsMessage() {
        MainActivity main = AppHost.startMain();
        // Robolectric's package manager knows no apps, so this share fails. sence 0 and sence 2
        // reach different target apps, as their different toasts show.
        AppHost.Result r = call(main, "shareService", "{\"sence\":0,\"shareType\":\"text\",\"title\":\"hi\"}");
        assertFalse(r.ok);
        assertEquals("分享失败", r.payload);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());

        r = call(main, "shareService", "{\"sence\":2,\"shareType\":\"text\",\"text\":\"hi\"}");
        assertFalse(r.ok);
        assertEquals("您还没有安装企业微信", ShadowToast.getTextOfLatestToast());
        // A mini program whose image is plain base64, with no data-URL header.
        r = call(main, "shareService", "{\"sence\":2,\"shareType\":\"miniProgram\",\"miniProgram\":{\"userName\":\"gh_1\",\"hdImageData\":\"iVBORw0KGgo=\"}}");
        assertEquals("分享失败", r.payload);

        // Launching a mini program fails the same way but has its own payload, which both
        // launchers share.
        r = call(main, "launchWeChatMiniProgram", "{\"userName\":\"gh_1\",\"path\":\"/p\"}");
        assertEquals("唤起小程序失败", r.payload);

        r = call(main, "launchAlipayMiniProgram", "{\"url\":\"alipays://platformapi/startapp?appId=1\"}");
        assertEquals("唤起小程序失败", r.payload);
        assertEquals("您还没有安装支付宝", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatMessageExtrasReachThePage() {
        MainActivity main = AppHost.startMain();
        AppHost.exec(main, "service", "canGoBack", "{}").results();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        // An incoming message with a messageExt is handed on: the entry activity starts
        // MainActivity and finishes itself.
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        req.message.messageExt = "orderId=7";
        entry.onReq(req);
        assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());

        // The pause and resume of MainActivity is the moment the extras reach the page. The last
        // script run on the page must carry them as wechatExtras.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        String js = AppHost.lastJs(main);
        assertTrue(js, js.contains("scheme.forward") && js.contains("\"wechatExtras\":\"orderId=7\""));
    }

    @Test
    public void refusedShareAnswerShowsItsToast() {
        AppHost.startMain();
        // Reset so that the assertion below sees only a toast raised by this response.
        ShadowToast.reset();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // An auth-denied response counts as a failed share and still closes the entry activity.
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        entry.onResp(resp);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void alipayMiniProgramOpensItsUrl() {
        MainActivity main = AppHost.startMain();
        // A resolver entry for the launch scheme's view intent makes the package manager report an
        // app that handles it.
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "AlipayLauncher";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        AppHost.Result r = call(main, "launchAlipayMiniProgram", "{\"url\":\"alipays://platformapi/startapp?appId=1\"}");
        assertTrue(r.ok);
        // The started intent carries exactly the url given in the args.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("alipays://platformapi/startapp?appId=1", open.getDataString());

        // Without a url, a toast reports the empty argument and nothing is started.
        r = call(main, "launchAlipayMiniProgram", "{}");
        assertFalse(r.ok);
        assertEquals("参数为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
