/*
 * Holds six tag values given through chained setters, each of which returns the same builder, and
 * turns them into a TrackInfo in build. build keeps the builder's values as they are, so calling
 * it again gives a TrackInfo with the same tags unless a setter was called in between.
 */
package com.dalvobex.pengajiananwarzahid;

/**
 * Collects the tags read by MediaMetadataRetriever (each may be null) into a TrackInfo.
 */
public final class TrackInfoBuilder {
    /**
     * Every field starts null, so a tag whose setter is never called comes out of build as "", the
     * same as one set to null.
     */
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    public TrackInfoBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public TrackInfoBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    public TrackInfoBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    public TrackInfoBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    /** Duration in milliseconds, as text. */
    public TrackInfoBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public TrackInfoBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    /** A missing tag becomes "". */
    public TrackInfo build() {
        return new TrackInfo(orEmpty(title), orEmpty(artist), orEmpty(album), orEmpty(year),
                orEmpty(duration), orEmpty(genre));
    }

    private static String orEmpty(String value) {
        return value != null ? value : "";
    }
}
