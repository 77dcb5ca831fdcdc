/*
 * Drives the models directly and the manager and cache services through intents, checking the
 * outcome each one broadcasts. A service is started through the application context, the test's
 * ServiceHost settles it in steps, and every receiver added by listen appends to one shared list.
 * answer clears that list, runs the action, polls until a broadcast arrives and asserts there was
 * exactly one; outcome then reduces it to "ACTION STATUS". Managers keep their current playlist in
 * static state, so it is set before a SAVE or EXPAND and cleared after every test along with the
 * sample server.
 */
package com.dalvobex.pengajiananwarzahid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: playlists, their saved files, feeds, formatters and the cache file. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private static final String PKG = "com.dalvobex.pengajiananwarzahid.";
    /**
     * Every manager's extras share this one prefix, while actions and broadcasts use a per-manager
     * prefix such as PKG + "Podcast11943.PlaylistManager.".
     */
    private static final String EXTRA = PKG + "PlaylistManager.extra.";
    /**
     * The feed test expects episode URIs built on this host, such as HOST +
     * "podcast/episode2.ogg".
     */
    private static final String HOST = "http://127.0.0.1:8765/", FEED = HOST + "podcast/feed.xml";
    /**
     * 24 * 60 * 60 * 1000 ms; used as a one-day MAX_AGE_MILLISECS and to age a list's expandedTime
     * by two days.
     */
    private static final long DAY = 86400000L;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Receivers are never unregistered, so every listen call in a test adds to this same list.
     */
    private final List<Intent> received = new ArrayList<>();
    /**
     * Null unless the test starts a server, which is why stopServer checks it.
     */
    private SampleServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
        setCurrent("Audio", null); // the managers' shared lists outlive a test
        setCurrent("Podcast", null);
        // setCurrent sends "Audio" to the Audio61883 manager, so these three calls clear all three
        // managers.
        setCurrent("Audio61879", null);
    }

    /** A screen's list, built from its four resource arrays. */
    private Playlist build(String list) {
        // build("Audio61879") is named "Audio61879/playlist_Audio61879" and reads
        // Audio61879_track_files, _titles, _descriptions and _types; the test expects getFolder to
        // be the part before the slash.
        return new PlaylistBuilder(app).setName(list + "/playlist_" + list)
                .addTracks(app, array(list + "_track_files"), array(list + "_track_titles"),
                        array(list + "_track_descriptions"), array(list + "_track_types")).build();
    }

    private int array(String name) {
        // Resources.getIdentifier returns 0 when no array of that name exists.
        return app.getResources().getIdentifier(name, "array", app.getPackageName());
    }

    /** A list of the given feeds' episodes, or null when the build fails. */
    private static Playlist feed(PlaylistBuilder builder, String... urls) {
        // One empty string per URL serves as both titles and descriptions; every type is "feed",
        // so each URL is read as a feed to expand.
        String[] none = new String[urls.length], types = new String[urls.length];
        Arrays.fill(none, "");
        Arrays.fill(types, "feed");
        return builder.addTracks(urls, none, none, types).build();
    }

    private void listen(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records the intent only; checks happen in answer and the tests.
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** Starts the intent through the host and waits (at most 10 s) for the one broadcast heard. */
    private Intent answer(ServiceHost host, Intent intent) throws Exception {
        return answer(host, () -> app.startService(intent));
    }

    private Intent answer(ServiceHost host, Runnable action) throws Exception {
        // Cleared first so only broadcasts caused by this action are counted.
        received.clear();
        action.run();
        // Settles in 100 ms steps, at most 100 steps (10,000 ms), and stops as soon as anything
        // arrives.
        for (int waited = 0; received.isEmpty() && waited < 10000; waited += 100) host.settle(100);
        // Two broadcasts landing in the same step fail here; one arriving later is caught only by
        // a further settle and size check, as the cancel test does.
        assertEquals(1, received.size());
        return received.get(0);
    }

    @Test
    public void playlistFromResourceArrays() throws Exception {
        Playlist list = build("Audio61879");
        assertEquals("Audio61879", list.getFolder());
        assertEquals(3, list.size());
        for (AudioItem item : list.getTracks().subList(0, 2)) {
            assertTrue(item.isAsset() && !item.isRemote() && !item.isDownloadable());
            // AssetManager.open throws when the file is absent, which fails the test; the stream
            // is closed at once.
            app.getAssets().open(list.getFolder() + "/" + item.getUri()).close(); // the folder holds it
        }
        AudioItem live = list.getItem(2);
        assertEquals(HOST + "stream/", live.getUri());
        assertTrue(live.isStreamOnly() && live.isRemote() && !live.isDownloadable() && !live.isAsset());
        // An index past the end (3 on a list of 3) gives null rather than throwing.
        assertNull(list.getItem(3));
        // only the podcast list is expanded from a feed
        assertFalse(Playlist.isExpandable(app, R.array.Audio61883_track_types, R.array.Audio61883_track_files));
        assertFalse(Playlist.isExpandable(app, R.array.Audio61879_track_types, R.array.Audio61879_track_files));
        assertTrue(Playlist.isExpandable(app, R.array.Podcast11943_track_types, R.array.Podcast11943_track_files));
    }

    @Test
    public void navigationFollowsRepeatModeAndOrder() {
        Playlist list = build("Audio61883");
        // A new list has no current track, so the first advance lands on index 0.
        assertTrue(list.advance(TrackAdvanceReason.COMPLETED));
        assertEquals("no current track: the first", 0, list.getCurrentIndex());
        // In the starting mode previous does not wrap, unlike under ALL_TRACKS further on.
        assertFalse("previous at the start", list.previous());
        assertEquals(0, list.getCurrentIndex());
        list.setCurrentIndex(2);
        // The list starts in a mode that stops at the end: advancing from the last index returns
        // false and keeps index 2.
        assertFalse("OFF stops after the last", list.advance(TrackAdvanceReason.COMPLETED));
        assertEquals(2, list.getCurrentIndex());

        list.setRepeatMode(RepeatMode.ONE_TRACK);
        list.setCurrentIndex(1);
        assertTrue(list.advance(TrackAdvanceReason.COMPLETED));
        assertEquals("ONE_TRACK keeps a finished track", 1, list.getCurrentIndex());
        // MANUAL overrides ONE_TRACK, so from 1 it moves to 2.
        assertTrue(list.advance(TrackAdvanceReason.MANUAL));
        assertEquals("a manual next moves on", 2, list.getCurrentIndex());

        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        // From index 2 of 3, COMPLETED wraps to 0; previous then wraps back to 2.
        assertTrue(list.advance(TrackAdvanceReason.COMPLETED));
        assertEquals("ALL_TRACKS wraps", 0, list.getCurrentIndex());
        assertTrue(list.previous());
        assertEquals(2, list.getCurrentIndex());

        // shuffle: each round starts at the current track and plays every track once
        list.setPlayOrder(PlayOrder.SHUFFLE);
        // Starting indexes cycle 0, 1, 2 over 20 rounds; e.g. round 4 starts at 1, visits the
        // other two tracks, and COMPLETED returns to 1.
        for (int round = 0; round < 20; round++) {
            list.setCurrentIndex(round % 3);
            // Shuffled after the index is set, so each round begins at that track.
            list.shuffle();
            Set<Integer> seen = new HashSet<>();
            seen.add(list.getCurrentIndex());
            for (int step = 0; step < 2; step++) {
                assertTrue(list.advance(TrackAdvanceReason.MANUAL));
                assertTrue("track played twice in a round", seen.add(list.getCurrentIndex()));
            }
            assertTrue(list.advance(TrackAdvanceReason.COMPLETED));
            assertEquals("next round starts where the last began", round % 3, list.getCurrentIndex());
        }
        list.setRepeatMode(RepeatMode.OFF);
        list.setCurrentIndex(0);
        list.shuffle();
        list.advance(TrackAdvanceReason.MANUAL);
        list.advance(TrackAdvanceReason.MANUAL);
        // With OFF, two steps cover all three tracks from 0 and the third advance returns false.
        assertFalse("shuffle without repeat stops after a round", list.advance(TrackAdvanceReason.MANUAL));
    }

    @Test
    public void tracksAndListsAreFound() {
        Playlist list = build("Audio61883");
        Playlist copy = build("Audio61883");
        assertEquals(1, list.indexOfUri("pengajian_2.ogg"));
        // Not a URI in this list, so -1.
        assertEquals(-1, list.indexOfUri("kuliah_2.ogg"));
        // Found in another build of the same list, so lookup goes by content, not identity.
        assertEquals(2, list.indexOf(copy.getItem(2)));
        assertTrue("same content", list.matches(copy));
        assertFalse("not the same list", list.isSameAs(copy));
        // differsFrom is the inverse of isSameAs here: identity, not content.
        assertTrue(list.isSameAs(list) && list.differsFrom(copy) && !list.differsFrom(list));
        assertFalse(list.matches(null));
        assertFalse(list.matches(build("Audio61879")));
        // Same id and name but no tracks does not match, so matching compares tracks too.
        assertFalse("same name, other tracks", list.matches(new PlaylistBuilder(list.getId(), list.getName()).build()));
    }

    @Test
    public void savedPlaylistLoadsFreshStaleOrNotFound() throws Exception {
        server = SampleServer.start();
        ServiceHost host = new ServiceHost();
        // a list as the managers expand it: asset, stream and feed tracks
        List<AudioItem> all = new ArrayList<>(build("Audio61879").getTracks());
        all.addAll(build("Podcast11943").getTracks());
        Playlist saved = new PlaylistBuilder("mix", "Audio61879/mix").setTracks(all).setDescription("d").build();

        // Both managers save and load the same list object in turn.
        for (String manager : new String[] {"Audio61883", "Podcast11943"}) {
            String prefix = PKG + manager + ".PlaylistManager.";
            Class<?> type = Class.forName(PKG + manager + "_PlaylistManager");
            listen(prefix + "broadcast.PLAYLIST_SAVED", prefix + "broadcast.PLAYLIST_LOADED",
                    prefix + "broadcast.PLAYLIST_NOT_LOADED", prefix + "broadcast.ERROR");
            // SAVE writes the manager's current list, so setCurrent always runs before it.
            Intent save = new Intent(prefix + "action.SAVE", null, app, type).putExtra(EXTRA + "FILENAME", "r.json");
            setCurrent(manager, saved);
            assertEquals("PLAYLIST_SAVED", outcome(answer(host, save)));
            assertEquals("PLAYLIST_LOADED", outcome(answer(host, load(prefix, type, "r.json", DAY))));
            // "Audio61883" starts with "Audio", so its result is read from that manager.
            Playlist back = manager.startsWith("Audio") ? Audio61883_PlaylistManager.getCurrentPlaylist()
                    : Podcast11943_PlaylistManager.getCurrentPlaylist();
            // The loaded list is a new object; it is checked by content, name, and each track's
            // identity, description and duration.
            assertNotSame(saved, back);
            assertTrue(back.matches(saved) && back.getName().equals(saved.getName()));
            for (int i = 0; i < saved.size(); i++) {
                AudioItem a = saved.getItem(i), b = back.getItem(i);
                assertTrue("track " + i, b.isSameAs(a) && b.getDescription().equals(a.getDescription()));
                assertEquals(a.getDuration(), b.getDuration());
            }

            // a list expanded two days ago is stale for one day, accepted with no limit
            saved.expandedTime = System.currentTimeMillis() - 2 * DAY;
            setCurrent(manager, saved);
            assertEquals("PLAYLIST_SAVED", outcome(answer(host, save)));
            // A one-day limit rejects the two-day-old expand as STALE; a limit of 0 accepts any
            // age.
            assertEquals("PLAYLIST_NOT_LOADED STALE", outcome(answer(host, load(prefix, type, "r.json", DAY))));
            assertEquals("PLAYLIST_LOADED", outcome(answer(host, load(prefix, type, "r.json", 0))));
            // Reset so the next manager's iteration saves a fresh list and its one-day LOAD
            // succeeds.
            saved.expandedTime = System.currentTimeMillis();
            assertEquals("PLAYLIST_NOT_LOADED NOT_FOUND", outcome(answer(host, load(prefix, type, "no.json", DAY))));
            // A cut-off JSON object fails parsing and reports ERROR_LOADING even with no age
            // limit.
            Files.write(app.getFileStreamPath("bad.json").toPath(), "{\"timestamp\": 1".getBytes());
            assertEquals("PLAYLIST_NOT_LOADED ERROR_LOADING", outcome(answer(host, load(prefix, type, "bad.json", 0))));
        }
    }

    @Test
    public void expandAfterCancelReportsOneCancelledError() throws Exception {
        ServiceHost host = new ServiceHost();
        for (String manager : new String[] {"Audio61879", "Audio61883", "Podcast11943"}) {
            String prefix = PKG + manager + ".PlaylistManager.";
            Class<?> type = Class.forName(PKG + manager + "_PlaylistManager");
            listen(prefix + "broadcast.ERROR", prefix + "broadcast.PLAYLIST_EXPANDED");
            // Any list will do; the EXPAND only needs a current list to act on.
            setCurrent(manager, build("Audio61883"));
            // CANCEL comes first, so the EXPAND that follows answers with the cancelled error
            // instead of expanding.
            app.startService(new Intent(prefix + "action.CANCEL", null, app, type));
            assertEquals("ERROR CANCELLED_EXPANDING", outcome(answer(host, new Intent(prefix + "action.EXPAND", null, app, type))));
            // The extra settle checks no second broadcast, such as PLAYLIST_EXPANDED, follows
            // within it.
            host.settle(300);
            assertEquals("one error", 1, received.size());
        }
        // a CANCEL while a new podcast manager waits for a slow feed is reported once
        host = new ServiceHost(); // the cancelled one has stopped
        server = SampleServer.start();
        // Counted down when the feed request reaches the server, so CANCEL is sent only while the
        // fetch is under way.
        CountDownLatch asked = new CountDownLatch(1);
        server.serve("/podcast/feed.xml", exchange -> {
            asked.countDown();
            try {
                // Holds the response two seconds, then answers 404.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        String prefix = PKG + "Podcast11943.PlaylistManager.";
        Podcast11943_PlaylistManager.setCurrentPlaylist(build("Audio61883"));
        app.startService(new Intent(prefix + "action.EXPAND", null, app, Podcast11943_PlaylistManager.class)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Podcast11943_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Podcast11943_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Podcast11943_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Podcast11943_track_types));
        // Waits up to 5 s for the feed request before cancelling.
        for (int waited = 0; asked.getCount() > 0 && waited < 5000; waited += 100) host.settle(100);
        Intent cancel = new Intent(prefix + "action.CANCEL", null, app, Podcast11943_PlaylistManager.class);
        assertEquals("ERROR CANCELLED_EXPANDING", outcome(answer(host, cancel)));
        host.settle(300);
        // The late 404 from the cancelled fetch adds no second error within the further settle.
        assertEquals("one error", 1, received.size());
    }

    /** The list a screen hands to its manager before a SAVE or EXPAND. */
    private static void setCurrent(String manager, Playlist list) {
        // "Audio61879" is tested first because it also starts with "Audio"; other "Audio" names go
        // to the Audio61883 manager, anything else to the podcast one.
        if (manager.equals("Audio61879")) Audio61879_PlaylistManager.setCurrentPlaylist(list);
        else if (manager.startsWith("Audio")) Audio61883_PlaylistManager.setCurrentPlaylist(list);
        else Podcast11943_PlaylistManager.setCurrentPlaylist(list);
    }

    private Intent load(String prefix, Class<?> type, String file, long maxAge) {
        // MAX_AGE_MILLISECS is a long extra; 0 sets no age limit, as the stale checks show.
        return new Intent(prefix + "action.LOAD", null, app, type).putExtra(EXTRA + "FILENAME", file)
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    /** The last part of a broadcast's action, with the status it carries. */
    private static String outcome(Intent intent) {
        String action = intent.getAction(), status = intent.getStringExtra(EXTRA + "STATUS");
        // "...broadcast.PLAYLIST_NOT_LOADED" with STATUS "STALE" gives "PLAYLIST_NOT_LOADED
        // STALE"; with no status it is the last segment alone, e.g. "SAVED".
        return action.substring(action.lastIndexOf('.') + 1) + (status != null ? " " + status : "");
    }

    @Test
    public void feedExpandsToOneTrackPerItem() throws Exception {
        server = SampleServer.start();
        server.serve("/broken.xml", exchange -> {
            // Neither the title nor the item is closed, so the XML is malformed.
            byte[] body = "<rss><channel><item><title>Cut</title></channel>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        Playlist list = build("Podcast11943");
        assertEquals(2, list.size());
        AudioItem first = list.getItem(0);
        assertEquals("Episod 2: Amal", first.getTitle()); // one track per <item>, in feed order
        assertEquals("Second sample episode, about deeds.", first.getDescription());
        // The date is kept as the feed's text, not reformatted.
        assertEquals("Mon, 08 Jan 2024 08:00:00 +0000", first.getDate());
        assertEquals(2, first.getDuration());
        assertEquals(HOST + "podcast/episode2.ogg", first.getUri());
        // Feed episodes can be downloaded, unlike the live stream track.
        assertTrue(first.isDownloadable() && !first.isStreamOnly());
        assertEquals(HOST + "podcast/episode1.ogg", list.getUrl(1));

        assertNull("404", feed(new PlaylistBuilder("P", "p"), HOST + "podcast/missing.xml"));
        assertNull("malformed", feed(new PlaylistBuilder("P", "p"), HOST + "broken.xml"));
        // A single failing URL nulls the whole build, even after a good one.
        assertNull("one bad feed fails all", feed(new PlaylistBuilder("P", "p"), FEED, HOST + "podcast/missing.xml"));

        // Counted before the cancelled build to prove it makes no request.
        int fetched = server.requests("/podcast/feed.xml");
        PlaylistBuilder cancelled = new PlaylistBuilder("P", "p");
        cancelled.cancel();
        assertNull(feed(cancelled, FEED));
        assertTrue(cancelled.isCancelled());
        assertEquals("no fetch after a cancel", fetched, server.requests("/podcast/feed.xml"));
    }

    @Test
    public void formattersAndParsers() throws Exception {
        // 999 ms truncates to 0 s; 3,725,000 ms is 3725 s, shown as 62 minutes 5 seconds with no
        // hour field.
        assertEquals("0:00", TimeFormatter.formatTime(999));
        assertEquals("1:15", TimeFormatter.formatTime(75000));
        assertEquals("62:05", TimeFormatter.formatTime(3725000));
        // Units are 1000-based: 1500 B is 1.50 kB and 2,000,000 B is 2.00 MB; 1024-based would
        // give 1.46 kB.
        assertEquals("Downloading 1.50 kB of 2.00 MB", TimeFormatter.formatProgress(app, 1500, 2000000,
                app.getString(R.string.downloading_x_of_y_bytesize)));
        // Below 1000 the size stays in bytes.
        assertEquals("Downloading 640 B", TimeFormatter.formatSize(app, 640,
                app.getString(R.string.downloading_x_bytesize)));
        // 3,000,000,000 exceeds int range; 3,000,000,000 / 1024 = 2,929,687.5, which matches the
        // expected value truncated.
        assertEquals(2929687, TimeFormatter.toProgressUnits(3000000000L));

        // Epoch milliseconds for 8 Jan 2024 08:00 UTC; every accepted form below must give this
        // instant.
        long jan8 = 1704700800000L;
        assertEquals(jan8, DateParser.parse("Mon, 08 Jan 2024 08:00:00 +0000").getTime());
        // 09:00 at +0100 is 08:00 UTC, and seconds may be left out.
        assertEquals(jan8, DateParser.parse("Mon, 08 Jan 2024 09:00 +0100").getTime());
        // Surrounding spaces, a one-digit day, no weekday and a GMT zone are all accepted.
        assertEquals(jan8, DateParser.parse(" 8 Jan 2024 08:00:00 GMT ").getTime());
        assertEquals("two-digit year", jan8, DateParser.parse("8 Jan 24 08:00 GMT").getTime());
        assertEquals(jan8, DateParser.parse("2024-01-08T08:00:00Z").getTime());
        // A date with no time is rejected as null.
        assertNull(DateParser.parse("Mon, 08 Jan 2024"));
        assertNull(DateParser.parse(null));

        // Read from a relative path, so the test must run from the directory holding sample/.
        StreamMetadata status = StreamMetadata.parse(Files.readString(new File("sample/stream/7.html").toPath()));
        assertEquals("Kuliah Langsung: Tafsir, Bahagian 1", status.getSongTitle());
        assertEquals(1, status.getStreamStatus());
        assertEquals(64, status.getBitrate());
        // An empty last field gives an empty title, not null.
        assertEquals("", StreamMetadata.parse("<body>0,0,0,32,0,128,</body>").getSongTitle());
        assertNull(StreamMetadata.parse("<html><body>404 Not Found</body></html>"));
        // A non-numeric field makes the whole parse null.
        assertNull(StreamMetadata.parse("<body>a,1,7,100,2,64,Title</body>"));
        assertNull(StreamMetadata.parse(""));
    }

    @Test
    public void cacheFileReadsBackWhatWasSaved() throws Exception {
        ServiceHost host = new ServiceHost();
        // The service instance is called directly for setup, while SAVE and LOAD go through
        // intents.
        AudioCacheService cache = host.service(AudioCacheService.class);
        listen(PKG + "AudioCache.broadcast.SAVED", PKG + "AudioCache.broadcast.LOADED",
                PKG + "AudioCache.broadcast.ERROR");
        String one = HOST + "podcast/episode1.ogg", two = HOST + "podcast/episode2.ogg";
        String path = cache.createFilePath(one);
        cache.setFilePath(one, path);
        cache.setDownloaded(one, true);
        cache.setItemStatus(one, 1234, CacheStatus.DOWNLOADED);
        // The second URL gets only a status, so it is never cached.
        cache.setStatus(two, CacheStatus.ERROR);

        assertEquals("SAVED", outcome(answer(host, cacheIntent("SAVE_CACHE", "c.dat"))));
        // The saved file exists and no c.dat.tmp is left beside it.
        assertTrue(app.getFileStreamPath("c.dat").isFile() && !app.getFileStreamPath("c.dat.tmp").exists());
        // Changed after the save, so the load must restore the saved progress and downloaded flag.
        cache.setProgress(one, 99);
        cache.setDownloaded(one, false);

        assertEquals("LOADED", outcome(answer(host, cacheIntent("LOAD_CACHE", "c.dat"))));
        assertTrue(cache.isCached(one) && !cache.isCached(two));
        assertEquals(1234, cache.getProgress(one));
        assertEquals(path, cache.getFilePath(one));
        assertEquals(CacheStatus.DOWNLOADED, cache.getStatus(one));
        assertEquals(CacheStatus.ERROR, cache.getStatus(two));

        // the loaded map still tells the app of status changes
        listen(PKG + "AudioCache.broadcast.STATUS_CHANGE");
        // The Runnable overload of answer is used, since the change comes from a direct call
        // rather than an intent.
        Intent change = answer(host, (Runnable) () -> cache.setStatus(one, CacheStatus.PLAYING));
        // Keys use PKG + "extra.", not the playlist EXTRA prefix.
        assertEquals("PLAYING", change.getStringExtra(PKG + "extra.STATUS"));
        assertEquals(one, change.getStringExtra(PKG + "extra.FILE"));

        // a cut-off file is an error that keeps the cache; a file never saved loads as an empty cache
        Files.write(app.getFileStreamPath("bad.dat").toPath(), new byte[] {0, 0, 0, 1, 0});
        assertEquals("ERROR", outcome(answer(host, cacheIntent("LOAD_CACHE", "bad.dat"))));
        // The failed load leaves the in-memory entries as they were.
        assertTrue(cache.isCached(one));
        assertEquals("LOADED", outcome(answer(host, cacheIntent("LOAD_CACHE", "none.dat"))));
        // Loading a file never saved yields an empty cache, dropping the earlier entry.
        assertFalse(cache.containsItem(one));
    }

    private Intent cacheIntent(String action, String file) {
        // FILENAME here uses PKG + "extra.", unlike the managers' shared EXTRA prefix.
        return new Intent(PKG + "AudioCache.action." + action, null, app, AudioCacheService.class)
                .putExtra(PKG + "extra.FILENAME", file);
    }
}
