/*
 * Robolectric test of the video list screen, which pages from a local backend, and of the player
 * screen opened from it. Progress is measured by counting backend log lines: requests containing
 * mAction=videos are pages, and those on the banner path are thumbnail downloads. The helpers
 * scroll by selecting the last row, run the looper in small steps, or lay the list out by hand
 * without running the looper. That last helper lets the test bring a row back into view while a
 * page request is still pending. After paging and a refresh, the test taps a video and drives the
 * player through its completion listener and share button.
 */
package com.calrobex.freshnews.activity.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.TestSupport;
import com.calrobex.freshnews.activity.AllVideoActivity;
import com.calrobex.freshnews.activity.VideoPlayerActivity;
import com.calrobex.freshnews.service.model.VideoVO;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    @After
    public void tearDown() throws Exception {
        // Stops the backend so the next test can start its own.
        TestSupport.stopBackend();
    }

    @Test
    public void videoListPagesToItsEndRefreshesAndPlaysOnFromTheTappedVideo() throws Exception {
        TestSupport.startBackend(TestSupport.resource("/videos/videos.json"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AllVideoActivity.class).putExtra("headerTitle", "Videos");
        AllVideoActivity activity = Robolectric.buildActivity(AllVideoActivity.class, start).setup().get();
        assertEquals("Videos", ((TextView) activity.findViewById(R.id.headerTitle)).getText().toString());
        PullToRefreshListView pull = activity.findViewById(R.id.videoListView);
        ListView list = pull.getRefreshableView();
        // The pull-to-refresh list wraps the data adapter in a HeaderViewListAdapter, so the video
        // adapter is unwrapped for counting.
        ListAdapter videos = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

        // Scrolling to the end loads page after page (2 + 2 + 1) and stops after the last one.
        scrollUntil(list, () -> videos.getCount() == 5 && pages() == 3);
        // Twenty more scroll rounds with no stop condition confirm no fourth page is requested.
        scrollUntil(list, () -> false, 20);
        assertEquals(3, pages());
        assertEquals(5, videos.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());

        // Thumbnails are cached by video id; a refresh starts over and takes them from the cache.
        TestSupport.await(() -> IntStream.rangeClosed(9001, 9005).allMatch(id -> new File(activity.getFilesDir(), "fb_video_" + id).exists()));
        scrollUntil(list, () -> false, 10);
        // Thumbnail requests counted before the refresh; the same count at the end shows none were
        // fetched again.
        long thumbnails = requests("/advertise/banner/");
        // The refresh listener is called by hand through SwipeRefreshLayout's private field, since
        // the pull gesture is not played out.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The refresh empties the adapter at once, before any page arrives.
        assertEquals(0, videos.getCount());
        // The last row seen again while the next page is on its way asks for that page once.
        runTasksUntil(() -> videos.getCount() == 2);
        // Tall from row 2, short at row 0, then tall again: the last row comes into view twice
        // while the second page is still pending.
        layOut(list, 2000, 2);
        layOut(list, 1, 0);
        layOut(list, 2000, 2);
        // Six pages in all means the refresh loaded three, with no extra request from the repeated
        // view of the last row.
        scrollUntil(list, () -> videos.getCount() == 5 && pages() == 6);
        for (int i = 0; i < 5; i++) {
            // After the refresh the ids are back in order, 9001 to 9005.
            assertEquals(String.valueOf(9001 + i), ((VideoVO) videos.getItem(i)).getId());
        }
        scrollUntil(list, () -> false, 10);
        assertEquals(thumbnails, requests("/advertise/banner/"));

        // Tapping the third video plays it, then the next one; the view count counts this view.
        list.performItemClick(null, 3, list.getItemIdAtPosition(3));
        Intent play = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records the started intent, so the test builds the player activity from
        // it.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        TextView count = player.findViewById(R.id.viewCountText);
        assertEquals("http://video.example/v/9003.mp4", video.getVideoURIString());
        TestSupport.await(() -> player.findViewById(R.id.viewCountLayout).getVisibility() == View.VISIBLE);
        assertEquals("899", count.getText().toString());

        // Completion is fired by hand with a null player; the activity moves on to the next video
        // in the list.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("http://video.example/v/9004.mp4", video.getVideoURIString());
        assertEquals("Video 9004", ((TextView) player.findViewById(R.id.headerTitleView)).getText().toString());
        // The next video's view count is awaited in its shortened form.
        TestSupport.await(() -> "0.9K".equals(count.getText().toString()));

        player.findViewById(R.id.headerShareButton).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://video.example/watch/9004", share.getStringExtra(Intent.EXTRA_TEXT));

        // Played on past the last video, share shares the last one.
        video.getOnCompletionListener().onCompletion(null);
        // Two completions from 9004: the first moves to 9005, and the second finds no next video
        // and keeps 9005.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("http://video.example/v/9005.mp4", video.getVideoURIString());
        player.findViewById(R.id.headerShareButton).performClick();
        share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://video.example/watch/9005", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Scrolls to the end until done holds (failing after 20 s), or only for the given rounds. */
    private static void scrollUntil(ListView list, BooleanSupplier done, int... rounds) throws InterruptedException {
        // With no rounds given, the loop runs until done holds. Past round 400, each round having
        // slept 50 ms, that is about 20 s, and it fails.
        for (int round = 0; rounds.length == 0 || round < rounds[0]; round++) {
            // Selecting the last row brings the end of the list into view, which the screen
            // answers by asking for the next page.
            list.setSelection(list.getCount() - 1);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (round > 400) {
                throw new AssertionError("timed out scrolling");
            }
            Thread.sleep(50);
        }
    }

    /** Runs the main looper's tasks one at a time until done holds (failing after 20 s). */
    private static void runTasksUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out running tasks");
            }
            // Sleeps when the looper is idle so background replies can be posted; otherwise it
            // runs exactly one task, so the check runs between tasks.
            if (shadowOf(getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(getMainLooper()).runOneTask();
            }
        }
    }

    /** Lays the list out at once (no looper run, so no reply comes in) at a height, from a row. */
    private static void layOut(ListView list, int height, int position) {
        list.setSelection(position);
        // Measured exactly at screen width and the given height, then laid out at that size.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getMeasuredWidth(), height);
    }

    private static long pages() {
        // Each request containing mAction=videos counts as one page.
        return requests("mAction=videos");
    }

    private static long requests(String part) {
        // Counts the logged backend requests whose line contains the given text.
        return TestSupport.backendLog().stream().filter(line -> line.contains(part)).count();
    }
}
