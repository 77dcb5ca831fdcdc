/*
 * Drives the two audio list screens through Robolectric the way a user would, by tapping rows,
 * control buttons and options menu entries. After each action it checks both the views and the
 * playback state read from one AudioService instance taken from the ServiceHost. Every helper that
 * acts settles afterwards, so the service's changes have reached the controls before a test
 * asserts. The timing checks rest on the fixed 3 s track length: settling 3200 ms carries play
 * past a track's end. A SampleServer is started before each test and stopped after it.
 */
package com.dalvobex.pengajiananwarzahid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The audio lists as a user plays them: Audio61883's rows, music controls and options menu, with AudioService
 * hosted by ServiceHost (every track lasts 3 s, time runs as the main looper idles).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackTest {

    private SampleServer server;
    private ServiceHost host;
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        server = SampleServer.start();
        host = new ServiceHost();
        // Playback state is read from this one instance whichever screen started the track, which
        // is how a test sees Audio61879's playback while checking Audio61883.
        service = host.service(AudioService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the full create, start and resume setup, then settles 200 ms so the rows and controls
     * reflect the service before a test reads them.
     */
    private Audio61883 open61883() throws Exception {
        Audio61883 screen = Robolectric.buildActivity(Audio61883.class).setup().get();
        host.settle(200);
        return screen;
    }

    /**
     * Reads only the children the ListView has laid out, so the comparison with the full title
     * array also proves that every row is in view.
     */
    private static List<String> rowTitles(Activity screen) {
        ListView list = screen.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.row_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Clicks the row the way the ListView would, passing its adapter id, then settles 300 ms so
     * the tapped track has begun.
     */
    private void tapRow(Activity screen, int position) throws Exception {
        ListView list = screen.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        host.settle(300);
    }

    private void tap(Audio61883 screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        host.settle(300);
    }

    /** Chooses an entry of the real options menu (or one of its sub-menus). */
    private void choose(SherlockListActivity screen, int id) throws Exception {
        // A fresh menu is built on each call and run through create and then prepare, so items
        // that depend on the current state are in their present form when selected.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(id));
        host.settle(300);
    }

    private static String text(Audio61883 screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shows(Audio61883 screen, int id) {
        // Only VISIBLE counts, so both INVISIBLE and GONE read as hidden; this is how the play and
        // pause buttons are told apart.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listShowsItsTrackTitles() throws Exception {
        Audio61883 screen = open61883();
        assertEquals(Arrays.asList(screen.getResources().getStringArray(R.array.Audio61883_track_titles)),
                rowTitles(screen));
    }

    @Test
    public void tappedTrackPlaysAndControlsWork() throws Exception {
        Audio61883 screen = open61883();
        // Row 1 is tapped, then 1.5 s passes, which is within the 3 s track, so the same track is
        // still current and the seek bar has moved.
        tapRow(screen, 1);
        host.settle(1500);
        assertTrue("pause shown while playing", shows(screen, R.id.pause));
        assertFalse(shows(screen, R.id.play));
        assertEquals("Pengajian 2: Niat", text(screen, R.id.track_title));
        assertEquals(1, service.getCurrentTrackIndex());
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertTrue("seek bar moves", seekBar.getProgress() > 0);
        // The current time has the form m:ss, and after 1.5 s of play it cannot still read 0:00.
        assertTrue(text(screen, R.id.time_current).matches("\\d+:\\d\\d"));
        assertFalse("current time moves", text(screen, R.id.time_current).equals("0:00"));
        // The 3 s track length is shown as 0:03.
        assertEquals("0:03", text(screen, R.id.time_total));

        tap(screen, R.id.pause);
        assertTrue(shows(screen, R.id.play));
        assertTrue(service.isPaused());
        // The seek bar's progress at pause is compared with the service position after another
        // second, so the two must be in the same units.
        int pausedAt = seekBar.getProgress();
        host.settle(1000);
        assertEquals("paused audio holds its place", pausedAt, service.getPosition());

        tap(screen, R.id.play);
        assertTrue(shows(screen, R.id.pause));
        assertTrue(service.isPlaying());

        // Next from track 1 lands on 2 and previous goes back to 1, and the title follows each
        // step.
        tap(screen, R.id.next);
        assertEquals(2, service.getCurrentTrackIndex());
        assertEquals("Pengajian 3: Penutup", text(screen, R.id.track_title));
        tap(screen, R.id.prev);
        assertEquals(1, service.getCurrentTrackIndex());
        assertEquals("Pengajian 2: Niat", text(screen, R.id.track_title));

        // After stop, the title falls back to the no-track string and the time resets to 0:00.
        choose(screen, R.id.stop);
        assertTrue(service.isStopped());
        assertTrue(shows(screen, R.id.play));
        assertEquals(screen.getString(R.string.no_track), text(screen, R.id.track_title));
        assertEquals("0:00", text(screen, R.id.time_current));
    }

    @Test
    public void nowPlayingBringsThePlayingRowIntoView() throws Exception {
        bringsPlayingRowIntoView(open61883());
        // Audio61879 while Audio61883's track plays (not its own), then with its live stream (row 2)
        Audio61879 second = Robolectric.buildActivity(Audio61879.class).setup().get();
        // Settles before use so the second screen's rows exist before the helper taps row 2.
        host.settle(200);
        bringsPlayingRowIntoView(second);
    }

    private void bringsPlayingRowIntoView(SherlockListActivity screen) throws Exception {
        String noTrack = screen.getString(R.string.no_current_track);
        // Chosen before any row of this screen is tapped, so the list has no playing track and
        // only the toast answers.
        choose(screen, R.id.goto_current_track);
        assertTrue("this list plays nothing: the toast shows", ShadowToast.showedToast(noTrack));
        // The toast record is cleared so that the later negative check sees only toasts shown
        // after this point.
        ShadowToast.reset();

        tapRow(screen, 2);
        // a list one row high: the playing row is out of view until the list moves
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Setting the height to one child's height leaves only row 0 in view; the assert on
        // position 0 then confirms the list has not scrolled yet.
        list.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, list.getChildAt(0).getHeight()));
        list.requestLayout();
        host.settle(100);
        assertEquals(0, list.getFirstVisiblePosition());
        choose(screen, R.id.goto_current_track);
        assertFalse(ShadowToast.showedToast(noTrack));
        // Row 2 has become the first visible row, so the menu item scrolled the list to the
        // playing track.
        assertEquals(2, list.getFirstVisiblePosition());
    }

    @Test
    public void trackEndFollowsRepeatMode() throws Exception {
        Audio61883 screen = open61883();
        // repeat off: on to the next track at the end, stop after the last
        tapRow(screen, 1);
        // 3200 ms passes the 3 s end of track 1, so track 2 has begun.
        host.settle(3200);
        assertEquals(2, service.getCurrentTrackIndex());
        assertEquals("Pengajian 3: Penutup", text(screen, R.id.track_title));
        // Another 3200 ms ends track 2, the last one, and with repeat off the service stops.
        host.settle(3200);
        assertTrue(service.isStopped());
        assertTrue(shows(screen, R.id.play));

        // repeat one: the track plays again
        choose(screen, R.id.repeat_mode_single);
        // Under repeat one, once track 0 passes its 3 s end it is still current and its position
        // is back under one second.
        tapRow(screen, 0);
        host.settle(3200);
        assertTrue(service.isPlaying());
        assertEquals(0, service.getCurrentTrackIndex());
        assertTrue("started again", service.getPosition() < 1000);

        // repeat all: after the last track the first
        choose(screen, R.id.repeat_mode_all);
        // Track 2 is the last one, so under repeat all its end wraps around to track 0.
        tapRow(screen, 2);
        host.settle(3200);
        assertTrue(service.isPlaying());
        assertEquals(0, service.getCurrentTrackIndex());
        assertEquals("Pengajian 1: Pembukaan", text(screen, R.id.track_title));
    }

    @Test
    public void shuffleChangesTheOrderAndVisitsEveryTrack() throws Exception {
        Audio61883 screen = open61883();
        List<Integer> sequential = Arrays.asList(0, 1, 2);
        List<Integer> order = sequential;
        // a new shuffle starts at the current track; of the two orders it may give, one is the list's
        for (int attempt = 0; attempt < 40 && order.equals(sequential); attempt++) {
            tapRow(screen, 0);
            choose(screen, R.id.shuffle_mode_on);
            order = new ArrayList<>();
            order.add(service.getCurrentTrackIndex());
            for (int step = 0; step < 2; step++) {
                tap(screen, R.id.next);
                order.add(service.getCurrentTrackIndex());
            }
            // The set of the three recorded indices must equal the set 0..2, so each try visits
            // every track exactly once.
            assertEquals("every track once: " + order, new HashSet<>(sequential), new HashSet<>(order));
        }
        // If all 40 tries gave 0, 1, 2, the loop ends with the order still sequential and this
        // check fails.
        assertFalse("next follows the shuffled order", order.equals(sequential));
    }

    @Test
    public void otherScreenPlaysItsOwnList() throws Exception {
        // The controller is kept so this activity can later be taken back through stop and
        // restart.
        ActivityController<Audio61883> first = Robolectric.buildActivity(Audio61883.class).setup();
        host.settle(200);
        // the user leaves Audio61883 for Audio61879, plays a track there and comes back
        first.pause().stop();
        ActivityController<Audio61879> second = Robolectric.buildActivity(Audio61879.class).setup();
        host.settle(200);
        tapRow(second.get(), 1);
        host.settle(500);
        assertTrue(service.isPlaying());
        assertEquals("Kuliah 2: Sabar", service.getNowPlayingText());
        assertEquals("Kuliah 2: Sabar", ((TextView) second.get().findViewById(R.id.track_title)).getText().toString());
        second.pause().stop();
        // Restart, start and resume is the sequence a stopped activity goes through when the user
        // returns to it.
        first.restart().start().resume();
        host.settle(300);

        Audio61883 screen = first.get();
        assertEquals(Arrays.asList(screen.getResources().getStringArray(R.array.Audio61883_track_titles)),
                rowTitles(screen));
        assertTrue("the other list's playback leaves these controls idle", shows(screen, R.id.play));
        // The service still reports the other list's track, so the idle controls are not a sign
        // that playback ended.
        assertEquals("Kuliah 2: Sabar", service.getNowPlayingText());
    }

    @Test
    public void closingInterstitialResumesPausedAudio() throws Exception {
        Audio61883 screen = open61883();
        tapRow(screen, 0);
        host.settle(500);
        tap(screen, R.id.pause);
        assertTrue(service.isPaused());
        // what the ad code records when it shows an interstitial over paused audio
        InterstitialHelperBase.adContext = screen;
        InterstitialHelperBase.shouldResumeAudio = true;
        InterstitialHelperBase.pendingAudioItem = service.getCurrentItem();
        // onAdClosed is called directly, in place of the ad closing, and it reads the static
        // fields set just above.
        InterstitialAdListener listener = new InterstitialAdListener(new InterstitialAdManager());
        listener.onAdClosed();
        host.settle(300);
        assertTrue(service.isPlaying());
        assertTrue(shows(screen, R.id.pause));

        // only paused audio starts again: audio the user stopped meanwhile stays stopped
        InterstitialHelperBase.adContext = screen;
        InterstitialHelperBase.shouldResumeAudio = true;
        // The same item is recorded again, but stop comes before the close, so the resume flag on
        // its own must not restart the audio.
        InterstitialHelperBase.pendingAudioItem = service.getCurrentItem();
        choose(screen, R.id.stop);
        listener.onAdClosed();
        host.settle(300);
        assertTrue(service.isStopped());
        assertTrue(shows(screen, R.id.play));
    }
}
