/*
 * Sends FCM data messages to the app as broadcasts, then checks the notification manager and the
 * toasts. The first message creates a notification on the app's channel with its title, a tap
 * intent for MainActivity carrying the url, and a toast. A repeat within two minutes is dropped.
 * An old message with the "default" key gets the default title and no toast. Notifications are
 * looked up by their text, so each message uses different text.
 */
package com.calrobex.freshnews.service.push;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.TestSupport;
import com.calrobex.freshnews.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.stopBackend();
    }

    @Test
    public void pushIsShownOnceWithItsTitleAndTapAndRecentOnesToast() throws Exception {
        TestSupport.startBackend(TestSupport.resource("/push-menu-ads/base.json"));
        // Granted before the activity starts, so posting notifications is permitted on API levels
        // that need this permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(MainActivity.class).setup();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Formatted like pushDate, in the default time zone, so the first message counts as
        // recent.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        push("Message", "Road reopened", "Title", "Traffic", "url", "https://site.example/1", "pushDate", now);
        Notification shown = find("Road reopened");
        assertNotNull(manager.getNotificationChannel(app.getString(R.string.notification_channel_id)));
        assertEquals(app.getString(R.string.notification_channel_id), shown.getChannelId());
        assertEquals("Traffic", shown.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent exposes the intent wrapped in the PendingIntent that a tap would send.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://site.example/1", tap.getStringExtra("url"));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("Road reopened", toast.getText().toString());

        // The same message again within 2 minutes is dropped.
        push("Message", "Road reopened", "pushDate", now);
        // Still one notification: the repeat posted nothing.
        assertEquals(1, shadowOf(manager).size());

        // Untitled ("default" text), hours old: the default title and no toast.
        push("default", "Market closed", "url", "https://site.example/2", "pushDate", "2020-01-01 08:00:00");
        shown = find("Market closed");
        assertEquals(app.getString(R.string.toast_name), shown.extras.getString(Notification.EXTRA_TITLE));
        // Still one toast: only the first message showed one.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** The broadcast through which FCM hands a data message to the app. */
    private void push(String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Extras come in key/value pairs; an odd count would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
        // Idling the main looper runs the receiver and any work it posted before the test inspects
        // the results.
        shadowOf(getMainLooper()).idle();
    }

    private Notification find(String text) {
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // String.valueOf turns a missing text into "null", which matches none of the texts
            // searched for.
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return n;
            }
        }
        throw new AssertionError("no notification " + text);
    }
}
