package com.dalvobex.pengajiananwarzahid;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Makes an item's audio the default ringtone, notification or alarm sound: copies it from the
 * assets or from its downloaded file to the shared folder of that sound type, enters it in the
 * MediaStore and sets it with RingtoneManager. Answers SetRingtoneService.RINGTONE_SET or
 * SetRingtoneService.ERROR. The callers have already checked the storage, the item (not a live
 * stream) and the type.
 */
public class SetRingtoneService extends IntentService {

    /**
     * IntentService needs a no-argument constructor; the name labels its worker thread.
     */
    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent ends without any result broadcast.
        if (intent == null) {
            return;
        }
        AudioItem item = (AudioItem) intent.getParcelableExtra("com.dalvobex.pengajiananwarzahid.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.SetRingtoneService.AUDIO_FOLDER");
        // The default 0 matches none of the three RingtoneManager types, so directoryOf returns
        // null and ERROR is sent.
        int type = intent.getIntExtra("com.dalvobex.pengajiananwarzahid.SetRingtoneService.RINGTONE_TYPE", 0);

        // Apart from a null intent, every path sends exactly one broadcast, including a missing
        // item or an unknown type.
        boolean set = false;
        if (item != null && directoryOf(type) != null) {
            try {
                set = setSound(item, folder, type);
            } catch (IOException | RuntimeException e) {
                // Unreadable source, failed copy, or a refused setting (SecurityException): answered
                // as ERROR below.
            }
        }

        final Intent result = new Intent();
        result.setAction(set ? "com.dalvobex.pengajiananwarzahid.SetRingtoneService.RINGTONE_SET"
                             : "com.dalvobex.pengajiananwarzahid.SetRingtoneService.ERROR");
        // An IntentFilter must list every category of the intent, so receivers only match if they
        // declare CATEGORY_DEFAULT.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }

    /**
     * Shared folder for each sound type; null for any other type.
     */
    private static String directoryOf(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return Environment.DIRECTORY_RINGTONES;
            case RingtoneManager.TYPE_NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case RingtoneManager.TYPE_ALARM:
                return Environment.DIRECTORY_ALARMS;
            default:
                return null;
        }
    }

    /**
     * MediaStore column that marks a file as usable for the sound type.
     */
    private static String flagColumnOf(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return MediaStore.Audio.AudioColumns.IS_RINGTONE;
            case RingtoneManager.TYPE_NOTIFICATION:
                return MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
            default:
                // Reached only for TYPE_ALARM, because setSound runs only after directoryOf
                // accepted the type.
                return MediaStore.Audio.AudioColumns.IS_ALARM;
        }
    }

    private boolean setSound(AudioItem item, String folder, int type) throws IOException {
        // Without the WRITE_SETTINGS grant the sound cannot become the default: check before the
        // copy, so that no stray copy is left in the shared folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            return false;
        }
        // From here on the stream is open; the finally around the copy closes it.
        InputStream in = openSource(item, folder);
        if (in == null) {
            return false;
        }
        // The file name comes from the item's uri, and its extension picks the MIME type.
        String name = AudioCacheMap.EMPTY.getDisplayName(item.getUri());
        String title = item.getTitle();
        if (title == null || title.length() == 0) {
            title = name;
        }
        String mimeType = null;
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            // For example, "talk.MP3" gives "mp3", then audio/mpeg. The US locale keeps the
            // lower-casing the same in every device language.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
        }
        // A missing or unknown extension falls back to audio/mpeg.
        if (mimeType == null) {
            mimeType = "audio/mpeg";
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // The flag for this type is set on both insert and update, so an earlier copy also becomes
        // usable for it.
        values.put(flagColumnOf(type), true);

        Uri uri;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = copyToMediaStore(in, name, directoryOf(type), values);
            } else {
                uri = copyToSharedFile(in, name, directoryOf(type), values);
            }
        } finally {
            in.close();
        }
        if (uri == null) {
            return false;
        }
        // The content uri, not a file path, becomes the default sound.
        RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        return true;
    }

    /**
     * Asset items are read from the playlist folder of the assets when it has one; other items
     * from their downloaded file in the cache. Null when an item was never downloaded.
     */
    private InputStream openSource(AudioItem item, String folder) throws IOException {
        String uri = item.getUri();
        if (item.isAsset()) {
            if (folder != null && folder.length() > 0) {
                // For example, folder "set1" and uri "a.mp3" give the asset path "set1/a.mp3".
                uri = folder + "/" + uri;
            }
            return getAssets().open(uri);
        }
        // This service may run while the cache service has never been created in this process.
        AudioCacheMap.setCacheDir(getExternalCacheDir());
        // The cache map derives the file path from the uri.
        File file = new File(AudioCacheMap.EMPTY.createFilePath(uri));
        return (file.exists() ? new FileInputStream(file) : null);
    }

    /**
     * API 29 and up: the app's own entry with this name in the sound folder is reused, otherwise
     * a new one is inserted; the audio is then written through the ContentResolver.
     */
    private Uri copyToMediaStore(InputStream in, String name, String directory, ContentValues values) throws IOException {
        ContentResolver resolver = getContentResolver();
        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // RELATIVE_PATH values end with "/", so the query only matches with the slash, e.g.
        // "Ringtones/".
        String relativePath = directory + "/";
        Uri uri = find(collection, MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " + MediaStore.MediaColumns.DISPLAY_NAME + "=?",
                new String[] {relativePath, name});
        boolean inserted = (uri == null);
        if (inserted) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            // A pending entry is hidden from other apps until the audio is written. If the copy
            // fails, the entry stays pending.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            uri = resolver.insert(collection, values);
            if (uri == null) {
                return null;
            }
        } else {
            // An existing entry first gets its title, MIME type and flag refreshed, and is then
            // overwritten.
            resolver.update(uri, values, null, null);
        }

        // "wt" truncates, so a shorter new file leaves no tail of the old content.
        OutputStream out = resolver.openOutputStream(uri, "wt");
        if (out == null) {
            return null;
        }
        try {
            copy(in, out);
        } finally {
            out.close();
        }

        // Only newly inserted entries were marked pending.
        if (inserted) {
            ContentValues done = new ContentValues();
            done.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, done, null, null);
        }
        return uri;
    }

    /**
     * Before API 29: the file is written to the shared sound folder, and its MediaStore entry is
     * updated, or inserted when there is none.
     */
    @SuppressWarnings("deprecation")
    private Uri copyToSharedFile(InputStream in, String name, String directory, ContentValues values) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(directory);
        // If the folder cannot be made, FileOutputStream fails with an IOException, which
        // onHandleIntent reports as ERROR.
        dir.mkdirs();
        // An earlier copy with the same name is overwritten.
        File file = new File(dir, name);
        OutputStream out = new FileOutputStream(file);
        try {
            copy(in, out);
        } finally {
            out.close();
        }

        String path = file.getAbsolutePath();
        // Picks the MediaStore collection of the volume that holds this path.
        Uri collection = MediaStore.Audio.Media.getContentUriForPath(path);
        Uri uri = find(collection, MediaStore.MediaColumns.DATA + "=?", new String[] {path});
        if (uri == null) {
            values.put(MediaStore.MediaColumns.DATA, path);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            uri = getContentResolver().insert(collection, values);
        } else {
            getContentResolver().update(uri, values, null, null);
        }
        return uri;
    }

    /**
     * Returns the content uri of the first match, or null when nothing matches or the query fails.
     */
    private Uri find(Uri collection, String selection, String[] selectionArgs) {
        Cursor cursor = getContentResolver().query(collection, new String[] {MediaStore.MediaColumns._ID}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            return (cursor.moveToFirst() ? ContentUris.withAppendedId(collection, cursor.getLong(0)) : null);
        } finally {
            cursor.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Reads 8 KB at a time until end of stream. The callers close both streams.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
