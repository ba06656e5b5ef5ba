/*
 * Checks that Hyphenate messages handed to ChatUtil's listener become Android notifications.
 * Tapping one sends the message to the page in a jpush.openNotification event and starts
 * MainActivity. Pausing notifications for one chat skips only that chat. ChatUtil is a single
 * instance, so the test sets currentUserId and calls its messageListener directly, and
 * notification counts add up across the steps.
 */
package com.priritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.adapter.message.EMAMessage;
import com.priritor.mobile.utils.ChatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** IM from the page: Hyphenate messages become notifications, a tap reaches the page. */
@RunWith(RobolectricTestRunner.class)
// Hyphenate's classes carry no stack map frames (built for Android): Robolectric rewrites them.
@Config(instrumentedPackages = {"com.hyphenate"}, shadows = {ShadowEMClient.class, ShadowEMAMessage.class})
public class ImTest {

    // Builds an incoming EMMessage from a bare EMAMessage with only the sender and receiver set.
    // The shadow classes named in @Config allow this to run off a device.
    private static EMMessage message(String from, String to) {
        EMAMessage received = new EMAMessage();
        received.setFrom(from);
        received.setTo(to);
        return new EMMessage(received);
    }

    // Lists every notification the shadowed NotificationManager has received so far. The list only
    // grows during the test, so the assertions check running totals.
    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void messagesBecomeNotificationsAndATapReachesThePage() throws Exception {
        MainActivity main = AppHost.startMain();
        // imLogin is run to set up ChatUtil; its answer is not checked.
        AppHost.exec(main, "service", "imLogin", "{\"userName\":\"me\",\"password\":\"pw\"}").results();
        ChatUtil chat = ChatUtil.getInstance();
        // Hyphenate signs nobody in here; the user id stands for the signed-in user.
        chat.currentUserId = "me";

        // The user's own message first: the rest of the batch still notifies.
        chat.messageListener.onMessageReceived(Arrays.asList(message("me", "boss"), message("boss", "me")));
        // Of the two messages, only the one from "boss" to "me" produced a notification, so the
        // count is 1.
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        // Android 12+ refuses a PendingIntent that is neither immutable nor mutable.
        assertTrue(shown.get(0).contentIntent.isImmutable());

        // send() fires the notification's PendingIntent as a tap would. The page then gets the
        // sender as "f" and the receiver as "t" inside an escaped JSON string.
        shown.get(0).contentIntent.send();
        String js = AppHost.lastJs(main);
        assertTrue(js, js.contains("jpush.openNotification") && js.contains("im_content"));
        assertTrue(js, js.contains("\\\"f\\\":\\\"boss\\\"") && js.contains("\\\"t\\\":\\\"me\\\""));
        // The tap also starts MainActivity.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // Paused notifications skip only the chat the page has open. (ChatUtil is one per process,
        // so this stays in the same test.)
        AppHost.exec(main, "service", "imNotificationStateChange", "{\"state\":\"pause\",\"chatId\":\"boss\"}").results();
        // With chat "boss" paused, the message from boss adds nothing and the message from other
        // adds one, making a total of 2.
        ChatUtil.getInstance().messageListener.onMessageReceived(Arrays.asList(message("boss", "me"), message("other", "me")));
        assertEquals(2, notifications().size());

        AppHost.exec(main, "service", "imNotificationStateChange", "{\"state\":\"resume\"}").results();
        // After resume, a message from boss notifies again, raising the total to 3.
        ChatUtil.getInstance().messageListener.onMessageReceived(Arrays.asList(message("boss", "me")));
        assertEquals(3, notifications().size());
    }
}
