/*
 * Tests the pay services against a local HTTP server that plays the order backend and records the
 * Cookie header and query of each request. setUp gives every test a fresh server and MainActivity,
 * and tearDown stops the server and removes the proxy properties. Results come back either
 * directly or through WXPayEntryActivity and AlipayMiniProgramCallbackActivity. The tests build
 * those callback activities by hand to play the external app's return.
 */
package com.priritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.priritor.mobile.activity.AlipayMiniProgramCallbackActivity;
import com.priritor.mobile.wxapi.WXPayEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Pay from the page: payService (server, then Alipay), newPayService channels, payService.auth. */
@RunWith(RobolectricTestRunner.class)
// The WeChat SDK's classes carry no stack map frames (built for Android): Robolectric rewrites them.
@Config(instrumentedPackages = {"com.tencent.mm.opensdk"})
public class PayTest {
    // Started for each test on a loopback port the system picks; payUrl() reads that port back.
    private HttpServer server;
    // The response the /pay handler sends. Each test must set it before paying, because the
    // handler calls getBytes on it.
    private String body;
    // The Cookie header of the last /pay request, used to check that the session reached the
    // server.
    private String cookie;
    // The query string of the last /pay request.
    private String query;
    // Started fresh in setUp after the server, so pay services see a clean activity.
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The Alipay SDK calls its own gateways: point every proxied call at a closed loopback port.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Closing the socket leaves a loopback port with nothing listening. Proxying to it refuses
        // the Alipay SDK's outside calls instead of letting them reach the network.
        closed.close();
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // Loopback hosts bypass the proxy, so requests to the local /pay server still get through.
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pay", exchange -> {
            cookie = exchange.getRequestHeaders().getFirst("Cookie");
            query = exchange.getRequestURI().getQuery();
            // The header carries the exact byte length, so UTF-8 text such as the Chinese messages
            // arrives whole.
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        main = AppHost.startMain();
    }

    @After
    public void tearDown() {
        // stop(0) shuts the server down without waiting for open exchanges.
        server.stop(0);
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        System.clearProperty("http.nonProxyHosts");
    }

    private String payUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pay";
    }

    // Runs one pay service, waits with a 10000 limit, requires a single result and parses its
    // payload as JSON.
    private JSONObject pay(String key, String args) throws Exception {
        List<AppHost.Result> got = AppHost.exec(main, "service", key, args).await(1, 10000);
        assertEquals(1, got.size());
        return new JSONObject(got.get(0).payload);
    }

    @Test
    public void payServiceFetchesTheOrderWithTheSessionThenAlipayAnswers() throws Exception {
        body = "{\"status\":\"ok\",\"detail\":{\"tradeStatus\":\"PAY_CREATED\",\"payData\":\"app_id=1&biz_content=%7B%7D&sign=x\"}}";
        // The sessionId is sent as the JSESSIONID cookie and the orderId as the query string, as
        // the next two assertions show.
        JSONObject res = pay("payService", "{\"url\":\"" + payUrl() + "\",\"sessionId\":\"s1\",\"orderId\":\"7\"}");
        assertEquals("JSESSIONID=s1", cookie);
        assertEquals("orderId=7", query);
        // Alipay is not installed here: its SDK's own answer comes back as a failed Alipay payment.
        assertEquals(61, res.getInt("code"));
        // Only the presence of resultStatus is checked, since its value is the SDK's own.
        assertTrue(res.getJSONObject("result").has("resultStatus"));
        // The static PayService.paying flag is false once the answer has arrived.
        assertFalse(com.priritor.mobile.service.PayService.paying);
    }

    @Test
    public void payServiceReportsServerRefusals() throws Exception {
        // Status TRADE_CLOSED fails with code 60, and the trade status is appended to the message.
        body = "{\"status\":\"ok\",\"detail\":{\"tradeStatus\":\"TRADE_CLOSED\"}}";
        JSONObject res = pay("payService", "{\"url\":\"" + payUrl() + "\",\"sessionId\":\"s1\"}");
        assertEquals(60, res.getInt("code"));
        assertEquals("支付失败，TRADE_CLOSED", res.getString("msg"));

        // A server status of "error" puts the server's msg after a fixed prefix.
        body = "{\"status\":\"error\",\"msg\":\"订单不存在\"}";
        res = pay("payService", "{\"url\":\"" + payUrl() + "\",\"sessionId\":\"s1\"}");
        assertEquals("获取支付参数错误,订单不存在", res.getString("msg"));
    }

    @Test
    public void weChatPayResultComesBackThroughWXPayEntryActivity() throws Exception {
        // A WeChat payment whose payData is an empty object answers at once with code 63.
        JSONObject res = pay("newPayService", "{\"payType\":2,\"payData\":\"{}\"}");
        assertEquals(63, res.getInt("code"));

        // With a prepayid the call waits, and no result comes until WXPayEntryActivity receives
        // the SDK response.
        AppHost.Call call = AppHost.exec(main, "service", "newPayService",
                "{\"payType\":2,\"payData\":\"{\\\"prepayid\\\":\\\"wx1\\\"}\"}");
        assertTrue(call.results().isEmpty());
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // errCode 0 completes the held call as ok with code 0 and finishes the entry activity.
        entry.onResp(resp);
        List<AppHost.Result> got = call.results();
        assertTrue(got.get(0).ok);
        assertEquals(0, new JSONObject(got.get(0).payload).getInt("code"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void chinaUmsNeedsAlipayAndAnswersUnpaidThroughTheCallbackPage() throws Exception {
        // Without Alipay installed, channel 4 fails at once with code 65 and a resultInfo message.
        JSONObject res = pay("newPayService", "{\"payType\":4,\"payData\":\"{\\\"channel\\\":4}\"}");
        assertEquals(65, res.getInt("code"));
        assertEquals("您还没有安装支付宝", res.getJSONObject("result").getString("resultInfo"));

        // A package under Alipay's package name is installed so that the check passes and the call
        // goes on to start an activity.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(main.getPackageManager()).installPackage(alipay);
        AppHost.Call call = AppHost.exec(main, "service", "newPayService",
                "{\"payType\":4,\"payData\":\"{\\\"channel\\\":4,\\\"appPayRequest\\\":\\\"{}\\\"}\"}");
        // The started intent resolves to AlipayMiniProgramCallbackActivity, and building that
        // activity with the intent answers the held call.
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(AlipayMiniProgramCallbackActivity.class.getName(),
                main.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        Robolectric.buildActivity(AlipayMiniProgramCallbackActivity.class, back).setup();
        res = new JSONObject(call.results().get(0).payload);
        // The intent as started gives code 65 with resultCode "1000".
        assertEquals(65, res.getInt("code"));
        assertEquals("1000", res.getJSONObject("result").getString("resultCode"));

        // A paid answer, as the test's own call of the callback page.
        call = AppHost.exec(main, "service", "newPayService",
                "{\"payType\":4,\"payData\":\"{\\\"channel\\\":4,\\\"appPayRequest\\\":\\\"{}\\\"}\"}");
        // errCode=0000 in the callback URI makes the answer ok with code 0.
        back = shadowOf(main).getNextStartedActivity().setData(
                android.net.Uri.parse("com.priritor.mobile.unifypay://result?errCode=0000"));
        Robolectric.buildActivity(AlipayMiniProgramCallbackActivity.class, back).setup();
        List<AppHost.Result> got = call.results();
        assertTrue(got.get(0).ok);
        assertEquals(0, new JSONObject(got.get(0).payload).getInt("code"));

        // A callback without its URI: the outcome is unknown, and the page still gets an answer.
        call = AppHost.exec(main, "service", "newPayService",
                "{\"payType\":4,\"payData\":\"{\\\"channel\\\":4,\\\"appPayRequest\\\":\\\"{}\\\"}\"}");
        // setData(null) removes the URI; the answer then carries resultCode "2001" and the
        // callback page finishes.
        back = shadowOf(main).getNextStartedActivity().setData(null);
        AlipayMiniProgramCallbackActivity page = Robolectric.buildActivity(AlipayMiniProgramCallbackActivity.class, back).setup().get();
        res = new JSONObject(call.results().get(0).payload);
        assertEquals("2001", res.getJSONObject("result").getString("resultCode"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void alipayAuthAnswersThroughTheAuthCode() throws Exception {
        // Alipay is not installed, so auth fails with the fixed message and the SDK's resultStatus
        // is placed in result.
        JSONObject res = pay("payService.auth", "{\"authType\":1,\"authData\":\"apiname=com.alipay.account.auth\"}");
        assertEquals("授权失败", res.getString("msg"));
        assertTrue(res.getJSONObject("result").has("resultStatus"));
    }
}
