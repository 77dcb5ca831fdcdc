package com.dalvobex.pengajiananwarzahid;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The podcast screens: the episode list from the served feed, the saved playlist and its one-day
 * rule, refresh, the episode screen, playing from the cache or the network, and a feed that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastTest {

    private static final String BASE = "http://127.0.0.1:" + SampleServer.PORT;
    private static final String FEED = "/podcast/feed.xml";
    private static final String SAVED = "Podcast11943_playlist.json";
    private static final List<String> ROWS = List.of("Episod 2: Amal | Jan 8, 2024", "Episod 1: Ilmu | Jan 1, 2024");

    private SampleServer server;
    private ServiceHost host;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        server = SampleServer.start();
        host = new ServiceHost();
        // the device's storage, where downloads go, is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Podcast11943_PlaylistManager.setCurrentPlaylist(null);
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    /** The rows show the served feed's episodes, fetched once through LOAD, NOT_LOADED and EXPAND. */
    @Test
    public void listsTheFeedEpisodes() throws Exception {
        Podcast11943 screen = open().get();

        assertEquals(ROWS, rows(screen));
        assertEquals(1, server.requests(FEED));
        assertTrue(new File(screen.getFilesDir(), SAVED).isFile());
    }

    /**
     * Within a day of the fetch the saved list is shown without fetching; once the fetch is a day
     * old the feed is fetched again, although every open saved the list again meanwhile.
     */
    @Test
    public void savedPlaylistServesForADay() throws Exception {
        ActivityController<Podcast11943> first = open();
        File saved = new File(first.get().getFilesDir(), SAVED);
        close(first);

        // the feed was fetched a day ago, less 5 s
        long edited = System.currentTimeMillis();
        JSONObject json = new JSONObject(new String(Files.readAllBytes(saved.toPath()), UTF_8));
        json.put("timestamp", edited - 24L * 60 * 60 * 1000 + 5000);
        Files.write(saved.toPath(), json.toString().getBytes(UTF_8));

        ActivityController<Podcast11943> again = open();
        assertEquals(1, server.requests(FEED));
        assertEquals(ROWS, rows(again.get()));
        close(again);

        host.settle(Math.max(0, edited + 5500 - System.currentTimeMillis()));
        Podcast11943 stale = open().get();
        assertEquals(2, server.requests(FEED));
        assertEquals(ROWS, rows(stale));
    }

    /** Refresh in the options menu fetches the feed again. */
    @Test
    public void refreshFetchesTheFeedAgain() throws Exception {
        Podcast11943 screen = open().get();
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);

        assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.refresh)));
        host.settle(3000);

        assertEquals(2, server.requests(FEED));
        assertEquals(ROWS, rows(screen));
    }

    /** Each tap on the repeat box moves the list's mode on: one track, all tracks, off. */
    @Test
    public void repeatBoxCyclesTheMode() throws Exception {
        Podcast11943 screen = open().get();
        View box = new View(screen);
        box.setId(R.id.indicator_repeat_box);
        for (RepeatMode mode : new RepeatMode[] {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF}) {
            screen.onClick(box);
            assertEquals(mode, screen.playlist.getRepeatMode());
        }
    }

    /** Tapping an episode opens the episode screen with its title, date and description. */
    @Test
    public void tapOpensTheEpisode() throws Exception {
        Podcast11943_Episode episode = openEpisode(open().get(), 1);

        assertEquals("Episod 1: Ilmu", text(episode, R.id.title_text));
        assertTrue(text(episode, R.id.date_text), text(episode, R.id.date_text).contains("Jan 1, 2024"));
        assertEquals("First sample episode, about knowledge.", text(episode, R.id.description_text));
    }

    /** An episode streams while not downloaded, and plays from its downloaded file once it is. */
    @Test
    public void playsFromTheCacheElseStreams() throws Exception {
        // the data sources the service's MediaPlayer gets
        List<DataSource> sources = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(600000, 10);
        });
        Podcast11943 list = open().get();

        Podcast11943_Episode streamed = openEpisode(list, 0);
        streamed.findViewById(R.id.play).performClick();
        host.settle(1000);
        assertEquals(List.of(DataSource.toDataSource(BASE + "/podcast/episode2.ogg")), sources);

        Podcast11943_Episode cached = openEpisode(list, 1);
        MenuBuilder menu = new MenuBuilder(cached);
        cached.onCreateOptionsMenu(menu);
        cached.onOptionsItemSelected(menu.findItem(R.id.download));
        host.settle(3000);
        assertEquals("Downloaded", text(cached, R.id.status_text));

        cached.findViewById(R.id.play).performClick();
        host.settle(1000);
        String file = host.service(AudioCacheService.class).getFilePath(BASE + "/podcast/episode1.ogg");
        assertTrue(file, new File(file).isFile());
        assertEquals(DataSource.toDataSource(file), sources.get(sources.size() - 1));
        assertEquals(1, server.requests("/podcast/episode1.ogg"));
    }

    /** A feed that cannot be fetched leaves an empty list, and no crash. */
    @Test
    public void unreachableFeedLeavesAnEmptyList() throws Exception {
        server.serve(FEED, exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        ActivityController<Podcast11943> screen = open();

        assertEquals(1, server.requests(FEED));
        assertEquals(List.of(), rows(screen.get()));
        close(screen);
    }

    /** Opens the episode at the list position as the user does, by tapping its row. */
    private Podcast11943_Episode openEpisode(Podcast11943 list, int position) throws Exception {
        rows(list);
        ListView view = list.getListView();
        view.performItemClick(view.getChildAt(position), position, position);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(Podcast11943_Episode.class.getName(), started.getComponent().getClassName());
        Podcast11943_Episode episode = Robolectric.buildActivity(Podcast11943_Episode.class, started).setup().get();
        host.settle(1000);
        return episode;
    }

    /** Builds the list screen and lets the manager load or expand the playlist. */
    private ActivityController<Podcast11943> open() throws Exception {
        ActivityController<Podcast11943> controller = Robolectric.buildActivity(Podcast11943.class).setup();
        host.settle(3000);
        return controller;
    }

    /** Leaves the screen, as Back does. */
    private void close(ActivityController<Podcast11943> controller) throws Exception {
        controller.pause().stop().destroy();
        host.settle(500);
    }

    /** "title | date" of every row on screen. */
    private static List<String> rows(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.row_title) + " | " + text(row, R.id.row_date));
        }
        return rows;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
