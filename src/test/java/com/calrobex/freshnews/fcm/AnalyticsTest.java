/*
 * Checks that opening the main activity, with the backend serving base.json, logs a Firebase
 * Analytics screen_view event for NewsFragment. The check reads Robolectric's captured log under
 * the FirebaseAnalytics tag.
 */
package com.calrobex.freshnews.fcm;

import static org.junit.Assert.assertTrue;

import com.calrobex.freshnews.TestSupport;
import com.calrobex.freshnews.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;


@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.stopBackend();
    }

    @Test
    public void homeScreenLogsItsScreenView() throws Exception {
        TestSupport.startBackend(TestSupport.resource("/push-menu-ads/base.json"));
        Robolectric.buildActivity(MainActivity.class).setup();
        // The screen name is matched only up to "Android ", so any text after it passes.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log ->
                log.msg.startsWith("event screen_view {") && log.msg.contains("screen_name=Fresh News - Android ")
                        && log.msg.contains("screen_class=NewsFragment")));
    }
}
