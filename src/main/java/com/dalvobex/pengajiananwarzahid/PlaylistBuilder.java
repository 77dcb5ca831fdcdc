package com.dalvobex.pengajiananwarzahid;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a {@link Playlist} from a screen's four track arrays (files, titles, descriptions and
 * types). Entries of type "feed" are expanded: the podcast feed is fetched and each of its items
 * with an enclosure becomes a remote track. Expanding runs on the playlist manager's worker
 * thread, so the builder is also a task that can be cancelled from another thread; it checks for
 * a cancel before each fetch and between the items of a feed.
 */
public class PlaylistBuilder {
    static final String TYPE_REMOTE = "remote";
    static final String TYPE_STREAM = "stream";
    static final String TYPE_FEED = "feed";

    private static final String ITUNES_NAMESPACE = "http://www.itunes.com/dtds/podcast-1.0.dtd";

    /**
     * Volatile because cancel() runs on another thread. The state goes PENDING, RUNNING, then
     * FINISHED or FAILED; fail() and build() never replace CANCELLED.
     */
    private volatile TaskState taskState = TaskState.PENDING;

    private String id;
    private String name;
    private String description;
    private String date;
    private String category;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private PlaylistBuildMode buildMode = PlaylistBuildMode.AUTOMATIC;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String detailActivity;

    /**
     * Starts a list for a screen; its id is the name given with {@link #setName(String)}.
     */
    public PlaylistBuilder(Context context) {
    }

    /**
     * Starts a new build of an existing list, keeping its id and name.
     */
    public PlaylistBuilder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * @param name "folder/name"; the folder holds the list's asset files
     */
    public PlaylistBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public PlaylistBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistBuilder setDate(String date) {
        this.date = date;
        return this;
    }

    public PlaylistBuilder setCategory(String category) {
        this.category = category;
        return this;
    }

    /**
     * Replaces the tracks added so far; a null list leaves none.
     */
    public PlaylistBuilder setTracks(List<AudioItem> tracks) {
        this.tracks.clear();
        if (tracks != null) {
            this.tracks.addAll(tracks);
        }
        return this;
    }

    public PlaylistBuilder setBuildMode(PlaylistBuildMode mode) {
        buildMode = mode;
        return this;
    }

    public PlaylistBuilder setPlayOrder(PlayOrder order) {
        playOrder = order;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    /**
     * @param activityClassName the activity that shows this list's tracks
     */
    public PlaylistBuilder setDetailActivity(String activityClassName) {
        detailActivity = activityClassName;
        return this;
    }

    /**
     * Appends the tracks of the four parallel string arrays with these resource ids.
     */
    public PlaylistBuilder addTracks(Context context, int filesResId, int titlesResId,
            int descriptionsResId, int typesResId) {
        Resources res = context.getResources();

        return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
    }

    /**
     * Appends one track per entry of the parallel arrays: "remote" and "stream" entries as they
     * are, any other entry ("asset") as an asset file, and for a "feed" entry the items of the
     * fetched feed. Stops at a cancel request; a feed that cannot be fetched or read fails the
     * build.
     */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions,
            String[] types) {
        // Only a pending build starts running, so a build cancelled or failed earlier adds no
        // tracks in a later call.
        if (taskState == TaskState.PENDING) {
            taskState = TaskState.RUNNING;
        }

        // The loop re-reads the state, so a cancel or a failed feed stops it before the next
        // entry. titles, descriptions and types must have at least files.length entries.
        for (int i = 0; (i < files.length) && (taskState == TaskState.RUNNING); i++) {
            String type = types[i];

            if (TYPE_FEED.equals(type)) {
                try {
                    // A failure keeps the tracks of earlier entries and of the feed items already
                    // read, but build() then returns null.
                    addFeedTracks(files[i]);
                } catch (IOException e) {
                    e.printStackTrace();
                    fail();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    fail();
                }
            } else {
                // Any other type, null included, is taken as an asset file.
                MediaSource source = TYPE_STREAM.equals(type) ? MediaSource.STREAM
                        : TYPE_REMOTE.equals(type) ? MediaSource.REMOTE : MediaSource.ASSET;
                tracks.add(new AudioItem(source, files[i], titles[i], descriptions[i]));
            }
        }
        return this;
    }

    /**
     * Fetches the RSS feed at feedUrl and appends a remote track for each item with an
     * enclosure: its title, description, pubDate, itunes:duration and the enclosure URL.
     */
    private void addFeedTracks(String feedUrl) throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
        // Timeouts are in ms: 15 s to connect and 30 s per read, so a stalled server cannot hold
        // the worker thread forever.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);

        try {
            InputStream in = connection.getInputStream();
            try {
                XmlPullParser parser = Xml.newPullParser();
                // With namespaces on, getName() is the local name. itunes:duration arrives as
                // "duration" in the iTunes namespace, and plain RSS tags have the empty namespace.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                // A null encoding lets the parser take it from the XML declaration.
                parser.setInput(in, null);

                boolean inItem = false;
                String title = "";
                String itemDescription = "";
                String pubDate = "";
                int duration = 0;
                String enclosureUrl = null;

                int event = parser.getEventType();
                // A cancel ends the read at the next event; items already added stay in tracks.
                while ((event != XmlPullParser.END_DOCUMENT) && !isCancelled()) {
                    if (event == XmlPullParser.START_TAG) {
                        String tag = parser.getName();
                        String namespace = parser.getNamespace();

                        // Each item starts with empty fields, so nothing carries over from the
                        // previous item.
                        if ("item".equals(tag) && "".equals(namespace)) {
                            inItem = true;
                            title = "";
                            itemDescription = "";
                            pubDate = "";
                            duration = 0;
                            enclosureUrl = null;
                        } else if (inItem && "".equals(namespace)) {
                            if ("title".equals(tag)) {
                                // nextText() reads up to the matching end tag and throws if the
                                // element has child elements.
                                title = parser.nextText().trim();
                            } else if ("description".equals(tag)) {
                                itemDescription = parser.nextText().trim();
                            } else if ("pubDate".equals(tag)) {
                                pubDate = parser.nextText().trim();
                            } else if ("enclosure".equals(tag)) {
                                // The url attribute of the last enclosure in an item wins.
                                enclosureUrl = parser.getAttributeValue(null, "url");
                            }
                        } else if (inItem && ITUNES_NAMESPACE.equals(namespace)
                                && "duration".equals(tag)) {
                            duration = parseDuration(parser.nextText());
                        }
                    } else if ((event == XmlPullParser.END_TAG) && "item".equals(parser.getName())
                            && "".equals(parser.getNamespace())) {
                        inItem = false;
                        // Items without an enclosure url have nothing to play and are dropped.
                        if ((enclosureUrl != null) && (enclosureUrl.length() > 0)) {
                            AudioItem item = new AudioItem(MediaSource.REMOTE, enclosureUrl, title,
                                    itemDescription);
                            item.date = pubDate;
                            item.duration = duration;
                            tracks.add(item);
                        }
                    }
                    event = parser.next();
                }
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Seconds of an itunes:duration value: "SS", "MM:SS" or "HH:MM:SS"; 0 when unreadable.
     */
    private static int parseDuration(String text) {
        int seconds = 0;
        try {
            // Each part multiplies the total so far by 60. "1:02:03" gives ((1 × 60) + 2) × 60 + 3
            // = 3723, and "45" gives 45. Any part that is not a whole number, empty text included,
            // gives 0.
            for (String part : text.trim().split(":")) {
                seconds = (seconds * 60) + Integer.parseInt(part.trim());
            }
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        return seconds;
    }

    /**
     * The built list, stamped with the build time; null when the build was cancelled or a feed
     * failed.
     */
    public Playlist build() {
        // A stopped build yields no list at all, not a partial one.
        if ((taskState == TaskState.CANCELLED) || (taskState == TaskState.FAILED)) {
            return null;
        }

        // Without an id from the second constructor, the name serves as the id.
        Playlist playlist = new Playlist((id != null) ? id : name, name, tracks);
        playlist.description = description;
        playlist.date = date;
        playlist.category = category;
        playlist.buildMode = buildMode;
        playlist.setPlayOrder(playOrder);
        playlist.setRepeatMode(repeatMode);
        playlist.detailActivity = detailActivity;
        playlist.expandedTime = System.currentTimeMillis();

        // A cancel that arrives while the list is assembled stays CANCELLED, though the list is
        // still returned.
        if (taskState != TaskState.CANCELLED) {
            taskState = TaskState.FINISHED;
        }
        return playlist;
    }

    /**
     * A cancel outranks a failure: a cancelled build never reports FAILED.
     */
    private void fail() {
        if (taskState != TaskState.CANCELLED) {
            taskState = TaskState.FAILED;
        }
    }

    public boolean isPending() {
        return (taskState == TaskState.PENDING);
    }

    public boolean isRunning() {
        return (taskState == TaskState.RUNNING);
    }

    public boolean isCancelled() {
        return (taskState == TaskState.CANCELLED);
    }

    /**
     * Marks the build cancelled, also after it ended; a running build stops at its next check.
     */
    public void cancel() {
        taskState = TaskState.CANCELLED;
    }
}
