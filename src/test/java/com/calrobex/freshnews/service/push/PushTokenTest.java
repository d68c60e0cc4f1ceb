/*
 * Checks how the FCM token is registered with the push server. After start, the token from
 * FirebaseMessaging is stored under "gcm-token" once the server takes it, and onNewToken stores a
 * replacement the same way. With the server stopped, resending the current token makes no request.
 * A new token fails, so the old token stays under "gcm-token" and the new one is kept under
 * "gcm-token-tmp". Failures are counted from PushTokenRegisterTask's error logs.
 */
package com.calrobex.freshnews.service.push;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.util.Log;

import com.calrobex.freshnews.TestSupport;
import com.calrobex.freshnews.activity.MainActivity;
import com.calrobex.freshnews.fcm.GooglePushService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lma.module.android.library.core.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;


@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend(TestSupport.resource("/push-menu-ads/base.json"));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopBackend();
    }

    @Test
    public void startAndNewTokenRegisterTheTokenKeptOnlyOnceTheServerTookIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(MainActivity.class).setup();
        PreferencesUtils prefs = PreferencesUtils.getInstance();
        // getResult throws IllegalStateException on a task that has not completed, so the token
        // must be ready at once here.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        TestSupport.await(() -> token.equals(prefs.getString("gcm-token")));

        // FCM hands the service a new token.
        GooglePushService service = Robolectric.buildService(GooglePushService.class).create().get();
        service.onNewToken("token-2");
        TestSupport.await(() -> "token-2".equals(prefs.getString("gcm-token")));

        // With the push server gone, the unchanged token sends nothing (no failed request), while
        // a new one fails and stays unconfirmed.
        TestSupport.stopBackend();
        // Clears the captured logs so that errors() counts only failures from this phase.
        ShadowLog.clear();
        service.onNewToken("token-2");
        // The sleep gives any background request time to fail and post its result before the
        // looper is idled. A request for the unchanged token would then appear as an error.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        service.onNewToken("token-3");
        TestSupport.await(() -> errors() > 0);
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        // Exactly one error, from the token-3 request alone.
        assertEquals(1, errors());
        assertEquals("token-2", prefs.getString("gcm-token"));
        assertEquals("token-3", prefs.getString("gcm-token-tmp"));
    }

    private static long errors() {
        return ShadowLog.getLogsForTag("PushTokenRegisterTask").stream().filter(l -> l.type == Log.ERROR).count();
    }
}
