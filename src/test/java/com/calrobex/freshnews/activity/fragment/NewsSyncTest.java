/*
 * Robolectric tests of the news sync on the main screen, run against a local backend that
 * TestSupport starts from a JSON feed and whose request log the tests read. The first test checks
 * the home list, the running text and the update sound after the first sync. It then pulls to
 * refresh twice: once with no change, and once with a second feed, muting on and a favourite set
 * beforehand. The second test builds an 85-item feed to check how many items of each category the
 * sync keeps. The pull helper fakes a finger drag and waits until the feed request count in the
 * log rises.
 */
package com.calrobex.freshnews.activity.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.TestSupport;
import com.calrobex.freshnews.activity.MainActivity;
import com.calrobex.freshnews.service.NewsService;
import com.calrobex.freshnews.service.model.News;
import com.lma.module.android.library.core.util.PreferencesUtils;
import com.lma.module.android.library.ui.widget.pulltorefreshlistview.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsSyncTest {

    /**
     * Collects every MediaPlayer created while the create listener is set, so the update sound's
     * player can later be found by its data source.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // Stops the backend after each test; the next test starts its own feed.
        TestSupport.stopBackend();
    }

    @Test
    public void startSyncsHomeListAndPullSyncsAgain() throws Exception {
        // The update sound's resource URI, built from its raw id and registered through
        // TestSupport before any player is made.
        String sound = "android.resource://com.calrobex.freshnews/" + R.raw.update;
        TestSupport.registerMedia(sound);
        // Set before the activity starts so the player made on the first sync is captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        TestSupport.startBackend(data("feed.json"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView list = main.findViewById(R.id.listView);
        // Waits for the first sync to fill the home list.
        TestSupport.await(() -> list.getWrappedAdapter().getCount() > 0);
        // Newest first; the plus-only item and the item of category 4 stay off the home list.
        assertEquals(List.of("Rain this week", "How rice grows", "Chef interview", "Park opens by the river"), rows(list));
        TextView running = main.findViewById(R.id.runningTextView);
        assertEquals("Park opens on Saturday", running.getText().toString());
        // The running text is expected in the second text colour on the second background colour.
        assertEquals(ContextCompat.getColor(main, R.color.running_text_color_2), running.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(main, R.color.running_bg_color_2), ((ColorDrawable) running.getBackground()).getColor());
        MediaPlayer update = soundPlayer(sound);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(update).getState());
        // Paused here so that a later STARTED would show the sound played again; a PAUSED state
        // afterwards means it did not.
        update.pause();

        // Nothing new: the list stays and no sound plays.
        pull(list);
        // The same feed is served again, so the count stays at four.
        assertEquals(4, rows(list).size());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(update).getState());

        // Something new while muted: the new item tops the list, still no sound.
        // The mute setting counts only while the ringer is audible (the host's ring volume).
        ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Written straight into the shared preferences before the pull, so the next sync reads it.
        PreferencesUtils.getInstance().putBoolean("mute_all", true);
        NewsService service = new NewsService(main);
        News park = service.get(11L);
        // Item 11 is made a favourite in local storage before the second feed arrives, so the
        // assert below shows whether the sync keeps this local flag when the item is updated.
        park.markFavorite(true);
        service.update(park);
        // Restarts the backend on the second feed; the next pull's request is served from it.
        TestSupport.startBackend(data("more.json"));
        pull(list);
        assertEquals("Market reopens", rows(list).get(0));
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(update).getState());
        // The update of item 11 keeps the reader's favourite; a two-digit colour is kept whole.
        assertEquals("Park opens by the river, updated", service.get(11L).getDesc());
        assertTrue(service.get(11L).isFavorite());
        assertEquals(12, service.getRunningColor());
    }

    @Test
    public void syncKeepsNewest81OfEachCategory() throws Exception {
        StringBuilder news = new StringBuilder();
        for (int i = 0; i < 85; i++) {
            // 83 items of category 1, then 2 older ones of category 2.
            int cat = i < 83 ? 1 : 2;
            // A comma goes before every item except the first to keep the array valid JSON.
            // Category 1 items are dated in month 06 and category 2 items in month 05. Minutes and
            // seconds come from i, padded by %02d, so i=83 gives 00:01:23. Within category 1, a
            // lower id is always older.
            news.append(i == 0 ? "" : ",").append(String.format("{\"id\": %d, \"author_id\": 1, \"author_name\": \"A\","
                    + " \"catid\": %d, \"title\": \"t%d\", \"description\": \"d%d\", \"image\": \"\", \"link\": \"\","
                    + " \"external_link\": \"https://m.site.example/n/%d-t.html\", \"short_link\": \"\","
                    + " \"pubDate\": \"2024-0%d-01 00:%02d:%02d\"}", 100 + i, cat, i, i, i, cat == 1 ? 6 : 5, i / 60, i % 60));
        }
        File file = File.createTempFile("trim", ".json");
        // The temp file is removed when the JVM exits, not after the test.
        file.deleteOnExit();
        Files.writeString(file.toPath(), "{\"news\": [" + news + "], \"hotNews\": {\"show\": 0},"
                + " \"menus\": {\"first_cell_menu\": \"telegram\", \"second_cell_menu\": \"radio\", \"third_cell_menu\": \"watch_tv\"}}");
        TestSupport.startBackend(file.getPath());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView list = main.findViewById(R.id.listView);
        TestSupport.await(() -> list.getWrappedAdapter().getCount() > 0);
        // 83 rows: 81 kept of category 1 plus both of category 2.
        assertEquals(83, list.getWrappedAdapter().getCount());
        NewsService service = new NewsService(main);
        // The two oldest of category 1 (ids 100 and 101) are gone; category 2 keeps both.
        assertNull(service.get(100L));
        assertNull(service.get(101L));
        assertNotNull(service.get(102L));
        // Id 183 is dated before every category 1 item yet is kept, because the limit is counted
        // per category.
        assertNotNull(service.get(183L));
    }

    /**
     * Resolves a feed under /news through TestSupport.resource.
     */
    private String data(String name) throws Exception {
        return TestSupport.resource("/news/" + name);
    }

    private static List<String> rows(PullToRefreshListView list) {
        ListAdapter adapter = list.getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds a fresh row for each position with no convertView and reads its title, so the
            // result reflects adapter data, not what happens to be on screen.
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.articleTextView)).getText().toString());
        }
        return rows;
    }

    private MediaPlayer soundPlayer(String sound) {
        for (MediaPlayer player : players) {
            // Compares DataSource values, the form the media shadow records, rather than URI
            // strings.
            if (DataSource.toDataSource(sound).equals(shadowOf(player).getDataSource())) {
                return player;
            }
        }
        throw new AssertionError("no update sound");
    }

    /** Drags the list down as a finger would, then waits until the sync has ended the spinner. */
    private static void pull(PullToRefreshListView list) throws Exception {
        // Feed requests logged before the pull. The wait below ends only after this count rises,
        // so a spinner that is not yet showing cannot end the wait early.
        long syncs = feedRequests();
        long t = SystemClock.uptimeMillis();
        // A down at y 10 and then 20 moves in 50 px steps up to y 1010 give a drag of 1000 px.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 1010; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1010, 0));
        // The spinner now shows; its settle animation, which Robolectric does not run, would end by
        // calling the list's refresh listener.
        assertTrue(list.isRefreshing());
        // Reads SwipeRefreshLayout's private listener field by reflection and calls it by hand;
        // this breaks if the library renames the field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list)).onRefresh();
        // The wait is measured in wall time, because the sync is awaited while the looper is
        // advanced by hand.
        long end = System.currentTimeMillis() + 20000;
        do {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the pull did not end");
            }
            // Each round advances looper time by 100 ms to deliver posted results, then sleeps 20
            // ms of real time so background work can progress.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        } while (list.isRefreshing() || feedRequests() == syncs);
    }

    private static long feedRequests() {
        // Each logged line that contains the feed path counts as one sync.
        return TestSupport.backendLog().stream().filter(line -> line.contains("/index.php?option=com_obrss")).count();
    }
}
