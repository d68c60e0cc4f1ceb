/*
 * Robolectric tests of the app-wide radio player held by FNApplication, driven both from the radio
 * screen and from a radio cell on the home list. Since the application object lives across tests,
 * setUp and tearDown call onLowMemory on it, and setUp registers the stream URL with TestSupport.
 * The tests follow play and stop through isRadioPlay, the button's visibility and tag, and the
 * spinner. They also check that the radio and the live player mute or stop each other. The second
 * test makes the media shadow emulate device errors on wrong-state calls and restores that
 * property in a finally block.
 */
package com.calrobex.freshnews.activity.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.calrobex.freshnews.FNApplication;
import com.calrobex.freshnews.R;
import com.calrobex.freshnews.TestSupport;
import com.calrobex.freshnews.activity.MainActivity;
import com.calrobex.freshnews.activity.SplashActivity;
import com.calrobex.freshnews.service.model.EMenu;
import com.calrobex.freshnews.widget.LiveTVPlayerView;
import com.lma.module.android.library.core.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    @Before
    public void setUp() {
        // The application outlives a test under Robolectric: start each test without a radio player.
        FNApplication.getInstance().onLowMemory();
        // Registers the stream URL the radio plays before any player is made.
        TestSupport.registerMedia("http://audio.example:8000/stream");
    }

    @After
    public void tearDown() throws Exception {
        FNApplication.getInstance().onLowMemory();
        // Stops the backend started by the home cell test.
        TestSupport.stopBackend();
    }

    @Test
    public void radioScreenPlaysAndStopsTheAppRadio() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectMenu(EMenu.FN_RADIO, main);
        shadowOf(getMainLooper()).idle();
        ImageButton button = main.findViewById(R.id.radioActionButton);
        ProgressBar spinner = main.findViewById(R.id.radioProgressBar);

        // Right after the click, the button hides and the spinner shows.
        button.performClick();
        assertEquals(View.INVISIBLE, button.getVisibility());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Idling lets the prepare finish; after that the button is back and the spinner is GONE.
        shadowOf(getMainLooper()).idle();
        assertTrue(FNApplication.getInstance().isRadioPlay());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, spinner.getVisibility());

        // A radio screen opened later shows the playing radio.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        other.selectMenu(EMenu.FN_RADIO, other);
        shadowOf(getMainLooper()).idle();
        ImageButton otherButton = other.findViewById(R.id.radioActionButton);
        // Tag 1 means playing and 0 means stopped. Because this screen never pressed play, the tag
        // must come from the state held by the application.
        assertEquals(1, otherButton.getTag());

        otherButton.performClick();
        assertFalse(FNApplication.getInstance().isRadioPlay());
        assertEquals(0, otherButton.getTag());

        // Opening Live TV stops the radio.
        otherButton.performClick();
        assertTrue(FNApplication.getInstance().isRadioPlay());
        other.selectMenu(EMenu.FN_LIVE_TV, other);
        shadowOf(getMainLooper()).idle();
        assertFalse(FNApplication.getInstance().isRadioPlay());
    }

    @Test
    public void radioAskedAgainWhilePreparingOrAfterAFailedStreamStillPlays() {
        // As on a device, a call in a wrong state puts the player in its error state.
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        DataSource stream = DataSource.toDataSource("http://audio.example:8000/stream");
        // The MediaInfo gives a duration of one day and a prepare delay of 1000 ms, so the stream
        // is still preparing until a second of looper time has passed.
        ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(86400000, 1000));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            // Play, then play again from a radio screen opened anew while the stream prepares.
            playFromRadioScreen(main);
            // The second play comes while the first is still inside its 1000 ms preparation, from
            // a freshly built screen.
            playFromRadioScreen(main);
            // One second of looper time lets the 1000 ms preparation end.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertTrue(FNApplication.getInstance().isRadioPlay());

            // A stream that fails while preparing is let go; the next play starts over.
            FNApplication.getInstance().onLowMemory();
            ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(86400000, -1));
            playFromRadioScreen(main);
            // The last player created belongs to this play; an I/O error is fired on it by hand.
            shadowOf(players.get(players.size() - 1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            // Registered again so the next player's stream prepares normally.
            TestSupport.registerMedia("http://audio.example:8000/stream");
            playFromRadioScreen(main);
            shadowOf(getMainLooper()).idle();
            assertTrue(FNApplication.getInstance().isRadioPlay());
        } finally {
            // Cleared even if an assert fails, so later tests keep the default shadow behaviour.
            System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
        }
    }

    private static void playFromRadioScreen(MainActivity main) {
        // Switching to FN_KH and back makes the radio screen be built anew before its button is
        // clicked.
        main.selectMenu(EMenu.FN_KH, main);
        main.selectMenu(EMenu.FN_RADIO, main);
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.radioActionButton).performClick();
    }

    @Test
    public void homeRadioCellPlaysAndStopsTheRadioAndTheLivePlayerTakesOver() throws Exception {
        TestSupport.startBackend(TestSupport.resource("/radio/news.json"));
        // The cell menu preferences (as the menu sync stores them) put the radio on the first row.
        PreferencesUtils.getInstance().putString("1.cell.menu", "radio");
        PreferencesUtils.getInstance().putString("2.cell.menu", "facebook");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = findList(main.findViewById(R.id.listView));
        // Waits for at least the two cell rows to be laid out.
        TestSupport.await(() -> list.getChildCount() >= 2);
        ImageButton cell = list.getChildAt(0).findViewById(R.id.cellActionButton);
        ProgressBar spinner = list.getChildAt(0).findViewById(R.id.radioProgressBar);
        View playing = list.getChildAt(0).findViewById(R.id.cellRadioImage);
        assertEquals(0, cell.getTag(R.id.TAG_STATUS));
        // Status 0 marks the stopped radio cell; -1 on the second row marks a cell that is not the
        // radio.
        assertEquals(-1, list.getChildAt(1).findViewById(R.id.cellActionButton).getTag(R.id.TAG_STATUS));

        // The live player starts muted; turned up, it is muted again when the radio starts.
        LiveTVPlayerView player = main.findViewById(R.id.livePlayerView);
        assertTrue(player.isMute());
        // Child 1 of the player is the mute toggle.
        player.getChildAt(1).performClick();
        assertFalse(player.isMute());
        cell.performClick();
        assertEquals(View.INVISIBLE, cell.getVisibility());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        shadowOf(getMainLooper()).idle();
        assertTrue(FNApplication.getInstance().isRadioPlay());
        assertEquals(View.VISIBLE, playing.getVisibility());
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(1, cell.getTag(R.id.TAG_STATUS));
        // Starting the radio muted the live player again.
        assertTrue(player.isMute());
        // While the radio plays, the splash opens the main screen without its delay.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Built while the radio plays, the splash is expected to have started the next activity by
        // the end of setup, with no looper time passed.
        assertNotNull(shadowOf(splash).getNextStartedActivity());

        // Turning the live player up stops the radio and the row shows it stopped.
        player.getChildAt(1).performClick();
        assertFalse(FNApplication.getInstance().isRadioPlay());
        // The row's status is awaited because it may be updated through posted work.
        TestSupport.await(() -> Integer.valueOf(0).equals(cell.getTag(R.id.TAG_STATUS)));
        assertEquals(View.INVISIBLE, playing.getVisibility());

        cell.performClick();
        assertTrue(FNApplication.getInstance().isRadioPlay());
        cell.performClick();
        assertFalse(FNApplication.getInstance().isRadioPlay());
        // Stopped from the cell itself, the row shows status 0 and hides the playing image at
        // once.
        assertEquals(0, cell.getTag(R.id.TAG_STATUS));
        assertEquals(View.INVISIBLE, playing.getVisibility());
    }

    /**
     * Returns the first direct child that is a ListView, or null if there is none; the home list
     * sits inside this container.
     */
    private static ListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ListView) {
                return (ListView) group.getChildAt(i);
            }
        }
        return null;
    }
}
