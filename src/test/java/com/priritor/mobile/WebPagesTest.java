package com.priritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Sub page, external page, video page and the splash, run as the page and the user reach them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifInfoHandle.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPagesTest {
    /** Answers of the local server that Config.SERVER_URL points at (path -> body). */
    private static final Map<String, String> routes = new ConcurrentHashMap<>();
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    private static final String server = startServer();

    private static String startServer() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                byte[] bytes = path.endsWith(".png") ? Base64.getDecoder().decode(PNG) : routes.getOrDefault(path, "").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            http.start();
            String url = "http://127.0.0.1:" + http.getAddress().getPort();
            System.setProperty("f6car.server", url);
            return url;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("f6-mobile", Context.MODE_PRIVATE);
    }

    private static String imageList(String file, int days) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long day = 24L * 3600 * 1000;
        return "{\"code\":200,\"info\":[{\"resourceUrl\":\"" + server + "/" + file + "\",\"startTime\":\""
                + f.format(new Date(System.currentTimeMillis() - day)) + "\",\"endTime\":\""
                + f.format(new Date(System.currentTimeMillis() + days * day)) + "\",\"duration\":2}]}";
    }

    private static void waitFor(String key) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!prefs().getString(key, "").contains("ad_img_path\":\"/") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void splashShowsGuideFirstThenHolidayAndAdFetchedFromServer() throws Exception {
        assertTrue(Constants.GET_AD_URL.startsWith(server));
        routes.put("/app/ad/getAdImage", imageList("ad.png", 1));
        routes.put("/app/holiday/getHolidayImage", imageList("holiday.png", 1));

        MainActivity main = AppHost.startMain();
        FrameLayout content = main.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.guide_layout).getVisibility());
        waitFor("ad_new_img0");
        waitFor("ad_img0");
        main.findViewById(R.id.skip_bt).performClick();
        assertEquals(1, content.getChildCount());

        MainActivity again = AppHost.startMain();
        content = again.findViewById(android.R.id.content);
        assertEquals(View.VISIBLE, again.findViewById(R.id.holiday_layout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ad_layout).getVisibility());
        Button skip = again.findViewById(R.id.skip_ad_bt);
        assertEquals("跳过 2s", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过 1s", skip.getText().toString());
        skip.performClick();
        assertEquals(1, content.getChildCount());
    }
}
