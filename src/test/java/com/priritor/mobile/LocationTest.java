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

/**
 * getLocation from the page runs AMap's client. Here no cell or Wi-Fi data and no AMap key exist,
 * so no fix comes and the page gets AMap's {code,msg}.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Test
    public void getLocationWithoutAFixReturnsAMapsErrorCodeAndMessage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = AppHost.startMain();

        AppHost.Result result = AppHost.exec(main, "service", "getLocation", "").await(1, 30000).get(0);
        assertFalse(result.ok);
        JSONObject error = new JSONObject(result.payload);
        assertEquals(13, error.getInt("code"));
        assertTrue(error.getString("msg").length() > 0);
    }
}
