package com.dalvobex.pengajiananwarzahid;

/**
 * Tags of one audio file, as TrackInfoBuilder collects them. The values are never null.
 */
public final class TrackInfo {
    /**
     * One shared instance. empty() always returns it, so callers may compare with it by identity.
     */
    private static final TrackInfo EMPTY = new TrackInfo("", "", "", "", "", "");

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    /**
     * Values are stored as given; TrackInfoBuilder is what turns nulls into "".
     */
    TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /** The result when no tags could be read: every value is "". */
    public static TrackInfo empty() {
        return EMPTY;
    }

    /** Artist. */
    public String c() {
        return artist;
    }

    /** Album. */
    public String d() {
        return album;
    }

    /** Year. */
    public String e() {
        return year;
    }
}
