package com.dalvobex.pengajiananwarzahid;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a {@link Playlist}: an asset file, a remote audio file, a live stream, or an
 * episode of a podcast feed. Items travel in intents and saved state as Parcelables, and are
 * written to the saved playlist by {@link PlaylistCache}; every field survives both.
 */
public class AudioItem implements Parcelable {
    /**
     * Placeholder returned by {@link #a()}; its empty URI matches no item of a list.
     */
    private static final AudioItem EMPTY = new AudioItem(MediaSource.ASSET, "", "", "");

    final MediaSource source;
    /**
     * The asset path relative to the playlist folder, or the URL of a remote file or stream. It
     * is also the key of the item in AudioCacheService.
     */
    final String uri;
    final String title;
    final String description;
    String artist = "";
    String album = "";
    String genre = "";
    /**
     * Date as the feed gives it (an RSS pubDate), read with DateParser; empty when unknown.
     */
    String date = "";
    /**
     * Length in seconds; 0 when unknown.
     */
    int duration;

    AudioItem(MediaSource source, String uri, String title, String description) {
        this.source = source;
        // Null strings become "", so isSameAs can call equals on these fields and writeToParcel
        // never writes null for them.
        this.uri = (uri != null) ? uri : "";
        this.title = (title != null) ? title : "";
        this.description = (description != null) ? description : "";
    }

    AudioItem(Parcel in) {
        // Arguments are evaluated left to right, so these four reads follow the order of
        // writeToParcel: source name, uri, title, description. The reads below continue that
        // order.
        this(MediaSource.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        artist = in.readString();
        album = in.readString();
        genre = in.readString();
        date = in.readString();
        duration = in.readInt();
    }

    /**
     * An empty item that is never the same as an item of a playlist.
     */
    static AudioItem a() {
        return EMPTY;
    }

    /**
     * True when both items are the same track; false when either is null.
     */
    static boolean isSameItem(AudioItem first, AudioItem second) {
        return (first != null) && first.isSameAs(second);
    }

    /**
     * True when other is this track: same media kind, URI, title and date. A copy read back from
     * a parcel or from the saved playlist is the same track.
     */
    public boolean isSameAs(AudioItem other) {
        // Description, artist, album, genre and duration are not compared. An item whose feed
        // changed only those still counts as the same track.
        return (other != null) && (source == other.source) && uri.equals(other.uri)
                && title.equals(other.title) && date.equals(other.date);
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getGenre() {
        return genre;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getUri() {
        return uri;
    }

    /**
     * Length in seconds, 0 when unknown.
     */
    public int getDuration() {
        return duration;
    }

    public MediaSource getSource() {
        return source;
    }

    /**
     * True when the URI is a URL (a remote file or a stream), not an asset path.
     */
    public boolean isUrl() {
        // Looks only at the text, not at source, and finds "://" anywhere in the URI.
        return uri.contains("://");
    }

    public boolean isAsset() {
        return (source == MediaSource.ASSET);
    }

    /**
     * True for a remote file, which the cache can download; a live stream cannot be downloaded.
     */
    public boolean isDownloadable() {
        return (source == MediaSource.REMOTE);
    }

    /**
     * True when the item is played over the network: a remote file or a live stream.
     */
    public boolean isRemote() {
        return (source == MediaSource.REMOTE) || (source == MediaSource.STREAM);
    }

    /**
     * True when the item ships with the app, as an asset.
     */
    public boolean isLocal() {
        return (source == MediaSource.ASSET);
    }

    /**
     * True when the URI names a file already on this device.
     */
    public boolean isDownloaded() {
        // Looks only at the URI, whatever the source. AudioService plays such a URI directly and
        // does not ask the cache for a copy.
        return uri.startsWith("file:") || uri.startsWith("/");
    }

    /**
     * True for a live stream, which can only be streamed, never downloaded.
     */
    public boolean isStreamOnly() {
        return source.isLive();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // source goes out by enum name. The constructor reads it back with valueOf, which throws
        // for a name that MediaSource no longer has.
        dest.writeString(source.name());
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(genre);
        dest.writeString(date);
        dest.writeInt(duration);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
