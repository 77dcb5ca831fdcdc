/*
 * Runs the podcast list and episode screens against SampleServer to check the AudioCacheService
 * download cache as used from both places. User-side helpers open and leave screens through their
 * controllers in the lifecycle order that a real tap and back press follow. They also rebuild each
 * menu on every call, so it reflects the current cache state. Server-side helpers replace episode
 * answers, for instance with a slow body that keeps a download running long enough to watch or
 * cancel. Tests then wait with await, polling a condition between 100 ms settles, and check
 * statuses, menu offers and the files on disk.
 */
package com.dalvobex.pengajiananwarzahid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The download cache as the podcast list (row context menu) and the episode screen (options and
 * play-button menus) use it: download, download and play, cancel, delete, the saved statuses, and
 * refused answers. Row 0 is episode 2, row 1 episode 1 (the feed's order).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * These are the feed URIs the cache is asked about; the part from /podcast/ on is both the
     * path the server answers and the sample file's relative path.
     */
    private static final String EP2 = "http://127.0.0.1:8765/podcast/episode2.ogg";
    private static final String EP1 = "http://127.0.0.1:8765/podcast/episode1.ogg";
    // the list's context menu groups
    private static final int DOWNLOAD = 12, CANCEL = 13, DELETE = 19;

    private SampleServer server;
    private ServiceHost host;

    @Before
    public void setUp() throws Exception {
        // External storage is marked mounted before any screen or service is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = SampleServer.start();
        host = new ServiceHost();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // --- the user's side

    private void await(String what, BooleanSupplier done) throws Exception {
        // Polls for up to 20000 ms in 100 ms settles, which is 200 rounds, and stops as soon as
        // the condition holds; the final check fails with the name of what was awaited.
        for (int waited = 0; waited < 20000 && !done.getAsBoolean(); waited += 100) {
            host.settle(100);
        }
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    private ActivityController<Podcast11943> openList() throws Exception {
        ActivityController<Podcast11943> controller = Robolectric.buildActivity(Podcast11943.class).setup();
        ListView rows = controller.get().getListView();
        // The rows may arrive after setup, so the helper waits for both episodes before handing
        // the controller back.
        await("the episode rows", () -> rows.getChildCount() == 2);
        return controller;
    }

    private static String row(Podcast11943 list, int position) {
        return ((TextView) list.getListView().getChildAt(position).findViewById(R.id.row_status)).getText().toString();
    }

    /** The row's context menu item of the group, null when the menu does not offer it. */
    private static MenuItem rowItem(Podcast11943 list, int position, int group) {
        ListView rows = list.getListView();
        // The context menu is built as for a long press on that row, with the position also used
        // as the row id, so every call reflects the episode's cache state at that moment.
        ContextMenuBuilder menu = new ContextMenuBuilder(list);
        list.onCreateContextMenu(menu, rows,
                new AdapterView.AdapterContextMenuInfo(rows.getChildAt(position), position, position));
        // Items are matched by group rather than by id, and the first match is returned.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    private static void chooseRow(Podcast11943 list, int position, int group) {
        MenuItem item = rowItem(list, position, group);
        // Fails here rather than passing null on to onContextItemSelected.
        assertNotNull("row menu offers group " + group, item);
        list.onContextItemSelected(item);
    }

    /** Taps the row: the list pauses, the episode screen opens, the list stops. */
    private ActivityController<Podcast11943_Episode> openEpisode(ActivityController<Podcast11943> list, int position)
            throws Exception {
        ListView rows = list.get().getListView();
        // The row tap is followed by the intent it recorded. The list pauses before the episode
        // screen is created and stops after it, which is the order Android follows when one
        // activity covers another.
        rows.performItemClick(rows.getChildAt(position), position, position);
        host.settle(200);
        Intent started = shadowOf(list.get()).getNextStartedActivity();
        list.pause();
        ActivityController<Podcast11943_Episode> episode =
                Robolectric.buildActivity(Podcast11943_Episode.class, started).setup();
        list.stop();
        host.settle(300);
        return episode;
    }

    /** Back from the episode screen to the list. */
    private Podcast11943 back(ActivityController<Podcast11943_Episode> episode, ActivityController<Podcast11943> list)
            throws Exception {
        // This is the back press order: the episode pauses, the list restarts and resumes, and
        // then the episode stops and is destroyed. The rows are awaited again before the list is
        // returned.
        episode.pause();
        list.restart().resume();
        episode.stop().destroy();
        ListView rows = list.get().getListView();
        await("the episode rows", () -> rows.getChildCount() == 2);
        return list.get();
    }

    /** The options menu item as the menu shows it now (after onPrepareOptionsMenu). */
    private static com.actionbarsherlock.view.MenuItem option(Podcast11943_Episode episode, int id) {
        MenuBuilder menu = new MenuBuilder(episode);
        episode.onCreateOptionsMenu(menu);
        episode.onPrepareOptionsMenu(menu);
        return menu.findItem(id);
    }

    private static void choose(Podcast11943_Episode episode, int id) {
        com.actionbarsherlock.view.MenuItem item = option(episode, id);
        // Choosing a hidden item fails, so a test can pick only what the user could see.
        assertTrue("options menu shows " + item.getTitle(), item.isVisible());
        episode.onOptionsItemSelected(item);
    }

    private static String status(Podcast11943_Episode episode) {
        return ((TextView) episode.findViewById(R.id.status_text)).getText().toString();
    }

    // --- the server's side

    private static byte[] sample(String uri) throws IOException {
        // For EP2 this reads sample/podcast/episode2.ogg.
        return Files.readAllBytes(new File("sample" + uri.substring(uri.indexOf("/podcast/"))).toPath());
    }

    /** Serves the episode in 256-byte pieces 200 ms apart (about 5 s), until the app hangs up. */
    private void serveSlowly(String uri) throws IOException {
        byte[] body = sample(uri);
        server.serve(uri.substring(uri.indexOf("/podcast/")), exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/ogg");
            // The full length is announced before the body, so the client knows the total size
            // while the pieces are still arriving.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // A body of n bytes goes out in ceil(n/256) pieces with the last one shorter; 600
                // bytes, for example, go as 256, 256 and 88.
                for (int at = 0; at < body.length; at += 256) {
                    out.write(body, at, Math.min(256, body.length - at));
                    out.flush();
                    Thread.sleep(200);
                }
            } catch (IOException | InterruptedException hungUp) {
                exchange.close();
            }
        });
    }

    private File cached(String uri) {
        return new File(host.service(AudioCacheService.class).getFilePath(uri));
    }

    private void assertNoFile(String uri) {
        String path = host.service(AudioCacheService.class).getFilePath(uri);
        // Passes when the cache gives no path for the URI, or when neither the finished file nor
        // its .part file exists.
        assertFalse(path + " left", path.length() > 0 && (new File(path).exists() || new File(path + ".part").exists()));
    }

    // --- the jobs

    @Test
    public void downloadShowsStatusAndProgressAndStoresTheServedFile() throws Exception {
        // Slow serving keeps the download running long enough for the progress status to be seen.
        serveSlowly(EP2);
        ActivityController<Podcast11943> listScreen = openList();
        ActivityController<Podcast11943_Episode> episodeScreen = openEpisode(listScreen, 0);
        Podcast11943_Episode episode = episodeScreen.get();
        View bar = episode.findViewById(R.id.download_progress);
        choose(episode, R.id.download);
        // While the download runs, the status must read Downloading x of y and the progress bar
        // must be visible.
        await("the progress", () -> status(episode).matches("Downloading .+ of .+") && bar.getVisibility() == View.VISIBLE);
        await("Downloaded", () -> status(episode).equals("Downloaded"));
        // Once the download completes the bar is gone, and the stored file holds exactly the bytes
        // served.
        assertEquals(View.GONE, bar.getVisibility());
        assertArrayEquals(sample(EP2), Files.readAllBytes(cached(EP2).toPath()));
        // the list shows it too, and offers delete instead of download
        Podcast11943 list = back(episodeScreen, listScreen);
        await("Downloaded on the row", () -> row(list, 0).equals("Downloaded"));
        assertNull(rowItem(list, 0, DOWNLOAD));
        assertNotNull(rowItem(list, 0, DELETE));
    }

    @Test
    public void downloadAndPlayFromEpisodePlaysTheLocalFile() throws Exception {
        // a lecture of another list played before: the player holds that list
        ActivityController<Audio61883> lectures = Robolectric.buildActivity(Audio61883.class).setup();
        ListView lectureRows = lectures.get().getListView();
        // Waiting for more than one row ensures the lecture list has loaded before row 0 is
        // tapped.
        await("the lectures", () -> lectureRows.getChildCount() > 1);
        lectureRows.performItemClick(lectureRows.getChildAt(0), 0, 0);
        AudioService player = host.service(AudioService.class);
        await("the lecture playing", player::isPlaying);
        // The lecture screen is destroyed while the service goes on playing its track.
        lectures.pause().stop().destroy();
        Podcast11943_Episode episode = openEpisode(openList(), 1).get();
        ContextMenuBuilder menu = new ContextMenuBuilder(episode);
        // The menu is built as for a long press on the play button; no list row is involved, so
        // the menu info is null.
        episode.onCreateContextMenu(menu, episode.findViewById(R.id.play), null);
        MenuItem downloadAndPlay = menu.findItem(Podcast11943_Episode.AUDIO_DOWNLOAD_AUTOPLAY);
        assertNotNull("play button menu offers download and play", downloadAndPlay);
        episode.onContextItemSelected(downloadAndPlay);
        await("the episode playing", () -> player.isPlaying() && player.getCurrentItem().getUri().startsWith("http"));
        // The item keeps the feed URI while isPlayingLocal reports that the downloaded copy is the
        // one playing.
        assertTrue("plays the downloaded copy", player.isPlayingLocal());
        assertEquals(EP1, player.getCurrentItem().getUri());
        assertTrue(cached(EP1).exists());
        assertEquals("Playing", status(episode));
    }

    @Test
    public void cancelStopsRunningAndQueuedDownloads() throws Exception {
        // Both episodes are served slowly, so the first download is still running when the second
        // is requested.
        serveSlowly(EP2);
        serveSlowly(EP1);
        ActivityController<Podcast11943> listScreen = openList();
        chooseRow(listScreen.get(), 0, DOWNLOAD);
        await("Downloading on row 0", () -> row(listScreen.get(), 0).equals("Downloading"));
        // episode 1 waits behind episode 2; its screen offers cancel while it is queued
        ActivityController<Podcast11943_Episode> episodeScreen = openEpisode(listScreen, 1);
        Podcast11943_Episode episode = episodeScreen.get();
        // Requested while row 0's download is still running, so this one waits in the queue.
        choose(episode, R.id.download);
        await("Queued", () -> status(episode).equals("Queued"));
        choose(episode, R.id.cancel_download);
        // the running one is cancelled from the list
        Podcast11943 list = back(episodeScreen, listScreen);
        // Cancelling row 0 from the list leaves both rows reporting cancelled, and neither a
        // finished file nor a partial one remains.
        chooseRow(list, 0, CANCEL);
        await("row 0 cancelled", () -> row(list, 0).equals("Download cancelled"));
        await("row 1 cancelled", () -> row(list, 1).equals("Download cancelled"));
        assertNoFile(EP2);
        assertNoFile(EP1);
        // Once cancelled, row 1 offers download again and row 0 no longer offers cancel.
        assertNotNull("download offered again", rowItem(list, 1, DOWNLOAD));
        assertNull(rowItem(list, 0, CANCEL));
    }

    @Test
    public void deleteFromEpisodeRemovesTheFileAndClearsTheStatus() throws Exception {
        ActivityController<Podcast11943> listScreen = openList();
        ActivityController<Podcast11943_Episode> episodeScreen = openEpisode(listScreen, 0);
        Podcast11943_Episode episode = episodeScreen.get();
        // No handler is set in this test, so the download gets whatever SampleServer serves by
        // default.
        choose(episode, R.id.download);
        await("Downloaded", () -> status(episode).equals("Downloaded"));
        File file = cached(EP2);
        assertTrue(file.exists());
        // Once the file is downloaded, the download item is hidden.
        assertFalse(option(episode, R.id.download).isVisible());
        choose(episode, R.id.delete);
        await("Deleted", () -> status(episode).equals("Deleted"));
        assertFalse(file.exists());
        // Deleted shows only for a while, and the status later clears to empty.
        await("the status cleared", () -> status(episode).isEmpty());
        assertTrue(option(episode, R.id.download).isVisible());
        assertFalse(option(episode, R.id.delete).isVisible());
        Podcast11943 list = back(episodeScreen, listScreen);
        assertNotNull(rowItem(list, 0, DOWNLOAD));
        assertNull(rowItem(list, 0, DELETE));
    }

    @Test
    public void statusesSurviveClosingAndReopening() throws Exception {
        ActivityController<Podcast11943> listScreen = openList();
        ActivityController<Podcast11943_Episode> episodeScreen = openEpisode(listScreen, 0);
        choose(episodeScreen.get(), R.id.download);
        await("Downloaded", () -> status(episodeScreen.get()).equals("Downloaded"));
        // closing the episode saves the cache file; then a new process starts with fresh services
        episodeScreen.pause().stop().destroy();
        listScreen.destroy();
        File saved = RuntimeEnvironment.getApplication().getFileStreamPath("Podcast11943_cache.dat");
        // Awaited because the saved cache file may be written only after destroy returns.
        await("the saved cache", saved::exists);
        host = new ServiceHost();
        listScreen = openList();
        Podcast11943 list = listScreen.get();
        // After the fresh start, row 0 shows Downloaded again and offers delete.
        await("Downloaded on the reopened row", () -> row(list, 0).equals("Downloaded"));
        assertNotNull("delete offered for the saved file", rowItem(list, 0, DELETE));
        Podcast11943_Episode episode = openEpisode(listScreen, 0).get();
        // The episode screen shows the status at once, with no wait needed.
        assertEquals("Downloaded", status(episode));
        assertTrue(option(episode, R.id.delete).isVisible());
    }

    @Test
    public void refusedAnswersEndAsErrorsNotFiles() throws Exception {
        // Episode 1 answers 200 but with an HTML page, so the download has to fail on its content
        // type.
        server.serve("/podcast/episode1.ogg", exchange -> {
            byte[] page = "<html><body>Not here</body></html>".getBytes();
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.serve("/podcast/episode2.ogg", exchange -> {
            // A response length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        ActivityController<Podcast11943> listScreen = openList();
        ActivityController<Podcast11943_Episode> episodeScreen = openEpisode(listScreen, 1);
        Podcast11943_Episode episode = episodeScreen.get();
        choose(episode, R.id.download);
        // The error status quotes the content type that was received.
        await("the error message", () -> status(episode).contains("text/html"));
        assertNoFile(EP1);
        assertTrue("download offered again", option(episode, R.id.download).isVisible());
        // a missing episode: the list tells why
        Podcast11943 list = back(episodeScreen, listScreen);
        // Row 1 shows Error after the failed attempt made from the episode screen.
        await("Error on row 1", () -> row(list, 1).equals("Error"));
        chooseRow(list, 0, DOWNLOAD);
        await("Error on row 0", () -> row(list, 0).equals("Error"));
        // The toast from row 0's attempt must name the 404, and its text also serves as the
        // assertion message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("404"));
        assertNoFile(EP2);
    }
}
