/*
 * Drives a Robolectric-built app the way the launcher and the web page would. startMain builds the
 * activities and stops timers left by earlier tests. exec sends a plugin call straight to
 * Cordova's PluginManager and returns a Call, whose results and await read replies back by idling
 * the main looper and draining the web view's native-to-JS queue into one static list. Private
 * Cordova fields are reached by reflection.
 */
package com.priritor.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.json.JSONArray;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The host's part in tests: starts the app as the launcher does and calls the bridge as the page
 * does (cordova.exec -> PluginManager.exec), reading the replies from Cordova's native-to-JS queue.
 */
public final class AppHost {
    /**
     * Every decoded reply of every test, as {callbackId, ok, keep, payload}; it is never cleared,
     * so readers pick their own replies by callback id.
     */
    private static final List<String[]> replies = new ArrayList<>();
    /** The web views the host has driven, whose load timers the next start ends. */
    private static final Set<CordovaWebView> driven = new LinkedHashSet<>();
    /**
     * Shared by all tests, so callback ids stay unique for the whole run.
     */
    private static int nextId;

    private AppHost() {
    }

    /** A reply sent to a callback: ok (status OK), keep (callback kept open) and its payload. */
    public static final class Result {
        public final boolean ok;
        public final boolean keep;
        public final String payload;

        Result(boolean ok, boolean keep, String payload) {
            this.ok = ok;
            this.keep = keep;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return (ok ? "OK " : "ERROR ") + payload;
        }
    }

    /** One bridge call and the replies its callback got. */
    public static final class Call {
        private final CordovaActivity activity;
        private final String callbackId;

        Call(CordovaActivity activity, String callbackId) {
            this.activity = activity;
            this.callbackId = callbackId;
        }

        public List<Result> results() {
            // Idling first lets plugin work posted to the main thread run and queue its replies
            // before the drain.
            shadowOf(Looper.getMainLooper()).idle();
            drain(activity);
            List<Result> out = new ArrayList<>();
            for (String[] r : replies) {
                if (r[0].equals(callbackId)) {
                    // All replies for this id so far are returned each time, not only the new
                    // ones.
                    out.add(new Result(r[1].equals("1"), r[2].equals("1"), r[3]));
                }
            }
            return out;
        }

        /** Waits up to millis, idling the main looper, until n replies have arrived. */
        public List<Result> await(int n, long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            List<Result> out = results();
            while (out.size() < n && System.currentTimeMillis() < end) {
                // Each round sleeps 20 ms of real time for background threads and advances the
                // looper's clock by the same 20 ms.
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                out = results();
            }
            return out;
        }
    }

    /** First start after the user agreed: the launcher starts RootActivity, which opens MainActivity. */
    public static MainActivity startMain() {
        // Robolectric's WebView never finishes a page, so Cordova's load timeout (20 s, real time) of an
        // earlier test's MainActivity would post its "Application Error" dialog into this test: stopLoading
        // ends every timer a web view has running, as a finished page does.
        for (CordovaWebView view : driven) {
            view.stopLoading();
        }
        driven.clear();
        // Set before RootActivity is built, so the launch sees the user as agreed.
        MobileApplication.setUserAgree();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        RootActivity root = Robolectric.buildActivity(RootActivity.class, launcher).setup().get();
        // The intent that RootActivity started is replayed into a new MainActivity, since
        // Robolectric does not start it by itself.
        Intent next = shadowOf(root).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        webView(main);
        return main;
    }

    /** cordova.exec(ok, err, "CallActivity", action, [key, json]) from the page of activity. */
    public static Call exec(CordovaActivity activity, String action, String key, String json) {
        queue(activity).setBridgeMode(0);
        String callbackId = "CallActivity" + (++nextId);
        // The JSON stays a string element: key "k" and json {"a":1} give ["k","{\"a\":1}"].
        String args = new JSONArray().put(key).put(json).toString();
        webView(activity).getPluginManager().exec("CallActivity", action, callbackId, args);
        return new Call(activity, callbackId);
    }

    /** Lets background work run for about millis while the main looper keeps idling. */
    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(20);
            // Each step sleeps 20 ms but advances the looper 50 ms, so idle(1000) takes 20 steps
            // and about 400 ms of real time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /** The last javascript: URL loaded into the activity's web view (fired document events). */
    public static String lastJs(CordovaActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) webView(activity).getView()).getLastLoadedUrl();
    }

    public static CordovaWebView webView(CordovaActivity activity) {
        CordovaWebView view = (CordovaWebView) field(CordovaActivity.class, activity, "appView");
        // Every access records the view, so any view a test touched gets stopped by the next
        // startMain.
        driven.add(view);
        return view;
    }

    private static NativeToJsMessageQueue queue(CordovaActivity activity) {
        CordovaWebView view = webView(activity);
        // getDeclaredField looks only at the exact class given, so the view's runtime class must
        // declare this field itself.
        return (NativeToJsMessageQueue) field(view.getClass(), view, "nativeToJsMessageQueue");
    }

    /** Decodes Cordova's "<length> <message>" frames; NO_RESULT frames are skipped. */
    private static void drain(CordovaActivity activity) {
        String batch = queue(activity).popAndEncode(false);
        while (batch != null && !batch.isEmpty()) {
            int space = batch.indexOf(' ');
            int length = Integer.parseInt(batch.substring(0, space));
            String message = batch.substring(space + 1, space + 1 + length);
            batch = batch.substring(space + 1 + length);
            char kind = message.charAt(0);
            // Frames not starting with S or F are passed over.
            if (kind != 'S' && kind != 'F') {
                continue;
            }
            // For the frame "21 S01 CallActivity1 sok": the kind is S and the keep flag 0, and the
            // rest splits into status 1, id CallActivity1 and payload "sok", which is stored as
            // ok, not kept, with payload "ok".
            String[] head = message.substring(2).split(" ", 3);
            int status = Integer.parseInt(head[0]);
            if (status == 0) {
                continue;
            }
            String payload = head.length > 2 ? head[2] : "";
            // A leading s marks a string payload and N a null; other encodings are kept as raw
            // text.
            if (payload.startsWith("s")) {
                payload = payload.substring(1);
            } else if (payload.equals("N")) {
                payload = null;
            }
            replies.add(new String[]{head[1], status == 1 ? "1" : "0", message.charAt(1) == '1' ? "1" : "0", payload});
        }
        // When the batch is used up but the queue still holds messages, drain runs again for them.
        if (batch != null && !queue(activity).isEmpty()) {
            drain(activity);
        }
    }

    private static Object field(Class<?> type, Object target, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
