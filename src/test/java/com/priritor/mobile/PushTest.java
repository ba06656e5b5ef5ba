/*
 * Checks that the app's manifest routes the push messaging event action to HMSPushService, then
 * creates that service and hands it a token and an empty message. The test passes when neither
 * call throws. The Config makes Robolectric instrument the com.hyphenate classes and installs
 * ShadowEMClient.
 */
package com.priritor.mobile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.huawei.hms.push.RemoteMessage;
import com.priritor.mobile.service.HMSPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** HMS push: the system finds the app's push service, which hands tokens and messages on. */
@RunWith(RobolectricTestRunner.class)
// Hyphenate's classes carry no stack map frames (built for Android): Robolectric rewrites them.
@Config(instrumentedPackages = {"com.hyphenate"}, shadows = {ShadowEMClient.class})
public class PushTest {

    @Test
    public void hmsDeliversTokensAndMessagesToThePushService() {
        // setPackage limits resolution to this app, so the match shows its own manifest declares
        // the service for this action.
        Intent event = new Intent("com.huawei.push.action.MESSAGING_EVENT")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0);
        assertEquals(HMSPushService.class.getName(), found.serviceInfo.name);

        HMSPushService service = Robolectric.buildService(HMSPushService.class).create().get();
        // No assertion follows; these calls only have to return without throwing.
        service.onNewToken("token-1");
        service.onMessageReceived(new RemoteMessage("{}"));
    }
}
