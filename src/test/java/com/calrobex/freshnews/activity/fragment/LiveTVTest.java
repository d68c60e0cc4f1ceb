/*
 * Robolectric tests for the live TV player, checked through the shadow of the VideoView that each
 * LiveTVPlayerView holds as its first child. The first test runs the player through the main
 * screen and the full-screen activity and expects the activity lifecycle to start, pause and stop
 * the video. The second points the firestore.file property at a temporary JSON document and
 * rewrites it between steps. It expects the player URL and the shared AppStaticClass URL to follow
 * the file while the main activity is resumed and to stop following it once paused.
 */
package com.calrobex.freshnews.activity.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.activity.LiveTVFSPlayerActivity;
import com.calrobex.freshnews.activity.MainActivity;
import com.calrobex.freshnews.service.AppStaticClass;
import com.calrobex.freshnews.service.model.EMenu;
import com.calrobex.freshnews.widget.LiveTVPlayerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LiveTVTest {

    /**
     * Holds the config file for the second test; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty("firestore.file");
        // Nulled after every test so the first test, which takes its expected URL from this
        // singleton, does not start from a value left by the file-driven test.
        AppStaticClass.getInstance().setLiveStreamUrl(null);
    }

    @Test
    public void liveTVScreenAndFullScreenPlayerPlayTheStreamWithTheirScreen() {
        // Read before any screen opens, so whatever the singleton holds is the URL both players
        // must be given.
        String url = AppStaticClass.getInstance().liveStreamUrl;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().selectMenu(EMenu.FN_LIVE_TV, main.get());
        // Idling the main looper lets the menu switch and any posted work finish before the player
        // view is looked up.
        shadowOf(getMainLooper()).idle();
        ShadowVideoView screen = video(main.get().findViewById(R.id.livePlayerView));
        assertEquals(url, screen.getVideoURIString());
        assertEquals(ShadowVideoView.START, screen.getCurrentVideoState());
        // Activity pause and resume are expected to reach the VideoView, moving it to PAUSE and
        // back to START.
        main.pause();
        assertEquals(ShadowVideoView.PAUSE, screen.getCurrentVideoState());
        main.resume();
        assertEquals(ShadowVideoView.START, screen.getCurrentVideoState());

        // The full-screen activity uses the same view id, so the same helper finds its player.
        ActivityController<LiveTVFSPlayerActivity> full = Robolectric.buildActivity(LiveTVFSPlayerActivity.class).setup();
        ShadowVideoView fullScreen = video(full.get().findViewById(R.id.livePlayerView));
        assertEquals(url, fullScreen.getVideoURIString());
        assertEquals(ShadowVideoView.START, fullScreen.getCurrentVideoState());
        full.pause();
        assertEquals(ShadowVideoView.PAUSE, fullScreen.getCurrentVideoState());
        full.resume();
        assertEquals(ShadowVideoView.START, fullScreen.getCurrentVideoState());
        // The lifecycle is ended in order; the assert checks only the final STOP state.
        full.pause().stop().destroy();
        assertEquals(ShadowVideoView.STOP, fullScreen.getCurrentVideoState());
    }

    @Test
    public void firestoreUrlReloadsTheMutedHomePlayerKeepingItsMute() throws Exception {
        File config = folder.newFile("firestore.json");
        write(config, "http://tv.example/one.m3u8");
        // Set before the activity is built, so its setup already reads the first URL from the
        // file.
        System.setProperty("firestore.file", config.getPath());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        LiveTVPlayerView player = main.get().findViewById(R.id.livePlayerView);
        assertEquals("http://tv.example/one.m3u8", AppStaticClass.getInstance().liveStreamUrl);
        assertEquals("http://tv.example/one.m3u8", video(player).getVideoURIString());
        // The home player starts muted.
        assertTrue(player.isMute());

        // Turned up, paused and resumed: the listener comes back with the new URL and the reload
        // keeps the sound on.
        player.getChildAt(1).performClick();
        main.pause();
        assertEquals(ShadowVideoView.PAUSE, video(player).getCurrentVideoState());
        // The file changes while the activity is paused, so the second URL can only arrive through
        // the resume path.
        write(config, "http://tv.example/two.m3u8");
        main.resume();
        shadowOf(getMainLooper()).idle();
        assertEquals("http://tv.example/two.m3u8", video(player).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
        // The reload must not undo the unmute done by the click on the second child.
        assertFalse(player.isMute());

        // While resumed, a changed document reaches the player; once paused, it no longer does.
        write(config, "http://tv.example/three.m3u8");
        // One second of looper time is given for the changed file to be noticed and passed to the
        // player.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("http://tv.example/three.m3u8", video(player).getVideoURIString());
        main.pause();
        write(config, "http://tv.example/four.m3u8");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds after the fourth write, the shared URL still holds the third one, showing
        // the paused activity no longer receives changes.
        assertEquals("http://tv.example/three.m3u8", AppStaticClass.getInstance().liveStreamUrl);
    }

    /**
     * Child 0 is cast to VideoView, and the tests click child 1 as the mute toggle, so a layout
     * that changes the child order breaks both.
     */
    private static ShadowVideoView video(LiveTVPlayerView player) {
        return shadowOf((VideoView) player.getChildAt(0));
    }

    private static void write(File file, String url) throws Exception {
        // Replaces the whole file each time with one config/App document; the URL is inserted
        // without escaping, so it must hold no quote or backslash.
        Files.write(file.toPath(), ("{\"config/App\": {\"tv-url\": \"" + url + "\"}}").getBytes(StandardCharsets.UTF_8));
    }
}
