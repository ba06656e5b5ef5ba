/*
 * Checks RootActivity's consent flow from a launcher intent. The first launch shows the agreement
 * page with its two links, and agreeing starts MainActivity and is remembered for the next launch.
 * A pending second confirmation takes its title and text from the app_consent preferences, and
 * cancel finishes without consent. The last test checks that the page bridge stores a config item
 * and reads it back.
 */
package com.priritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.widget.TextView;

import com.priritor.mobile.widgets.ClickText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Builds RootActivity and runs it to resumed with the same intent the home screen sends, so
     * every call is a fresh start within the same test.
     */
    private static RootActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(RootActivity.class, launcher).setup().get();
    }

    @Test
    public void firstStartShowsAgreementThenAgreeOpensMainAndIsRemembered() {
        RootActivity root = launch();
        TextView text = root.findViewById(R.id.span_text);
        // Before consent, the agreement text is shown and nothing has been started yet.
        assertTrue(text.getText().toString().contains("《服务协议》"));
        assertNull(shadowOf(root).getNextStartedActivity());

        // Agreeing starts MainActivity and finishes the agreement page.
        root.findViewById(R.id.agree_btn).performClick();
        Intent next = shadowOf(root).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(root.isFinishing());

        // The second launch finds the consent stored: no agreement text is inflated and
        // MainActivity starts directly.
        RootActivity again = launch();
        assertNull(again.findViewById(R.id.span_text));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementLinksOpenBrowserChooserOrToastWithoutBrowser() {
        RootActivity root = launch();
        TextView text = root.findViewById(R.id.span_text);
        // The links are ClickText spans inside the agreement text. Exactly two are expected, in
        // text order.
        ClickText[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickText.class);
        assertEquals(2, links.length);

        // No activity resolves the first link's view intent, so the click shows a toast instead of
        // starting anything.
        links[0].onClick(text);
        assertNull(shadowOf(root).getNextStartedActivity());
        assertEquals("链接错误或无浏览器", ShadowToast.getTextOfLatestToast());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.shop-intl.example/privacy-agreement/view/privacyAgreement.html"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Once a browser resolves the second link's URL, the click starts a chooser that wraps
        // that view intent.
        shadowOf(root.getPackageManager()).addResolveInfoForIntent(view, browser);
        links[1].onClick(text);
        Intent chooser = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(target.getDataString().endsWith("privacyAgreement.html"));
    }

    @Test
    public void pendingSecondConfirmationShowsItsPageUntilAgreed() {
        // Existing consent, the second-confirmation flag and its texts together lead RootActivity
        // to the second-confirmation page rather than straight to MainActivity.
        MobileApplication.setUserAgree();
        MobileApplication.setNeedSecondConfirm(true);
        // commit writes synchronously, so the texts are in place before the launch reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_consent", 0).edit()
                .putString("secondConfirmTitle", "隐私政策更新").putString("secondConfirmContent", "请阅读<a href=\"https://m.shop.example/p\">新政策</a>").commit();
        RootActivity root = launch();
        assertEquals("隐私政策更新", ((TextView) root.findViewById(R.id.title_text)).getText().toString());

        root.findViewById(R.id.agree_btn).performClick();
        // Agreeing here also clears the flag, so later launches go straight to the main page.
        assertEquals(MainActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!MobileApplication.needSecondConfirm());
    }

    @Test
    public void cancelClosesWithoutConsent() {
        // A second confirmation flagged without its texts leaves the agreement page in place.
        MobileApplication.setNeedSecondConfirm(true);
        RootActivity root = launch();
        assertNotNull(root.findViewById(R.id.span_text));
        // Cancel finishes the activity and leaves consent unrecorded.
        root.findViewById(R.id.cancel_btn).performClick();
        assertTrue(root.isFinishing());
        assertTrue(!MobileApplication.isAgree());
    }

    @Test
    public void bridgeStoresAndReadsConfigItems() {
        MainActivity main = AppHost.startMain();
        // The main web view's plugin manager must have the CallActivity plugin registered.
        assertNotNull(AppHost.webView(main).getPluginManager().getPlugin("CallActivity"));

        // setItem stores text under key. getItem then answers once, with ok set and that same text
        // as payload.
        AppHost.exec(main, "service", "configService.setItem", "{\"key\":\"shopId\",\"text\":\"42\"}").results();
        List<AppHost.Result> got = AppHost.exec(main, "service", "configService.getItem", "{\"key\":\"shopId\"}").results();
        assertEquals(1, got.size());
        assertTrue(got.get(0).ok);
        assertEquals("42", got.get(0).payload);
    }
}
