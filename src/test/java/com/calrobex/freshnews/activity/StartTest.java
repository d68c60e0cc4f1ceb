/*
 * Checks the start path: the splash screen starts MainActivity only after its delay, then
 * finishes. The main screen opened from that intent shows the home news list, and its drawer has
 * one item per MENUS entry. idleFor moves the main looper's clock by hand, so the delay is pinned
 * between 2900 ms and 3100 ms. A splash left with back and destroyed within its delay starts
 * nothing.
 */
package com.calrobex.freshnews.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.activity.fragment.NewsFragment;
import com.calrobex.freshnews.service.Constants;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainScreenWithHomeListAfterItsDelay() {
        // Left with back within its delay, the splash opens nothing.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // 3100 ms is past the point where the second splash below starts the main screen, so a
        // pending start would have run by now.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // 2900 plus 200 makes the same 3100 ms span, this time with the splash still alive.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof NewsFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.homeHeaderActionView).getVisibility());
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(Constants.MENUS.length, nav.getMenu().size());
        // The first drawer item is the home news entry.
        assertEquals(main.getString(R.string.menu_fn_kh), nav.getMenu().getItem(0).getTitle().toString());
    }
}
