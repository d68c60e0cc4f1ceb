/*
 * Drives SplashActivity and then MainActivity under Robolectric against a local backend process,
 * and prints the drawer titles, header, running text and every list row of the main screen.
 * Control runs splash setup, then three seconds of main-looper time, and then builds MainActivity
 * from the intent the splash started. Output waits until the first ListView in frame_container has
 * rows. findList and text are recursive view walkers used only to print. The backend is stopped in
 * finally, even when a wait times out.
 */
package com.calrobex.freshnews;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrobex.freshnews.activity.MainActivity;
import com.calrobex.freshnews.activity.SplashActivity;
import com.calrobex.freshnews.service.AppStaticClass;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start command (see README): runs the app as its host would, SplashActivity first, against the
 * backend stand-in with stubs/backend/sample.json, and prints what the main screen shows. Not a test:
 * its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // backend.dir is read as a system property, and the sample data file must sit in that
        // directory.
        TestSupport.startBackend(System.getProperty("backend.dir") + "/sample.json");
        try {
            // Both the fixed audio URL and the app's live stream URL get media info, because
            // Robolectric's MediaPlayer prepares only registered sources.
            TestSupport.registerMedia("http://audio.example:8000/stream", AppStaticClass.getInstance().liveStreamUrl);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Advances the main looper's clock by 3 s and runs every message due by then; if the
            // splash has started nothing by that point, getNextStartedActivity returns null.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            ListView list = findList(main.findViewById(R.id.frame_container));
            // Runs the main looper until the list has an adapter with at least one row;
            // TestSupport.await fails after 20 s.
            TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

            System.out.println("== main screen ==");
            NavigationView nav = main.findViewById(R.id.nav_view);
            StringBuilder drawer = new StringBuilder();
            for (int i = 0; i < nav.getMenu().size(); i++) {
                // Titles are joined with " | ", with no separator before the first one.
                drawer.append(i == 0 ? "" : " | ").append(nav.getMenu().getItem(i).getTitle());
            }
            System.out.println("drawer: " + drawer);
            System.out.println("header: " + text(main.findViewById(R.id.homeHeaderActionView)));
            System.out.println("running text: " + ((TextView) main.findViewById(R.id.runningTextView)).getText());
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each row is built fresh through getView with no convertView, and its text views
                // are flattened by text().
                System.out.println("row " + i + ": " + text(adapter.getView(i, null, list)));
            }
        } finally {
            TestSupport.stopBackend();
        }
    }

    /**
     * Searches depth-first, children in index order, and returns the view itself if it is a
     * ListView, else the first ListView below it, else null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A TextView gives its trimmed text, a group joins its children's non-empty texts with " / "
     * in depth-first order, and any other view gives an empty string. For example, a row with
     * TextViews "A", "" and "B" prints "A / B".
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().trim();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String part = text(((ViewGroup) view).getChildAt(i));
                if (!part.isEmpty()) {
                    out.append(out.length() == 0 ? "" : " / ").append(part);
                }
            }
        }
        return out.toString();
    }
}
