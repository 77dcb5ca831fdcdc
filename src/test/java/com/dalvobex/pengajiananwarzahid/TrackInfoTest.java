/*
 * Each test opens a list activity against the local sample server and ServiceHost, picks a
 * context-menu entry through choose, then polls with await until the asynchronous result shows
 * before it asserts. Device behaviour is preset in Robolectric shadows: tags per data source for
 * MediaMetadataRetriever, output streams for MediaStore URIs, storage state, phone type and app-op
 * modes. setUp builds a fresh server and host for each test. tearDown stops the server, freeing
 * the fixed port, and DataSource.reset clears the static fd transform a test may have set.
 */
package com.dalvobex.pengajiananwarzahid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The track info dialog and "set as ringtone / notification / alarm sound" of the audio lists, chosen from a row's
 * context menu as a user long-presses it; SetRingtoneService runs through ServiceHost.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    private SampleServer server;
    private ServiceHost host;

    @Before
    public void setUp() throws Exception {
        server = SampleServer.start();
        // The host is created before any activity, so services bound during onCreate receive the
        // host's binders.
        host = new ServiceHost();
    }

    @After
    public void tearDown() {
        server.stop();
        DataSource.reset();
    }

    private <T extends SherlockListActivity> T open(Class<T> type) throws Exception {
        T screen = Robolectric.buildActivity(type).setup().get();
        // 200 ms lets the services the screen starts and its first list load run before any row is
        // touched.
        host.settle(200);
        return screen;
    }

    /** Long-presses a row and taps the context menu entry with the given text; false when it is not offered. */
    private boolean choose(SherlockListActivity screen, int row, String entry) throws Exception {
        ListView list = screen.getListView();
        // This fails the test when the row offers no context menu; getChildAt counts only rows
        // laid out on screen.
        assertTrue(list.showContextMenuForChild(list.getChildAt(row)));
        // The cast expects the context menu to be the latest dialog, an AlertDialog, whose entries
        // are matched by their displayed text.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (entry.equals(adapter.getItem(i).toString())) {
                // The 300 ms settle after the click lets the chosen action start its service or
                // dialog.
                items.performItemClick(null, i, adapter.getItemId(i));
                host.settle(300);
                return true;
            }
        }
        // The menu is dismissed so the next call to choose does not find it still open.
        ShadowDialog.getLatestDialog().dismiss();
        return false;
    }

    /** Lets the services, tasks and broadcasts run until the condition holds, for at most 10 s. */
    private void await(BooleanSupplier done) throws Exception {
        // 100 rounds of 100 ms give the 10 s limit. The loop stops early once done holds and never
        // fails by itself, so callers assert afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            host.settle(100);
        }
    }

    /** Waits for the track info dialog (dialog 2, after the progress dialog). */
    private void awaitInfo() throws Exception {
        // The progress dialog has no title_text, so this condition holds only once the info dialog
        // is the latest dialog.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
    }

    /** The text of a view of the shown track info dialog, null when that part is hidden. */
    private static String info(int id) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("track info dialog shown", dialog.isShowing());
        TextView text = dialog.findViewById(id);
        // null is returned for both INVISIBLE and GONE.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    @Test
    public void assetTrackInfoShowsItsTags() throws Exception {
        Audio61883 screen = open(Audio61883.class);
        // the device's part of MediaMetadataRetriever: the tags of pengajian_1.ogg, keyed by the asset's slice of the
        // apk (an fd's own name differs on each open, its offset does not)
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor afd = screen.getAssets().openFd("Audio61883/pengajian_1.ogg");
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tag title");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ustaz Anwar");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Pengajian");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");

        // The dialog's title is not the "Tag title" tag, while artist, album and year do come from
        // the registered tags.
        assertTrue(choose(screen, 0, "Track info"));
        awaitInfo();
        assertEquals("Pengajian 1: Pembukaan", info(R.id.title_text));
        assertEquals("Ustaz Anwar", info(R.id.artist_text));
        assertEquals("Pengajian", info(R.id.album_text));
        assertEquals("2013", info(R.id.year_text));
        assertEquals("Opening of the series", info(R.id.description_text));
        assertNull("no stream status for a file", info(R.id.shoutcast_text));

        // a track without tags: its title and description, the tag parts hidden (on a new screen: Robolectric's
        // showDialog prepares a managed dialog only when it creates it)
        screen = open(Audio61883.class);
        // Row 1 has no metadata registered, so every tag lookup comes back empty and those parts
        // are hidden.
        assertTrue(choose(screen, 1, "Track info"));
        awaitInfo();
        assertEquals("Pengajian 2: Niat", info(R.id.title_text));
        assertNull(info(R.id.artist_text));
        assertNull(info(R.id.album_text));
        assertNull(info(R.id.year_text));
        assertEquals("On intention", info(R.id.description_text));
    }

    @Test
    public void streamTrackInfoShowsServedStatus() throws Exception {
        Audio61879 screen = open(Audio61879.class);
        assertTrue(choose(screen, 2, "Track info"));
        awaitInfo();
        // Exactly one request for the stream's status page shows the dialog fetched it once.
        assertEquals(1, server.requests("/stream/7.html"));
        String nl = System.getProperty("line.separator");
        // The expected title joins two lines with a blank line between them, using the platform's
        // line separator.
        assertEquals("Kuliah Langsung" + nl + nl + "Kuliah Langsung: Tafsir, Bahagian 1", info(R.id.title_text));
        String status = info(R.id.shoutcast_text);
        assertNotNull("stream status shown", status);
        assertTrue(status, status.contains("Stream is online"));
        assertTrue(status, status.contains("Listeners: 3 (2 unique)"));
        assertTrue(status, status.contains("Peak listeners: 7"));
        assertTrue(status, status.contains("Bitrate: 64 kbps"));
        assertEquals("Live lecture stream", info(R.id.description_text));
    }

    @Test
    public void trackBecomesRingtoneNotificationAndAlarmSound() throws Exception {
        // Mounted storage is the precondition; soundIsRefusedWhenItCannotBeSet shows the refusal
        // without it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio61883 screen = open(Audio61883.class);
        ContentResolver resolver = screen.getContentResolver();
        String[] entries = {"Set as ringtone", "Set as notification sound", "Set as alarm sound"};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] flags = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                MediaStore.Audio.AudioColumns.IS_ALARM};
        String[] folders = {"Ringtones/", "Notifications/", "Alarms/"};
        // the MediaStore entries the copies get, and what is written into each
        Map<Uri, ByteArrayOutputStream> written = new ConcurrentHashMap<>();
        // Streams are registered for ids 1 to 20, so whatever id the shadow resolver gives an
        // insert already has a buffer; computeIfAbsent keeps one buffer per URI.
        for (int id = 1; id <= 20; id++) {
            Uri entry = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            shadowOf(resolver).registerOutputStreamSupplier(entry,
                    () -> written.computeIfAbsent(entry, uri -> new ByteArrayOutputStream()));
        }
        for (int row = 0; row < 3; row++) {
            assertTrue(choose(screen, row, entries[row]));
            int type = types[row];
            // Polls until the service has written the default for this sound type.
            await(() -> RingtoneManager.getActualDefaultRingtoneUri(screen, type) != null);
            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(screen, type);
            assertNotNull(entries[row], sound);
            assertArrayEquals("the track's audio is copied to the default's entry",
                    asset("Audio61883/pengajian_" + (row + 1) + ".ogg", screen), written.get(sound).toByteArray());
            // Insert statements are indexed by row because each pass inserts one entry; for
            // example, the alarm pass reads the third insert.
            ContentValues values = shadowOf(resolver).getInsertStatements().get(row).getContentValues();
            assertEquals(Boolean.TRUE, values.getAsBoolean(flags[row]));
            assertEquals(folders[row], values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            assertEquals(screen.getResources().getStringArray(R.array.Audio61883_track_titles)[row],
                    values.getAsString(MediaStore.MediaColumns.TITLE));
        }
        // Any error in the three passes would have left a toast.
        assertNull("no error shown", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soundIsRefusedWhenItCannotBeSet() throws Exception {
        Audio61883 screen = open(Audio61883.class);
        // storage not mounted: a toast, nothing started
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // choose still returns true: the entry is offered, and the refusal appears after the tap
        // as a toast.
        assertTrue(choose(screen, 0, "Set as notification sound"));
        assertEquals("External storage is needed to set the notification sound", ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));

        // a device without a phone offers no ringtone
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TelephonyManager phone = screen.getSystemService(TelephonyManager.class);
        // With no phone type, the menu leaves out the ringtone entry, so choose returns false and
        // dismisses the menu.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertFalse(choose(screen, 0, "Set as ringtone"));

        // WRITE_SETTINGS not granted: SetRingtoneService answers ERROR and the default stays
        AppOpsManager ops = screen.getSystemService(AppOpsManager.class);
        // MODE_ERRORED for the app's own uid and package makes the settings-write permission check
        // fail.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        assertTrue(choose(screen, 0, "Set as alarm sound"));
        // This matches any ERROR broadcast the application has sent so far, not just the latest
        // one.
        BooleanSupplier refused = () -> shadowOf(screen.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.dalvobex.pengajiananwarzahid.SetRingtoneService.ERROR".equals(i.getAction()));
        await(refused);
        assertTrue("SetRingtoneService answers ERROR", refused.getAsBoolean());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
        // No insert means no copy was started, so the refusal comes before any MediaStore write.
        assertTrue("nothing copied", shadowOf(screen.getContentResolver()).getInsertStatements().isEmpty());
    }

    /**
     * Reads the raw asset bytes to compare with what the service wrote for each default.
     */
    private static byte[] asset(String name, Activity screen) throws Exception {
        try (InputStream in = screen.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }
}
