/*
 * Runs the sub, external and video web pages and the splash screen against a loopback HTTP server.
 * The server starts while this class loads and publishes its address in the f6car.server property
 * before the app reads it. It answers each path from the routes map, and every .png path gets the
 * test picture with that path appended, so stored files can be matched to their URLs. Splash tests
 * seed and read the f6-mobile preferences, start MainActivity again and again, and poll while
 * idling the main looper until downloads land. Page tests open each page through a bridge call,
 * build its activity from the started intent and hand its result back to MainActivity.
 */
package com.priritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.priritor.mobile.activity.VideoWebViewActivity;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.concurrent.ConcurrentHashMap;

/** Sub page, external page, video page and the splash, run as the page and the user reach them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGifInfoHandle.class, WebPagesTest.ShadowFileChooserParams.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPagesTest {
    /** Host part: the WebView provider (Chromium) that parses a file chooser's result is not on the JVM. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        /**
         * Returns the picked Uri in a one-element array only for RESULT_OK with an intent that has
         * data. A cancel, a null intent or missing data all give null.
         */
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }

    /** Answers of the local server that Config.SERVER_URL points at (path -> body). */
    private static final Map<String, String> routes = new ConcurrentHashMap<>();
    // Base64 of the picture every .png path serves. The expiry test also writes its decoded bytes
    // straight to disk.
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    // Set by startServer and stopped by stopServer after the last test.
    private static HttpServer http;
    // This must come before server: static fields initialize in order and startServer overwrites
    // the property, so this keeps the earlier value for restoring.
    private static final String serverBefore = System.getProperty("f6car.server");
    // Starting the server during class initialization sets the address before any test starts the
    // app.
    private static final String server = startServer();

    /** Config.SERVER_URL is read once per sandbox: this class's own sandbox reads the local server. */
    private static String startServer() {
        try {
            // Port 0 lets the system pick a free loopback port, and backlog 0 takes the default.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                // Each picture ends with its own path, so a stored file tells which picture it is.
                byte[] bytes = path.endsWith(".png") ? (new String(Base64.getDecoder().decode(PNG), "ISO-8859-1") + path).getBytes("ISO-8859-1")
                        : routes.getOrDefault(path, "").getBytes("UTF-8");
                // Unknown paths get an empty body. A length of 0 makes HttpServer use chunked
                // transfer, which closing the stream then ends.
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            // Exchanges are handled on the server's own thread, not the test thread, which is why
            // routes is a concurrent map that tests can change meanwhile.
            http.start();
            String url = "http://127.0.0.1:" + http.getAddress().getPort();
            System.setProperty("f6car.server", url);
            return url;
        } catch (IOException e) {
            // Throwing here fails class initialization, so no test of this class runs.
            throw new IllegalStateException(e);
        }
    }

    @AfterClass
    public static void stopServer() {
        // Restores whatever the property held before this class, or removes it, so later test
        // classes read their own value.
        if (serverBefore == null) {
            System.clearProperty("f6car.server");
        } else {
            System.setProperty("f6car.server", serverBefore);
        }
        // A delay of 0 stops at once without waiting for exchanges still open.
        http.stop(0);
    }

    private static SharedPreferences prefs() {
        // The splash code keeps its image entries (ad_img0, ad_new_img0, ad_detail and so on) in
        // this preferences file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("f6-mobile", Context.MODE_PRIVATE);
    }

    private static String imageList(String file, int days) {
        // Times are local and use the same form as the stored entries' start and end times.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long day = 24L * 3600 * 1000;
        // Builds a one-entry list with code 200, valid from a day ago until days ahead, shown for
        // 2 s and linking to promo.html on the server. For days=1 the window spans yesterday to
        // tomorrow at the current time.
        return "{\"code\":200,\"info\":[{\"resourceUrl\":\"" + server + "/" + file + "\",\"startTime\":\""
                + f.format(new Date(System.currentTimeMillis() - day)) + "\",\"endTime\":\""
                + f.format(new Date(System.currentTimeMillis() + days * day)) + "\",\"duration\":2,\"linkUrl\":\"" + server + "/promo.html\"}]}";
    }

    private static void waitFor(String key) throws InterruptedException {
        // Done once the stored entry holds an absolute file path, meaning the picture was
        // downloaded and recorded. After 10 s poll gives up quietly, and the assertions that
        // follow fail instead.
        poll(() -> prefs().getString(key, "").contains("ad_img_path\":\"/"), 10000);
    }

    private static void poll(BooleanSupplier done, long ms) throws InterruptedException {
        // Checks every 20 ms and idles the main looper each time, so work that background
        // downloads post to the main thread actually runs.
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void splashShowsGuideFirstThenHolidayAndAdFetchedFromServer() throws Exception {
        // Confirms the app's config read the address that startServer published.
        assertTrue(Constants.GET_AD_URL.startsWith(server));
        // Both lists are valid now, so the first start downloads both pictures.
        routes.put("/app/ad/getAdImage", imageList("ad.png", 1));
        routes.put("/app/holiday/getHolidayImage", imageList("holiday.png", 1));

        MainActivity main = AppHost.startMain();
        FrameLayout content = main.findViewById(android.R.id.content);
        // While the splash covers the page, content has two children. Skipping the splash leaves
        // one.
        assertEquals(2, content.getChildCount());
        // A first start shows the guide, not the downloaded pictures.
        assertEquals(View.VISIBLE, main.findViewById(R.id.guide_layout).getVisibility());
        // Waits for both downloads: the ad list lands under ad_new_img0 and the holiday list under
        // ad_img0.
        waitFor("ad_new_img0");
        waitFor("ad_img0");
        // A call that waits for the splash is released by its "splash_hide".
        shadowOf(main).clearNextStartedActivities();
        AppHost.exec(main, "service", "openOneLogin", "{}").results();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Skipping hides the splash, which releases the held call and starts OneLoginActivity.
        main.findViewById(R.id.skip_bt).performClick();
        assertEquals(1, content.getChildCount());
        assertEquals("com.priritor.mobile.login.OneLoginActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The next start has stored pictures: the holiday picture first, then after 3 s the ad,
        // with a countdown from its 2 s duration.
        MainActivity again = AppHost.startMain();
        content = again.findViewById(android.R.id.content);
        assertEquals(View.VISIBLE, again.findViewById(R.id.holiday_layout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ad_layout).getVisibility());
        Button skip = again.findViewById(R.id.skip_ad_bt);
        // The skip button shows the seconds left: 2 at first, then 1 after one more second.
        assertEquals("跳过 2s", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过 1s", skip.getText().toString());
        // Tapping the ad closes the splash and opens the entry's linkUrl in a sub page, passed as
        // url inside the args JSON.
        again.findViewById(R.id.ad_iv).performClick();
        assertEquals(1, content.getChildCount());
        Intent promo = shadowOf(again).getNextStartedActivity();
        assertEquals(SubWebViewActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals(server + "/promo.html", new JSONObject(promo.getStringExtra("args")).getString("url"));
    }

    @Test
    public void storedImagesOutsideTheirDatesAreNotShownAndAnEmptyListClearsThem() throws Exception {
        // A real picture file that the expired entries point to, so clearing can be seen from its
        // deletion.
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "old.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(Base64.getDecoder().decode(PNG));
        }
        // Both slots get the same entry, valid only in the past, so nothing qualifies for display.
        String expired = "{\"ad_img_path\":\"" + image + "\",\"ad_img_url\":\"" + server + "/old.png\","
                + "\"ad_start_time\":\"2000-01-01 00:00:00\",\"ad_end_time\":\"2001-01-01 00:00:00\"}";
        // guide_shown skips the guide. With only expired pictures left, no splash is added at all.
        prefs().edit().putBoolean("guide_shown", true).putString("ad_img0", expired).putString("ad_new_img0", expired).commit();
        // The ad list is empty and the holiday answer fails.
        routes.put("/app/ad/getAdImage", "{\"code\":200,\"info\":[]}");
        routes.put("/app/holiday/getHolidayImage", "{\"code\":500}");

        MainActivity main = AppHost.startMain();
        // A single content child means no splash covers the page.
        assertEquals(1, ((FrameLayout) main.findViewById(android.R.id.content)).getChildCount());
        poll(() -> !prefs().contains("ad_new_img0"), 10000);
        // The empty ad list clears the ad and its file; the holiday answer (not 200) leaves its entry.
        assertFalse(prefs().contains("ad_new_img0"));
        assertFalse(image.exists());
        assertEquals(expired, prefs().getString("ad_img0", ""));
    }

    // The route paths of the two image lists. serve and the slot test switch between them.
    private static final String HOLIDAY = "/app/holiday/getHolidayImage", AD = "/app/ad/getAdImage";

    /**
     * Serves that list on route and none on the other, then starts the app until done holds: xUtils
     * refuses a download while another holds its file lock (the long paths of the test's folder share
     * one lock), and a later start fetches again what an earlier one could not store.
     */
    private static void serve(String route, BooleanSupplier done, String... urls) throws InterruptedException {
        // Builds the info array with a comma before every entry but the first, each valid far into
        // the future. Two urls give [{..a..},{..b..}], and none gives an empty array, which clears
        // that list.
        StringBuilder info = new StringBuilder();
        for (String url : urls) {
            info.append(info.length() == 0 ? "" : ",").append("{\"resourceUrl\":\"").append(url)
                    .append("\",\"startTime\":\"2000-01-01 00:00:00\",\"endTime\":\"2099-01-01 00:00:00\",\"type\":\"img\",\"duration\":2}");
        }
        routes.put(route, "{\"code\":200,\"info\":[" + info + "]}");
        // The other list fails, so only route's slots can change during this call.
        routes.put(route.equals(AD) ? HOLIDAY : AD, "{\"code\":500}");
        // At most four starts, each polling for up to 3 s, ending as soon as done holds. done is
        // not asserted here, so callers check the outcome themselves.
        for (int start = 0; start < 4 && !done.getAsBoolean(); start++) {
            AppHost.startMain();
            poll(done, 3000);
        }
    }

    /** The URL of the picture stored under key whose file holds that picture, else "". */
    private static String stored(String key) {
        try {
            // A missing key reads as an empty object, which gives an empty path and url.
            JSONObject entry = new JSONObject(prefs().getString(key, "{}"));
            File file = new File(entry.optString("ad_img_path"));
            // ISO-8859-1 keeps every byte as one char, so the appended path can be compared as
            // text.
            String bytes = file.isFile() ? new String(java.nio.file.Files.readAllBytes(file.toPath()), "ISO-8859-1") : "";
            String url = entry.optString("ad_img_url");
            // The file must end with the url's path, such as /slot-a.png, which the server
            // appended to the picture. A missing, wrong or stale file therefore does not count as
            // stored.
            return !url.isEmpty() && bytes.endsWith(url.replace(server, "")) ? url : "";
        } catch (Exception e) {
            // Bad JSON or a read failure counts as not stored.
            return "";
        }
    }

    @Test
    public void newImageListsKeepEachSlotsPictureAndRetryWhatWasNotStored() throws Exception {
        String a = server + "/slot-a.png", b = server + "/slot-b.png", c = server + "/slot-c.png";
        for (String route : new String[]{HOLIDAY, AD}) {
            // Holiday pictures go to the ad_img keys and ad pictures to the ad_new_img keys.
            String slot = route.equals(HOLIDAY) ? "ad_img" : "ad_new_img";
            // First a and b fill slots 0 and 1.
            serve(route, () -> stored(slot + "0").equals(a) && stored(slot + "1").equals(b), a, b);
            // b moves to the first slot and c comes new in the second: each slot keeps its own picture.
            serve(route, () -> stored(slot + "0").equals(b) && stored(slot + "1").equals(c), b, c);
            // serve does not assert, so the final state is checked here.
            assertEquals(b, stored(slot + "0"));
            assertEquals(c, stored(slot + "1"));
        }

        // An empty list clears the holiday images; the same list again is stored again.
        assertTrue(prefs().contains("ad_detail"));
        // With no urls, the empty list must remove slot 0.
        serve(HOLIDAY, () -> !prefs().contains("ad_img0"));
        // The same b, c list as before the clear must be fetched and stored again.
        serve(HOLIDAY, () -> stored("ad_img0").equals(b) && stored("ad_img1").equals(c), b, c);
        assertEquals(c, stored("ad_img1"));

        // A picture that cannot be fetched leaves its list unrecorded, so the next start tries again.
        serve(HOLIDAY, () -> stored("ad_img0").equals(a) && !prefs().contains("ad_detail"), a, "http://127.0.0.1:1/gone.png");
        assertEquals(a, stored("ad_img0"));
        assertFalse(prefs().contains("ad_detail"));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item of the current primary clip, which the last copy put
        // there.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    // Each call must answer exactly once. After a page closes, this reads the answer MainActivity
    // received.
    private static AppHost.Result last(AppHost.Call call) {
        List<AppHost.Result> got = call.results();
        assertEquals(1, got.size());
        return got.get(0);
    }

    @Test
    public void subPageShowsTitleAndShareMenuAndReturnsParamsOnClose() throws Exception {
        MainActivity main = AppHost.startMain();
        String url = server + "/sub.html";
        // A call request: the open call answers only when the sub page closes and its result
        // reaches MainActivity.
        AppHost.Call open = AppHost.exec(main, "call", "subWebViewActivity",
                "{\"url\":\"" + url + "\",\"showTitleBar\":true,\"showMenu\":true}");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SubWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric only records the start, so building the activity from the same intent runs
        // the sub page.
        SubWebViewActivity sub = Robolectric.buildActivity(SubWebViewActivity.class, started.intent).setup().get();
        WebView page = (WebView) AppHost.webView(sub).getView();
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // The page finishes loading: the loading cover goes and the page's title shows.
        FrameLayout content = sub.findViewById(android.R.id.content);
        // There are three content children while the loading cover is up. Finishing the load
        // removes the cover.
        assertEquals(3, content.getChildCount());
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // Idling runs what the page callbacks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, content.getChildCount());
        assertEquals(page.getTitle(), text(sub.findViewById(R.id.title)));

        // Opens the option dialog. Its copy-link item puts the page URL on the clipboard and shows
        // a toast.
        sub.findViewById(R.id.iv_webview_option_panel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_copyurl).performClick();
        assertEquals(url, clipboard());
        assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());

        // Hiding the menu leaves the close button visible. Showing the menu brings the option bar
        // back.
        AppHost.exec(sub, "service", "hideMenuOption", "").results();
        assertEquals(View.GONE, sub.findViewById(R.id.ll_webview_option).getVisibility());
        assertEquals(View.VISIBLE, sub.findViewById(R.id.ib_close).getVisibility());
        AppHost.exec(sub, "service", "showMenuOption", "").results();
        assertEquals(View.VISIBLE, sub.findViewById(R.id.ll_webview_option).getVisibility());

        // Closing with params finishes the page. Handing its result to MainActivity completes the
        // open call with status closed and those params.
        AppHost.exec(sub, "service", "closeSubWebView", "{\"params\":\"saved\"}").results();
        assertTrue(sub.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        assertEquals("{\"status\":\"closed\",\"params\":\"saved\"}", last(open).payload);
    }

    @Test
    public void subPageHostErrorShowsErrorPageAndRefreshReloads() {
        MainActivity main = AppHost.startMain();
        String url = server + "/down.html";
        AppHost.exec(main, "call", "subWebViewActivity", "{\"url\":\"" + url + "\"}");
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SubWebViewActivity sub = Robolectric.buildActivity(SubWebViewActivity.class, intent).setup().get();
        WebView page = (WebView) AppHost.webView(sub).getView();
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        // A host lookup error swaps in the bundled error page.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "unknown host", url);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/www/error.html", shadowOf(page).getLastLoadedUrl());

        // Refresh removes the error view and reloads the original url.
        sub.findViewById(R.id.bt_network_error_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sub.findViewById(R.id.bt_network_error_refresh));
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void externalPageHasItsBridgeShareMenuAndBack() throws Exception {
        MainActivity main = AppHost.startMain();
        String url = server + "/external.html";
        AppHost.Call open = AppHost.exec(main, "call", "subWebViewActivity",
                "{\"url\":\"" + url + "\",\"external\":true,\"showMenu\":true,\"externalTitle\":\"门店\"}");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // external true routes the request to NativeWebViewActivity rather than the sub page.
        assertEquals(NativeWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        NativeWebViewActivity ext = Robolectric.buildActivity(NativeWebViewActivity.class, started.intent).setup().get();
        WebView page = ext.findViewById(R.id.webView);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The external page marks its user agent with its own suffix, and externalTitle becomes
        // its title.
        assertTrue(page.getSettings().getUserAgentString().endsWith(" f6mobile-app-android-external"));
        assertEquals("门店", text(ext.findViewById(R.id.title)));

        ext.findViewById(R.id.iv_webview_option_panel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_copyurl).performClick();
        assertEquals(url, clipboard());

        // A transfer link with f6_action=open-subwebview opens in a sub page.
        String transfer = server + "/transfer/view?f6_action=open-subwebview";
        // Returning true keeps the web view from loading the link. The sub page is started with
        // the link as its url.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, transfer));
        Intent subIntent = shadowOf(ext).getNextStartedActivity();
        assertEquals(SubWebViewActivity.class.getName(), subIntent.getComponent().getClassName());
        assertEquals(transfer, new JSONObject(subIntent.getStringExtra("args")).getString("url"));

        // Back goes through the page's history first, then closes the page.
        shadowOf(page).setCanGoBack(true);
        ext.findViewById(R.id.ib_back).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(ext.isFinishing());

        // window.android.callAndroid collects the page's messages; code 1 closes and returns them.
        NativeWebViewActivity.JsBridge bridge = (NativeWebViewActivity.JsBridge) shadowOf(page).getJavascriptInterface("android");
        // A message with code 2 is only collected.
        bridge.callAndroid("{\"code\":2,\"step\":\"signed\"}");
        assertFalse(ext.isFinishing());
        bridge.callAndroid("{\"code\":1}");
        assertTrue(ext.isFinishing());
        // params lists every message in order, including the one that closed the page.
        shadowOf(main).receiveResult(started.intent, shadowOf(ext).getResultCode(), shadowOf(ext).getResultIntent());
        assertEquals("{\"status\":\"closed\",\"params\":[{\"code\":2,\"step\":\"signed\"},{\"code\":1}]}", last(open).payload);
    }

    @Test
    public void externalPageFileChooserReturnsThePickedFile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = AppHost.startMain();
        AppHost.exec(main, "call", "subWebViewActivity", "{\"url\":\"" + server + "/form.html\",\"external\":true}");
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        NativeWebViewActivity ext = Robolectric.buildActivity(NativeWebViewActivity.class, intent).setup().get();
        WebView page = ext.findViewById(R.id.webView);
        // The one-element holder lets the callback lambda store the picked array.
        Uri[][] picked = new Uri[1][];
        // The params accept images only, without capture. The page's callback receives whatever
        // the pick returns.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, files -> picked[0] = files, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        ShadowActivity.IntentForResult chooser = shadowOf(ext).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser wraps another intent, which in turn wraps the file intent, so there are two
        // EXTRA_INTENT levels.
        Intent inner = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Intent files = inner.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", files.getType());

        Uri photo = Uri.parse("content://media/external/images/1");
        // An OK result with a data Uri reaches the callback as a one-element array, through
        // ShadowFileChooserParams.parseResult.
        shadowOf(ext).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, picked[0][0]);
    }

    /** A bad certificate is refused from either button; leaving within the refresh's delay is safe. */
    private static void refusesBadCertificateAndLeavesAfterRefresh(ActivityController<? extends Activity> controller) {
        // Both page types keep their web view under R.id.webView, so one helper serves them.
        WebView page = controller.get().findViewById(R.id.webView);
        boolean[] proceeded = {false}, cancelled = {false};
        shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
            @Override
            public void proceed() { proceeded[0] = true; }

            @Override
            public void cancel() { cancelled[0] = true; }
        }, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button must cancel the load and never proceed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(proceeded[0]);
        assertTrue(cancelled[0]);

        // A host error and a refresh follow, then the activity is destroyed before the 1 s idle
        // runs any delayed refresh work. The test fails if that work throws.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "unknown host", server + "/down.html");
        controller.get().findViewById(R.id.bt_network_error_refresh).performClick();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void externalAndVideoPagesRefuseABadCertificateAndCloseSafelyAfterRefresh() {
        MainActivity main = AppHost.startMain();
        // The same check runs for an external page and then for the video page, each built from
        // its own started intent.
        AppHost.exec(main, "call", "subWebViewActivity", "{\"url\":\"" + server + "/pay.html\",\"external\":true}");
        refusesBadCertificateAndLeavesAfterRefresh(Robolectric.buildActivity(NativeWebViewActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup());
        AppHost.exec(main, "call", "videoWebViewActivity", "{\"url\":\"" + server + "/video.html\"}");
        refusesBadCertificateAndLeavesAfterRefresh(Robolectric.buildActivity(VideoWebViewActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup());
    }

    // open and started are one-element out arrays, so the call and the started intent come back
    // alongside the activity.
    private static VideoWebViewActivity openVideo(MainActivity main, AppHost.Call[] open, ShadowActivity.IntentForResult[] started) {
        open[0] = AppHost.exec(main, "call", "videoWebViewActivity",
                "{\"url\":\"" + server + "/video.html\",\"startTime\":5,\"orientation\":\"landscape\",\"needZoom\":true}");
        started[0] = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VideoWebViewActivity.class.getName(), started[0].intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoWebViewActivity.class, started[0].intent).setup().get();
    }

    @Test
    public void videoPageReturnsPlayInfoOnClose() throws Exception {
        MainActivity main = AppHost.startMain();
        AppHost.Call[] open = new AppHost.Call[1];
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        VideoWebViewActivity video = openVideo(main, open, started);
        WebView page = video.findViewById(R.id.webView);
        assertEquals(server + "/video.html", shadowOf(page).getLastLoadedUrl());
        // The orientation and needZoom args reach the activity and the web view settings.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        assertTrue(page.getSettings().getBuiltInZoomControls());

        VideoWebViewActivity.JsBridge bridge = (VideoWebViewActivity.JsBridge) shadowOf(page).getJavascriptInterface("android");
        // Loose JSON with unquoted keys, as the page sends it. This timeupdate event supplies the
        // duration and the position.
        bridge.logVideoInfo("{ event: timeupdate, duration: 60, currentTime: 12 }");
        video.findViewById(R.id.btn_videoClose).performClick();
        assertTrue(video.isFinishing());
        // The result carries totalDuration 60 and currentTime 12 from the logged event, plus a
        // playDuration.
        shadowOf(main).receiveResult(started[0].intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        JSONObject info = new JSONObject(last(open[0]).payload);
        assertEquals("closed", info.getString("status"));
        assertEquals(60, info.getInt("totalDuration"));
        assertEquals(12, info.getInt("currentTime"));
        assertTrue(info.has("playDuration"));
    }

    @Test
    public void videoErrorClosesThePageWithTheErrorShown() throws Exception {
        MainActivity main = AppHost.startMain();
        AppHost.Call[] open = new AppHost.Call[1];
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        VideoWebViewActivity video = openVideo(main, open, started);
        WebView page = video.findViewById(R.id.webView);
        VideoWebViewActivity.JsBridge bridge = (VideoWebViewActivity.JsBridge) shadowOf(page).getJavascriptInterface("android");
        // An error event with code 4 shows its message at once. The page closes after a delay,
        // within 3 s here.
        bridge.logVideoInfo("{ event: error, message: \"\", code: 4 }");
        assertEquals("视频打开失败：媒体源不支持。 code:4", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(video.isFinishing());
        shadowOf(main).receiveResult(started[0].intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        AppHost.Result result = last(open[0]);
        // The open call fails with the same text as the toast.
        assertFalse(result.ok);
        assertEquals("视频打开失败：媒体源不支持。 code:4", result.payload);
    }
}
