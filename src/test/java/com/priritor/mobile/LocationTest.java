/*
 * Runs getLocation with AMap's location service really bound, and checks that the page gets an
 * error answer on each of two calls. The bindRealServices property is set before MainActivity
 * starts. It is cleared afterwards so that later tests run with Robolectric's default binding.
 */
package com.priritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * getLocation from the page runs AMap's client. Here no cell or Wi-Fi data and no AMap key exist,
 * so no fix comes and the page gets AMap's {code,msg}, on every call.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Test
    public void getLocationWithoutAFixAnswersEachCallWithAMapsErrorCodeAndMessage() throws Exception {
        // AMap's client binds its location service (APSService, declared in the manifest), which Android
        // runs; Robolectric runs a bound service only when asked.
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            // Both location permissions are granted before the activity starts, so the failure
            // below comes from the missing fix and not from a permission check.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            MainActivity main = AppHost.startMain();

            // The 30000 limit is much larger than in other tests, to leave the bound service time
            // to answer.
            AppHost.Result result = AppHost.exec(main, "service", "getLocation", "").await(1, 30000).get(0);
            assertFalse(result.ok);
            JSONObject error = new JSONObject(result.payload);
            // Only code 13 and a non-empty message are checked, because the message text is AMap's
            // own.
            assertEquals(13, error.getInt("code"));
            assertTrue(error.getString("msg").length() > 0);

            // The page asks again (a second tap): the new client is answered as well.
            List<AppHost.Result> again = AppHost.exec(main, "service", "getLocation", "").await(1, 30000);
            // The second call must also get exactly one answer, not zero and not a repeat of the
            // first.
            assertEquals(1, again.size());
            assertFalse(again.get(0).ok);
            assertTrue(new JSONObject(again.get(0).payload).getString("msg").length() > 0);
        } finally {
            // The property is cleared in finally, so a failed assertion still restores the default
            // for later tests.
            System.clearProperty("robolectric.bindRealServices");
        }
    }
}
