package com.dalvobex.pengajiananwarzahid;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads a cache map from a file of the app on a background thread and answers with
 * AudioCacheLoader.broadcast.LOADED (with the map in AUDIO_CACHE) or ERROR, each carrying the
 * FILENAME it was asked for. A file that does not exist yet loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String fileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME");
        AudioCacheMap cache = null;
        // A missing or empty name skips the read and is answered as ERROR, with that name
        // (possibly null) echoed in FILENAME.
        if (fileName != null && fileName.length() > 0) {
            try {
                cache = load(fileName);
            } catch (IOException e) {
                // answered as ERROR below
            }
        }
        final Intent result = new Intent();
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME", fileName);
        if (cache != null) {
            result.setAction("com.dalvobex.pengajiananwarzahid.AudioCacheLoader.broadcast.LOADED");
            result.putExtra("com.dalvobex.pengajiananwarzahid.extra.AUDIO_CACHE", cache);
        } else {
            result.setAction("com.dalvobex.pengajiananwarzahid.AudioCacheLoader.broadcast.ERROR");
        }
        sendBroadcast(result);
    }

    private AudioCacheMap load(String fileName) throws IOException {
        File file = getFileStreamPath(fileName);
        // First run: nothing saved yet under this name.
        if (!file.exists()) {
            return new AudioCacheMap();
        }
        // The stream is closed even when readFrom throws on a wrong version, an unknown status or
        // a cut-off file. The IOException still reaches onHandleIntent and becomes ERROR.
        DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
        try {
            return AudioCacheMap.readFrom(in);
        } finally {
            in.close();
        }
    }
}
