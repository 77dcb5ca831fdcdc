package com.dalvobex.pengajiananwarzahid;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache entries in memory, keyed by item URI. Travels between the cache service and the
 * saver and loader services as a Parcelable, and is stored in a file by writeTo/readFrom. The
 * listener is not parceled or stored. Every access is synchronized, because background tasks read
 * and write the map while receivers change it on the main thread.
 */
public class AudioCacheMap implements CacheStore, Parcelable {

    /**
     * Shared empty map; the service replaces it by a map of its own before writing.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Version of the file format written by writeTo.
     */
    private static final int FILE_VERSION = 1;

    /**
     * Directory of the downloaded files; the app's cache directory on external storage, set from
     * a Context when one is at hand.
     */
    private static volatile String cacheDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.dalvobex.pengajiananwarzahid/cache";

    /**
     * Guarded by this. LinkedHashMap keeps first-insertion order, so writeTo and writeToParcel
     * emit entries in the order items were first touched; updating an entry does not move it.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Points the map at the directory the system gives the app (Context.getExternalCacheDir);
     * a null directory (storage not mounted) keeps the current one.
     */
    static void setCacheDir(File dir) {
        if (dir != null) {
            cacheDirPath = dir.getAbsolutePath();
        }
    }

    /**
     * Entry of the item, created with default values when it does not exist yet.
     */
    private CacheItem entry(String itemName) {
        // Caller must hold the lock; every caller here runs inside a synchronized block or method.
        CacheItem item = items.get(itemName);
        if (item == null) {
            item = new CacheItem();
            items.put(itemName, item);
        }
        return item;
    }

    @Override
    public synchronized boolean containsItem(String itemName) {
        return items.containsKey(itemName);
    }

    @Override
    public synchronized CacheItem getCacheItem(String itemName) {
        CacheItem item = items.get(itemName);
        return (item != null ? item : CacheItem.empty());
    }

    @Override
    public String getCacheDirPath() {
        return cacheDirPath;
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized boolean isCached(String itemName) {
        CacheItem item = items.get(itemName);
        return (item != null && item.downloaded);
    }

    @Override
    public void setItemStatus(String itemName, int progress, CacheStatus status) {
        CacheListener changed;
        synchronized (this) {
            CacheItem item = entry(itemName);
            item.progress = progress;
            // The listener is captured only when the status really changes, so the same status set
            // twice notifies once. Progress alone never notifies.
            changed = (item.status != status ? listener : null);
            item.status = status;
        }
        // The listener sends a broadcast; it is called outside the lock.
        if (changed != null) {
            changed.onStatusChanged(itemName, status);
        }
    }

    @Override
    public void setStatus(String itemName, CacheStatus status) {
        CacheListener changed;
        synchronized (this) {
            CacheItem item = entry(itemName);
            changed = (item.status != status ? listener : null);
            item.status = status;
        }
        if (changed != null) {
            changed.onStatusChanged(itemName, status);
        }
    }

    @Override
    public synchronized void setProgress(String itemName, int progress) {
        entry(itemName).progress = progress;
    }

    @Override
    public synchronized void setFilePath(String itemName, String fileName) {
        // Null is stored as "" because writeTo passes filePath to writeUTF, which throws on null.
        entry(itemName).filePath = (fileName != null ? fileName : "");
    }

    @Override
    public synchronized void setDownloaded(String itemName, boolean downloaded) {
        entry(itemName).downloaded = downloaded;
    }

    /**
     * Last path segment of the item's URI, decoded; empty when it has none.
     */
    @Override
    public String getDisplayName(String item) {
        String name = (item != null ? Uri.parse(item).getLastPathSegment() : null);
        return (name != null ? name : "");
    }

    @Override
    public synchronized String getFilePath(String itemName) {
        CacheItem item = items.get(itemName);
        return (item != null ? item.filePath : "");
    }

    @Override
    public synchronized int getProgress(String itemName) {
        CacheItem item = items.get(itemName);
        return (item != null ? item.progress : 0);
    }

    @Override
    public synchronized CacheStatus getStatus(String itemName) {
        CacheItem item = items.get(itemName);
        return (item != null ? item.status : CacheStatus.NONE);
    }

    /**
     * The file name is a hash of the whole URI, so that equal names from different places do not
     * collide, followed by the URI's last path segment without its query, which keeps the
     * extension.
     */
    @Override
    public String createFilePath(String itempath) {
        String name = itempath;
        int end = name.indexOf('?');
        if (end < 0) {
            end = name.indexOf('#');
        }
        if (end >= 0) {
            name = name.substring(0, end);
        }
        // Everything outside letters, digits, '.', '_' and '-' becomes '_', so "my file.mp3" gives
        // "my_file.mp3". A URI ending in '/' leaves an empty name, and the result ends in "_".
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        // The hash is taken of the full URI, query included. toHexString prints a negative hash in
        // two's complement (-1 gives "ffffffff"), so the prefix never has a minus sign and has at
        // most 8 digits.
        return getCacheDirPath() + "/" + Integer.toHexString(itempath.hashCode()) + "_" + name;
    }


    //XXX FILE

    /**
     * Writes the entries: version, count, then per entry the URI, status name, progress, file path
     * and downloaded flag.
     */
    synchronized void writeTo(DataOutput out) throws IOException {
        // readFrom rejects any other version, so a change of the layout below needs a new
        // FILE_VERSION, or old files must still read.
        out.writeInt(FILE_VERSION);
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            out.writeUTF(e.getKey());
            // Stored by enum name. Renaming or removing a CacheStatus constant makes files that
            // hold it fail to load.
            out.writeUTF(item.status.name());
            out.writeInt(item.progress);
            out.writeUTF(item.filePath);
            out.writeBoolean(item.downloaded);
        }
    }

    /**
     * Reads a map written by writeTo.
     */
    static AudioCacheMap readFrom(DataInput in) throws IOException {
        int version = in.readInt();
        if (version != FILE_VERSION) {
            throw new IOException("Unknown cache file version " + version);
        }
        AudioCacheMap map = new AudioCacheMap();
        // A negative count reads no entries and gives an empty map.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = in.readUTF();
            CacheItem item = new CacheItem();
            try {
                item.status = CacheStatus.valueOf(in.readUTF());
            } catch (IllegalArgumentException e) {
                // One unknown status fails the whole load, which the loader answers with ERROR
                // rather than dropping the entry.
                throw new IOException("Unknown cache status", e);
            }
            item.progress = in.readInt();
            item.filePath = in.readUTF();
            item.downloaded = in.readBoolean();
            // A duplicate key keeps the last entry read.
            map.items.put(key, item);
        }
        return map;
    }


    //XXX PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        // This layout must match CREATOR field by field. Unlike the file, it carries no version.
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            dest.writeString(e.getKey());
            dest.writeString(item.status.name());
            dest.writeInt(item.progress);
            dest.writeString(item.filePath);
            dest.writeInt(item.downloaded ? 1 : 0);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel source) {
            AudioCacheMap map = new AudioCacheMap();
            int count = source.readInt();
            for (int i = 0; i < count; i++) {
                String key = source.readString();
                CacheItem item = new CacheItem();
                // Unlike readFrom, an unknown status name throws IllegalArgumentException here,
                // not IOException.
                item.status = CacheStatus.valueOf(source.readString());
                item.progress = source.readInt();
                item.filePath = source.readString();
                item.downloaded = (source.readInt() != 0);
                map.items.put(key, item);
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
