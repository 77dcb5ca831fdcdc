package com.dalvobex.pengajiananwarzahid;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Formats playback times and the byte sizes of the download messages.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /**
     * Milliseconds as "m:ss", e.g. 75000 gives "1:15"; the minutes are not capped at 59.
     */
    public static String formatTime(int millis) {
        // Integer division truncates, so 75999 ms still shows "1:15".
        final int seconds = millis / 1000;
        final int secondsOfMinute = seconds % 60;
        // The minutes keep growing past 59: 3723000 ms gives "62:03".
        return (seconds / 60) + (secondsOfMinute < 10 ? ":0" : ":") + secondsOfMinute;
    }

    /**
     * Fills a pattern such as "Downloading %1$s of %2$s" with the two byte sizes.
     */
    public static String formatProgress(Context context, long done, long total, String format) {
        return String.format(format, Formatter.formatFileSize(context, done),
                Formatter.formatFileSize(context, total));
    }

    /**
     * Fills a pattern such as "Downloading %1$s" with the byte size.
     */
    public static String formatSize(Context context, long bytes, String format) {
        return String.format(format, Formatter.formatFileSize(context, bytes));
    }

    /**
     * Byte counts in KiB, so a file size fits a ProgressBar's int range.
     */
    public static int toProgressUnits(long bytes) {
        // The result is truncated: 1500 bytes gives 1. An int of KiB covers files up to about 2
        // TiB.
        return (int) (bytes / 1024);
    }
}
