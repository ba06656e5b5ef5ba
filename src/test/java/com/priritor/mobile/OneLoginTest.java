/*
 * Tests openOneLogin from MainActivity. The call waits until the splash is hidden, then starts
 * OneLoginActivity with the page's args, and answers once with the failure that activity reports.
 * closeOneLogin is checked through the broadcast it sends. A second test shows that a sub-page is
 * refused with code 400 and starts nothing.
 */
package com.priritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;

import com.priritor.mobile.login.OneLoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** One-tap login from the page: the OneLogin stand-in signs nobody in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifInfoHandle.class)
public class OneLoginTest {

    @Test
    public void openOneLoginWaitsForTheSplashThenReportsTheFailureTheActivityBuilds() throws Exception {
        MainActivity main = AppHost.startMain();
        FrameLayout content = main.findViewById(android.R.id.content);
        // More than one child in the content frame means the splash is still shown over the web
        // view when the call is made.
        assertTrue(content.getChildCount() > 1);
        AppHost.Call call = AppHost.exec(main, "service", "openOneLogin", "{\"maxLoadingTime\":3}");
        // There is no result and no started activity yet, because the request is held until
        // splash_hide.
        assertTrue(call.results().isEmpty());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Posting splash_hide through the plugin manager releases the held request.
        AppHost.webView(main).getPluginManager().postMessage("splash_hide", null);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(OneLoginActivity.class.getName(), open.getComponent().getClassName());
        // The page's args arrive as a JSON string extra, with maxLoadingTime unchanged.
        assertEquals(3, new JSONObject(open.getStringExtra("args")).getInt("maxLoadingTime"));

        // Setting up the activity makes it fail and finish, and only then does the held call get
        // its single answer.
        OneLoginActivity login = Robolectric.buildActivity(OneLoginActivity.class, open).setup().get();
        List<AppHost.Result> got = call.results();
        assertEquals(1, got.size());
        assertFalse(got.get(0).ok);
        JSONObject res = new JSONObject(got.get(0).payload);
        // The answer nests a JSON string under "result" whose status is 500.
        assertEquals(302, res.getInt("code"));
        assertEquals("获取失败", res.getString("msg"));
        assertEquals(500, new JSONObject(res.getString("result")).getInt("status"));
        assertTrue(login.isFinishing());

        AppHost.exec(main, "service", "closeOneLogin", "").results();
        List<Intent> sent = shadowOf(main).getBroadcastIntents();
        // The last broadcast sent carries OneLoginActivity's close action.
        assertEquals(OneLoginActivity.ACTION_CLOSE_ONELOGIN, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void openOneLoginIsRefusedOnSubPages() throws Exception {
        MainActivity main = AppHost.startMain();
        // A "call" of subWebViewActivity makes MainActivity start a SubWebViewActivity for the
        // url, which is then built from that intent.
        AppHost.exec(main, "call", "subWebViewActivity", "{\"url\":\"https://m.shop.example/sub.html\"}").results();
        Intent subIntent = shadowOf(main).getNextStartedActivity();
        SubWebViewActivity sub = Robolectric.buildActivity(SubWebViewActivity.class, subIntent).setup().get();
        List<AppHost.Result> got = AppHost.exec(sub, "service", "openOneLogin", "{}").results();
        // Called from the sub-page, openOneLogin answers code 400 and no OneLoginActivity is
        // started.
        assertEquals(400, new JSONObject(got.get(0).payload).getInt("code"));
        assertNull(shadowOf(sub).getNextStartedActivity());
    }
}
