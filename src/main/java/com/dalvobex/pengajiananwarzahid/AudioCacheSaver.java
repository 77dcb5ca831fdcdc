package com.dalvobex.pengajiananwarzahid;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Writes a cache map to a file of the app on a background thread and answers with
 * AudioCacheSaver.broadcast.SAVED or ERROR, each carrying the FILENAME it was asked for.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String fileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME");
        // Both extras are needed. A missing name or map is answered as ERROR without touching any
        // file.
        AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.dalvobex.pengajiananwarzahid.extra.AUDIO_CACHE");
        boolean saved = false;
        if (fileName != null && fileName.length() > 0 && cache != null) {
            try {
                save(cache, fileName);
                saved = true;
            } catch (IOException e) {
                // answered as ERROR below
            }
        }
        final Intent result = new Intent();
        result.setAction(saved ? "com.dalvobex.pengajiananwarzahid.AudioCacheSaver.broadcast.SAVED"
                               : "com.dalvobex.pengajiananwarzahid.AudioCacheSaver.broadcast.ERROR");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME", fileName);
        sendBroadcast(result);
    }

    /**
     * Writes a temporary file first and renames it over the old one, so a failed write never
     * leaves a cut-off cache file.
     */
    private void save(AudioCacheMap cache, String fileName) throws IOException {
        String tempName = fileName + ".tmp";
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(tempName, Context.MODE_PRIVATE)));
        try {
            cache.writeTo(out);
        } finally {
            // close flushes the buffer. A write or flush failure throws before the rename, so a
            // short temp file never replaces the cache file.
            out.close();
        }
        File tempFile = getFileStreamPath(tempName);
        // On a failed rename the temp file is deleted and the previous cache file is left as it
        // was.
        if (!tempFile.renameTo(getFileStreamPath(fileName))) {
            tempFile.delete();
            throw new IOException("Could not rename " + tempFile);
        }
    }
}
