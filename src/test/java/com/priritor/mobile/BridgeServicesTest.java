/*
 * Calls the bridge's built-in services on a started MainActivity through AppHost.exec with the
 * "service" kind, the same way a page calls them. Each test checks the answers and also the
 * Android state that Robolectric shadows expose: clipboard, files, requested orientation, sensor
 * listeners, loaded URLs and started activities. Every test starts its own MainActivity, and one()
 * and lastUrl() are the shared helpers. Order inside a test matters, because later calls read
 * state that earlier calls wrote, such as the session ids or the cache file.
 */
package com.priritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The bridge's own services (CallActivity.handleService), called as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class BridgeServicesTest {

    /**
     * Runs one service call and requires exactly one result. The key is passed as the assertion
     * message, so a service that answers zero times or several times is named in the failure.
     * Callers then read ok and payload from that single result.
     */
    private static AppHost.Result one(MainActivity main, String key, String json) throws InterruptedException {
        List<AppHost.Result> got = AppHost.exec(main, "service", key, json).await(1, 5000);
        assertEquals(key, 1, got.size());
        return got.get(0);
    }

    /**
     * Reads the URL the shadowed WebView loaded last. reloadUrl and refreshApp are observed this
     * way because they navigate instead of returning data.
     */
    private static String lastUrl(MainActivity main) {
        return shadowOf((WebView) AppHost.webView(main).getView()).getLastLoadedUrl();
    }

    @Test
    public void storeAndSession() throws Exception {
        MainActivity main = AppHost.startMain();
        // The answer to loginService is not checked; the call only has to store the ids before the
        // getItem calls below read them.
        AppHost.exec(main, "service", "loginService", "{\"userId\":\"u1\",\"passportId\":\"p1\"}").results();
        assertEquals("u1", one(main, "configService.getItem", "{\"key\":\"USER_ID\"}").payload);
        assertEquals("p1", one(main, "configService.getItem", "{\"key\":\"PASSPORT_ID\"}").payload);
        // appInfo comes back as a JSON string built from the stored session, so the userId that
        // loginService just set appears inside it.
        JSONObject appInfo = new JSONObject(one(main, "configService.getItem", "{\"key\":\"appInfo\"}").payload);
        assertEquals("u1", appInfo.getString("userId"));
        assertTrue(appInfo.has("appVersion"));

        // After logout both ids read back as empty strings, not as failed calls.
        AppHost.exec(main, "service", "logoutService", "").results();
        assertEquals("", one(main, "configService.getItem", "{\"key\":\"USER_ID\"}").payload);
        assertEquals("", one(main, "configService.getItem", "{\"key\":\"PASSPORT_ID\"}").payload);
    }

    @Test
    public void clipboardCopiesAndPastesAndEmptyPasteIsAnError() throws Exception {
        MainActivity main = AppHost.startMain();
        // This runs before any copy, so the clipboard holds no clip and paste answers ok false
        // with the fixed message as payload.
        AppHost.Result empty = one(main, "clipboard.paste", "");
        assertFalse(empty.ok);
        assertEquals("没有可粘贴的内容", empty.payload);

        assertTrue(one(main, "clipboard.copy", "{\"text\":\"VIN123\"}").ok);
        // Reads the system ClipboardManager directly, which proves that copy wrote the text to the
        // real clipboard.
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("VIN123", cm.getPrimaryClip().getItemAt(0).getText().toString());
        AppHost.Result pasted = one(main, "clipboard.paste", "");
        assertTrue(pasted.ok);
        assertEquals("VIN123", new JSONObject(pasted.payload).getString("text"));
    }

    @Test
    public void cacheSizeAndClear() throws Exception {
        MainActivity main = AppHost.startMain();
        // The cache that the services measure and clear lives under files/cache/page inside the
        // app's files directory, hence the nested path.
        File dir = new File(main.getFilesDir(), "files/cache/page");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.js"))) {
            out.write(new byte[10]);
        }
        // The ten zero bytes written above give a size of exactly 10.
        assertEquals(10, new JSONObject(one(main, "getCacheSizeService", "").payload).getLong("size"));
        // A clear that removed something answers state 0, and the size of 0 that follows shows the
        // file is gone.
        assertEquals(0, new JSONObject(one(main, "clearCacheService", "").payload).getInt("state"));
        assertEquals(0, new JSONObject(one(main, "getCacheSizeService", "").payload).getLong("size"));
        // Nothing left to clear gives state 1.
        assertEquals(1, new JSONObject(one(main, "clearCacheService", "").payload).getInt("state"));
    }

    @Test
    public void screenOrientationAndBarHeights() throws Exception {
        MainActivity main = AppHost.startMain();
        // The page names orientations as strings, and "landscape" becomes
        // SCREEN_ORIENTATION_LANDSCAPE on the activity.
        assertTrue(one(main, "setOrientation", "{\"orientation\":\"landscape\"}").ok);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        // An unknown name is refused with ok false and a fixed invalid-argument message as
        // payload.
        AppHost.Result bad = one(main, "setOrientation", "{\"orientation\":\"upside\"}");
        assertFalse(bad.ok);
        assertEquals("无效参数", bad.payload);

        // Before the layout flags are set, the page is not drawn under the bars, so both heights
        // are 0.
        assertEquals(0, new JSONObject(one(main, "getStatusBarHeight", "").payload).getInt("height"));
        assertEquals(0, new JSONObject(one(main, "getNavigationBarHeight", "").payload).getInt("height"));
        // Drawn under the bars, the page gets their heights in dp.
        main.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        // Only a positive height is checked, because the exact dp values depend on Robolectric's
        // display.
        assertTrue(new JSONObject(one(main, "getStatusBarHeight", "").payload).getInt("height") > 0);
        assertTrue(new JSONObject(one(main, "getNavigationBarHeight", "").payload).getInt("height") > 0);
    }

    @Test
    public void sensorMonitorsFireDocumentEvents() throws Exception {
        MainActivity main = AppHost.startMain();
        SensorManager sm = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        // Robolectric starts with no sensors, so an accelerometer is added to the shadow before
        // the monitor is started and needs one.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accelerometer);

        assertTrue(one(main, "startMonitorOrientation", "").ok);
        // The event goes to every registered listener. The monitor answers by loading a
        // cordova.fireDocumentEvent URL, which lastJs returns.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-9.8f, 0f, 0f}).build());
        // For the reading (-9.8, 0, 0), the expected event carries orientation 3.
        assertEquals("javascript:cordova.fireDocumentEvent('orientationChanged',{\"orientation\":3})", AppHost.lastJs(main));
        assertTrue(one(main, "stopMonitorOrientation", "").ok);
        // Stopping must unregister the listener, so the attitude monitor below starts with the
        // shadow holding no listeners.
        assertTrue(shadow.getListeners().isEmpty());

        assertTrue(one(main, "startMonitorAttitude", "").ok);
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, -9.8f}).build());
        // For the reading (0, 0, -9.8), the attitude event reports zTheta 90.
        assertEquals("javascript:cordova.fireDocumentEvent('attitudeChanged',{\"zTheta\":90})", AppHost.lastJs(main));
        assertTrue(one(main, "stopMonitorAttitude", "").ok);
        assertTrue(shadow.getListeners().isEmpty());
    }

    @Test
    public void softInputBackReloadRefreshAndExit() throws Exception {
        MainActivity main = AppHost.startMain();
        // Robolectric's Activity reports the focus the host sets: the page's web view has it.
        shadowOf(main).setCurrentFocus(AppHost.webView(main).getView());
        // With the web view focused, showSoftInput and hideSoftInput both answer ok.
        assertTrue(one(main, "showSoftInput", "").ok);
        assertTrue(one(main, "hideSoftInput", "").ok);
        // Clearing the focus checks that hideSoftInput still answers ok when no view has focus.
        shadowOf(main).setCurrentFocus(null);
        assertTrue(one(main, "hideSoftInput", "").ok);
        // A freshly started page has no history, so canGoBack is false.
        assertFalse(new JSONObject(one(main, "canGoBack", "").payload).getBoolean("canGoBack"));

        // An empty url is refused with ok false and a fixed parameter-error message.
        AppHost.Result noUrl = one(main, "reloadUrl", "{\"url\":\"\"}");
        assertFalse(noUrl.ok);
        assertEquals("参数错误", noUrl.payload);
        // A URL under Config.SERVER_URL is loaded exactly as given.
        AppHost.exec(main, "service", "reloadUrl", "{\"url\":\"" + Config.SERVER_URL + "/other.html\"}").results();
        assertEquals(Config.SERVER_URL + "/other.html", lastUrl(main));
        // Only the index.html suffix is checked, not the full URL refreshApp loads.
        AppHost.exec(main, "service", "refreshApp", "").results();
        assertTrue(lastUrl(main).endsWith("/index.html"));

        // exitApp finishes the activity, which isFinishing reports.
        AppHost.exec(main, "service", "exitApp", "").results();
        assertTrue(main.isFinishing());
    }

    @Test
    public void deepLinkQueryReachesThePageAsSchemeForward() throws Exception {
        // The user's agreement is recorded first, and RootActivity then starts MainActivity, as
        // the next started activity shows.
        MobileApplication.setUserAgree();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("f6car://open?a=1"));
        // setup() runs RootActivity's lifecycle; the intent it starts is recorded by the shadow
        // instead of being launched.
        RootActivity root = Robolectric.buildActivity(RootActivity.class, link).setup().get();
        Intent next = shadowOf(root).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The controller is kept so the same MainActivity can later be paused, given a new intent
        // and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        // The plugin forwards the query once it is created by the page's first call.
        one(main, "getNavigationBarHeight", "");
        // The query a=1 reaches the page as the extras object {"a":"1"}, with the value kept as a
        // string.
        assertEquals("javascript:cordova.fireDocumentEvent('scheme.forward',{\"extras\":{\"a\":\"1\"}})", AppHost.lastJs(main));

        // A link while the app runs reaches the running page when it resumes.
        link = new Intent(Intent.ACTION_VIEW, Uri.parse("f6car://open?b=2"));
        // A second RootActivity handles the new link and produces a fresh intent for MainActivity.
        next = shadowOf(Robolectric.buildActivity(RootActivity.class, link).setup().get()).getNextStartedActivity();
        // Pause, newIntent, resume follows the order Android uses to hand an intent to a running
        // activity, and the event appears after the resume.
        controller.pause().newIntent(next).resume();
        assertEquals("javascript:cordova.fireDocumentEvent('scheme.forward',{\"extras\":{\"b\":\"2\"}})", AppHost.lastJs(main));
    }
}
