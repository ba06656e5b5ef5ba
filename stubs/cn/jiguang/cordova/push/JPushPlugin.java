/*
 * Builds a JSON object from a notification's title, alert and extras, and runs
 * cordova.fireDocumentEvent with it in the WebView on the UI thread. It does this through the
 * plugin saved by initialize, so events raised before initialize are dropped.
 */
package cn.jiguang.cordova.push;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for JPush's Cordova plugin, which is not served in a public registry. It keeps the
 * last opened notification and fires the plugin's document events on the page.
 */
public class JPushPlugin extends CordovaPlugin {
    public static String openNotificationTitle;
    public static String openNotificationAlert;
    public static Map<String, Object> openNotificationExtras;
    public static String im_openNotificationAlert;
    public static Map<String, Object> im_openNotificationExtras;

    private static JPushPlugin instance;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        instance = this;
    }

    public static void transmitNotificationOpen(String title, String alert, Map<String, Object> extras) {
        JSONObject data = new JSONObject();
        try {
            data.put("title", title);
            data.put("alert", alert);
            data.put("extras", new JSONObject(extras));
        } catch (Exception ignored) {
        }
        fireEvent("jpush.openNotification", data);
    }

    public static void im_transmitNotificationOpen(Map<String, Object> extras) {
        JSONObject data = new JSONObject();
        try {
            data.put("alert", im_openNotificationAlert);
            data.put("extras", new JSONObject(extras));
        } catch (Exception ignored) {
        }
        fireEvent("jpush.openNotification", data);
    }

    private static void fireEvent(String event, JSONObject data) {
        if (instance == null) {
            return;
        }
        final String js = String.format("javascript:cordova.fireDocumentEvent('%s',%s)", event, data);
        instance.cordova.getActivity().runOnUiThread(() -> instance.webView.loadUrl(js));
    }
}
