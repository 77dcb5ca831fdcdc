package com.dalvobex.pengajiananwarzahid;

import android.os.Environment;

/**
 * Checks that downloads have somewhere to go.
 */
final class StorageChecker {
    private StorageChecker() {
    }

    /**
     * True when the external storage is mounted and writable.
     */
    static boolean isStorageAvailable() {
        // Any other state, including a read-only mount, counts as unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
