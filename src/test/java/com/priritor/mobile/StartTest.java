package com.priritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static RootActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(RootActivity.class, launcher).setup().get();
    }

    @Test
    public void firstStartShowsAgreementThenAgreeOpensMainAndIsRemembered() {
        RootActivity root = launch();
        TextView text = root.findViewById(R.id.span_text);
        assertTrue(text.getText().toString().contains("《服务协议》"));
        assertNull(shadowOf(root).getNextStartedActivity());

        root.findViewById(R.id.agree_btn).performClick();
        Intent next = shadowOf(root).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(root.isFinishing());

        RootActivity again = launch();
        assertNull(again.findViewById(R.id.span_text));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelClosesWithoutConsent() {
        RootActivity root = launch();
        root.findViewById(R.id.cancel_btn).performClick();
        assertTrue(root.isFinishing());
        assertTrue(!MobileApplication.isAgree());
    }

    @Test
    public void bridgeStoresAndReadsConfigItems() {
        MainActivity main = AppHost.startMain();
        assertNotNull(AppHost.webView(main).getPluginManager().getPlugin("CallActivity"));

        AppHost.exec(main, "service", "configService.setItem", "{\"key\":\"shopId\",\"text\":\"42\"}").results();
        List<AppHost.Result> got = AppHost.exec(main, "service", "configService.getItem", "{\"key\":\"shopId\"}").results();
        assertEquals(1, got.size());
        assertTrue(got.get(0).ok);
        assertEquals("42", got.get(0).payload);
    }
}
