package com.dalvobex.pengajiananwarzahid;

import android.os.Environment;

/**
 * State of the external storage that holds the download cache.
 */
final class NetworkUtil {
    private NetworkUtil() {
    }

    /**
     * True when the external storage is mounted and writable, so cache files can be written and
     * deleted.
     */
    static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when the external storage can at least be read, so downloaded files can be played.
     */
    static boolean a() {
        String state = Environment.getExternalStorageState();
        // Read once, so both checks see the same state; a read-only mount counts here but not in
        // isAvailable.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
