package com.dalvobex.pengajiananwarzahid;

/**
 * Status of a stream server, as its Shoutcast status page ("7.html") gives it:
 * {@code <html><body>CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE</body></html>}.
 * The song title is everything after the sixth comma, so it may contain commas.
 */
public final class StreamMetadata {
    /**
     * Zero counts and no title. The class does not override equals, so compare with empty() by
     * identity.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int streamStatus;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    private StreamMetadata(int currentListeners, int streamStatus, int peakListeners,
            int maxListeners, int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.streamStatus = streamStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * "No metadata". The screens compare with this very instance, so it is always the same one.
     */
    public static StreamMetadata empty() {
        return EMPTY;
    }

    /**
     * Reads a status page.
     * @return null when the page does not hold the seven fields
     */
    static StreamMetadata parse(String page) {
        // The fields are the page's text: tags such as <html><body> are dropped.
        final String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        // The limit of 7 keeps later commas in the title: "1,1,5,32,1,128,A, B" gives the title
        // "A, B". A page with fewer than six commas gives fewer than seven fields.
        if (fields.length < 7) {
            return null;
        }
        try {
            // One unreadable count makes the whole page unreadable, never a zero. That includes a
            // non-numeric field or a number outside int range.
            return new StreamMetadata(Integer.parseInt(fields[0].trim()),
                    Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()),
                    Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()),
                    Integer.parseInt(fields[5].trim()), fields[6].trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The current song, "" when the server names none; never null. */
    public String getSongTitle() {
        return songTitle;
    }

    /** 1 when the source is connected (the stream is up), 0 otherwise. */
    public int getStreamStatus() {
        return streamStatus;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    /** In kbit/s. */
    public int getBitrate() {
        return bitrate;
    }
}
