package com.dalvobex.pengajiananwarzahid;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist as a JSON file in the app's files directory, with the time the list was
 * expanded, and reads it back. Used by the playlist managers on their worker thread; a cancel
 * from another thread sets {@link #taskState} to CANCELLED, which no later step replaces.
 */
public class PlaylistCache {
    /**
     * The expansion time of the loaded list, in ms since the epoch; set by
     * {@link #load(Context, String)}.
     */
    volatile long timestamp;

    /**
     * start() moves any state but CANCELLED to RUNNING, so a finished or failed cache can run
     * again.
     */
    volatile TaskState taskState = TaskState.PENDING;

    private final Playlist playlist;

    /**
     * The file content read by load.
     */
    private JSONObject content;

    /**
     * A cache for loading a saved list.
     */
    public PlaylistCache() {
        this(null);
    }

    /**
     * A cache for saving this list.
     */
    public PlaylistCache(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the saved list and its {@link #timestamp}. Does nothing once cancelled.
     *
     * @throws java.io.FileNotFoundException when there is no such file
     * @throws IOException when the file cannot be read or is not a saved playlist
     */
    public void load(Context context, String fileName) throws IOException {
        if (!start()) {
            return;
        }

        // Any exception leaves done false, so finish() records FAILED while the exception still
        // reaches the caller.
        boolean done = false;
        try {
            InputStream in = context.openFileInput(fileName);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }

            // UTF-8 is the charset save() writes with.
            content = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            // A missing or non-numeric timestamp fails the load as not a saved playlist.
            timestamp = content.getLong("timestamp");
            done = true;
        } catch (JSONException e) {
            throw new IOException("Not a saved playlist: " + fileName, e);
        } finally {
            finish(done);
        }
    }

    /**
     * The list read by {@link #load(Context, String)}, or null when nothing was read.
     */
    public Playlist readPlaylist(Context context) throws IOException {
        // content stays null when load was not run, was cancelled, or failed before parsing.
        if (content == null) {
            return null;
        }

        try {
            JSONArray items = content.getJSONArray("tracks");
            List<AudioItem> tracks = new ArrayList<AudioItem>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject entry = items.getJSONObject(i);
                // valueOf throws IllegalArgumentException on an unknown source name; below, it is
                // reported as an IOException.
                AudioItem item = new AudioItem(MediaSource.valueOf(entry.getString("source")),
                        entry.getString("uri"), entry.getString("title"),
                        entry.getString("description"));
                // Every track key is required; a missing one fails the whole read.
                item.artist = entry.getString("artist");
                item.album = entry.getString("album");
                item.genre = entry.getString("genre");
                item.date = entry.getString("date");
                item.duration = entry.getInt("duration");
                tracks.add(item);
            }

            // Unlike the track fields, the list's own fields may be absent and come back null.
            Playlist list = new Playlist(optString(content, "id"), optString(content, "name"), tracks);
            list.description = optString(content, "description");
            list.date = optString(content, "date");
            list.category = optString(content, "category");
            // The list keeps the expansion time that was saved, not the load time.
            list.expandedTime = timestamp;
            return list;
        } catch (JSONException e) {
            throw new IOException("Not a saved playlist", e);
        } catch (IllegalArgumentException e) {
            throw new IOException("Not a saved playlist", e);
        }
    }

    /**
     * Writes the list with its expansion time, replacing the file. Does nothing once cancelled.
     */
    public void save(Context context, String fileName) throws IOException {
        if (!start()) {
            return;
        }

        boolean done = false;
        try {
            JSONArray items = new JSONArray();
            // Needs the list given to the one-argument constructor; the no-argument cache has
            // none.
            for (AudioItem item : playlist.getTracks()) {
                JSONObject entry = new JSONObject();
                entry.put("source", item.source.name());
                entry.put("uri", item.uri);
                entry.put("title", item.title);
                entry.put("description", item.description);
                entry.put("artist", item.artist);
                entry.put("album", item.album);
                entry.put("genre", item.genre);
                entry.put("date", item.date);
                entry.put("duration", item.duration);
                items.put(entry);
            }

            JSONObject json = new JSONObject();
            // load() reads this back as the cache's timestamp.
            json.put("timestamp", playlist.expandedTime);
            json.put("id", playlist.getId());
            json.put("name", playlist.getName());
            json.put("description", playlist.getDescription());
            json.put("date", playlist.getDate());
            json.put("category", playlist.getCategory());
            json.put("tracks", items);

            // MODE_PRIVATE truncates any existing file of this name.
            OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            done = true;
        } catch (JSONException e) {
            throw new IOException("Cannot save the playlist", e);
        } finally {
            finish(done);
        }
    }

    /**
     * A value that save left out because it was null comes back as null.
     */
    private static String optString(JSONObject json, String key) throws JSONException {
        return json.has(key) ? json.getString(key) : null;
    }

    /**
     * Moves a pending task to RUNNING; false when it was cancelled.
     */
    private boolean start() {
        // A cancel before or between runs keeps the task from starting.
        if (taskState == TaskState.CANCELLED) {
            return false;
        }
        taskState = TaskState.RUNNING;
        return true;
    }

    /**
     * A cancel during the run is kept instead of FINISHED or FAILED.
     */
    private void finish(boolean done) {
        if (taskState != TaskState.CANCELLED) {
            taskState = done ? TaskState.FINISHED : TaskState.FAILED;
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

    public boolean isFailed() {
        return (taskState == TaskState.FAILED);
    }
}
