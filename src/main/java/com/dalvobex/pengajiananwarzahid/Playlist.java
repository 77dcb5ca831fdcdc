package com.dalvobex.pengajiananwarzahid;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one screen, with the current track, play order, repeat mode and the playback
 * state the audio service last reported. Built by {@link PlaylistBuilder}, saved and read back
 * by {@link PlaylistCache}, and shared between a screen and the audio service.
 */
public class Playlist {
    final String id;
    /**
     * "folder/name", for example "Audio61883/playlist_464308_454869_61883"; the folder holds the
     * list's asset files.
     */
    final String name;
    String description;
    String date;
    String category;
    private final List<AudioItem> tracks;
    PlaylistBuildMode buildMode = PlaylistBuildMode.AUTOMATIC;
    /**
     * Class name of the activity that shows this list's tracks.
     */
    String detailActivity;
    /**
     * When the list was built from its sources (feeds fetched), in ms since the epoch; saved as
     * the file time, so a saved list ages from its expansion, not from its last save.
     */
    long expandedTime;

    /**
     * -1 means no current track; setCurrentIndex accepts any value, and getItem gives null for one
     * outside the list.
     */
    private int currentIndex = -1;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackState playbackState = PlaybackState.Stopped;
    /**
     * Track indexes in shuffled order, used while the play order is SHUFFLE; made by the first
     * {@link #shuffle()}, or on the first move in SHUFFLE order.
     */
    private int[] shuffledOrder;

    Playlist(String id, String name, List<AudioItem> tracks) {
        this.id = id;
        this.name = name;
        // Copied, so later changes to the caller's list do not reach the playlist; the read-only
        // view also keeps getTracks callers from changing it.
        this.tracks = Collections.unmodifiableList(new ArrayList<AudioItem>(tracks));
    }

    /**
     * True when a track type of the list is "feed": such a list is expanded in the background
     * (the feed fetched) instead of being built from the resource arrays at once.
     */
    static boolean isExpandable(Context context, int typesResId, int filesResId) {
        String[] types = context.getResources().getStringArray(typesResId);
        String[] files = context.getResources().getStringArray(filesResId);

        // Arrays of different lengths are compared only up to the shorter one; a feed entry with
        // an empty file does not count.
        for (int i = 0; (i < types.length) && (i < files.length); i++) {
            if (PlaylistBuilder.TYPE_FEED.equals(types[i]) && (files[i].length() > 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called before a list is compared with the service's one. Playlist keeps no static state,
     * so there is nothing to clear.
     */
    static void reset() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getCategory() {
        return category;
    }

    public List<AudioItem> getTracks() {
        return tracks;
    }

    /**
     * The folder part of the name ("Audio61883" for "Audio61883/playlist_..."), under which the
     * asset tracks sit; empty when the name has no folder.
     */
    public String getFolder() {
        int slash = (name != null) ? name.indexOf('/') : -1;
        // slash > 0, so a name with no slash, or one that starts with '/', gives the empty folder.
        return (slash > 0) ? name.substring(0, slash) : "";
    }

    public int size() {
        return tracks.size();
    }

    public boolean isValidIndex(int index) {
        return (index >= 0) && (index < tracks.size());
    }

    /**
     * The track at index, or null for an index outside the list.
     */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    /**
     * The URI of the track at index (its cache key), or null for an index outside the list.
     */
    public String getUrl(int index) {
        return isValidIndex(index) ? tracks.get(index).getUri() : null;
    }

    /**
     * Index of the same track (see {@link AudioItem#isSameAs(AudioItem)}), or -1.
     */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the first track with this URI, or -1.
     */
    public int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            // A null uri argument matches no track.
            if (tracks.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when a track of this list has the given URI, as the service reports its current
     * item's.
     */
    public boolean containsItem(String uri) {
        return (indexOfUri(uri) != -1);
    }

    /**
     * Index of the current track, -1 when there is none.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        // -1 is never current, even while currentIndex is -1.
        return (index != -1) && (index == currentIndex);
    }

    /**
     * The current track, or null when there is none.
     */
    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public PlayOrder getPlayOrder() {
        return playOrder;
    }

    /**
     * Sets the order only; {@link #shuffle()} makes a new shuffled order.
     */
    public void setPlayOrder(PlayOrder order) {
        playOrder = order;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    /**
     * Makes a new random order for SHUFFLE play, starting with the current track. The tracks
     * keep their places in the list; only the order of advance() and previous() changes.
     */
    public void shuffle() {
        // With no valid current track, every index goes into others, so the order still covers all
        // tracks. For 5 tracks with current 2 the order is 2 followed by 0, 1, 3 and 4 shuffled.
        List<Integer> others = new ArrayList<Integer>();
        for (int i = 0; i < tracks.size(); i++) {
            if (i != currentIndex) {
                others.add(Integer.valueOf(i));
            }
        }
        // Uses a fresh default random source, so each call gives a new order.
        Collections.shuffle(others);

        int[] order = new int[tracks.size()];
        int position = 0;
        if (isValidIndex(currentIndex)) {
            order[position++] = currentIndex;
        }
        for (Integer index : others) {
            order[position++] = index.intValue();
        }
        // Replaced whole, so from here on positionOf reports positions in the new order.
        shuffledOrder = order;
    }

    /**
     * Moves to the next track in the play order. At the end of a track ({@link
     * TrackAdvanceReason#COMPLETED}) ONE_TRACK stays on the same track. After the last track
     * ALL_TRACKS wraps to the first, while OFF and ONE_TRACK stay on the last. Without a current
     * track it moves to the first.
     *
     * @return false when there is no track to play next (an empty list, or the end of the list
     *         without ALL_TRACKS); the current index is then unchanged
     */
    public boolean advance(TrackAdvanceReason reason) {
        if (tracks.isEmpty()) {
            currentIndex = -1;
            return false;
        }
        if (!isValidIndex(currentIndex)) {
            // In SHUFFLE order this is the first shuffled track, not necessarily track 0.
            currentIndex = indexAt(0);
            return true;
        }
        // Only COMPLETED repeats the track; any other reason moves on even in ONE_TRACK.
        if ((reason == TrackAdvanceReason.COMPLETED) && (repeatMode == RepeatMode.ONE_TRACK)) {
            return true;
        }

        // For 4 tracks in SEQUENTIAL order with current 3, position 4 is past the end, so
        // ALL_TRACKS gives track 0 and the other modes give false.
        int position = positionOf(currentIndex) + 1;
        if (position >= tracks.size()) {
            // ONE_TRACK behaves as OFF here: moving past the last track stops.
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = 0;
        }
        currentIndex = indexAt(position);
        return true;
    }

    /**
     * Moves to the previous track in the play order. Before the first track ALL_TRACKS wraps to
     * the last; otherwise the first stays current. Without a current track it moves to the first.
     *
     * @return false when there is no previous track; the current index is then unchanged
     */
    public boolean previous() {
        if (tracks.isEmpty()) {
            currentIndex = -1;
            return false;
        }
        if (!isValidIndex(currentIndex)) {
            currentIndex = indexAt(0);
            return true;
        }

        int position = positionOf(currentIndex) - 1;
        if (position < 0) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            // This is the last position of the play order; in SHUFFLE order that is not
            // necessarily the last track.
            position = tracks.size() - 1;
        }
        currentIndex = indexAt(position);
        return true;
    }

    /**
     * The track index at a position of the play order.
     */
    private int indexAt(int position) {
        if (playOrder != PlayOrder.SHUFFLE) {
            return position;
        }
        if (shuffledOrder == null) {
            shuffle();
        }
        // The order always has one entry per track: the track list cannot change, so every
        // position below size() is in range.
        return shuffledOrder[position];
    }

    /**
     * The position of a track index in the play order.
     */
    private int positionOf(int index) {
        // In SEQUENTIAL order a track's position is its index.
        if (playOrder == PlayOrder.SHUFFLE) {
            if (shuffledOrder == null) {
                shuffle();
            }
            for (int position = 0; position < shuffledOrder.length; position++) {
                if (shuffledOrder[position] == index) {
                    return position;
                }
            }
        }
        return index;
    }

    /**
     * The state the audio service last reported for this list; Stopped until then.
     */
    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState state) {
        playbackState = state;
    }

    /**
     * True when other is the same playlist by content: the same id and the same track URIs in the
     * same order, even as another instance (a list read back from its file matches the one the
     * service holds). False for null.
     */
    public boolean matches(Playlist other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        // TextUtils.equals treats two null ids as equal.
        if (!TextUtils.equals(id, other.id) || (tracks.size() != other.tracks.size())) {
            return false;
        }
        for (int i = 0; i < tracks.size(); i++) {
            // Only the URIs are compared, in order; titles and other fields may differ.
            if (!tracks.get(i).getUri().equals(other.tracks.get(i).getUri())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when other is this very list instance.
     */
    public boolean isSameAs(Playlist other) {
        return (other == this);
    }

    /**
     * True when other is another copy of this same playlist (it {@link #matches(Playlist)} but is
     * not this instance), whose current track and playback state may differ from this one's, as
     * the copy a bound service kept from an earlier screen. A different playlist does not count.
     */
    public boolean differsFrom(Playlist other) {
        // False for this instance, for null and for a different playlist; true only for a matching
        // copy.
        return !isSameAs(other) && matches(other);
    }
}
