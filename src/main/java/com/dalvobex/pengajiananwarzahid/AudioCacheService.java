/*
 * Runs as an Android service that owns an audio cache store and answers store queries by passing
 * them to it. It also turns start commands into cache saves, cache loads, downloads and deletions.
 * Saving, loading and downloading are handed to the AudioCacheSaver, AudioCacheLoader and
 * FileDownloader services. Their result broadcasts come back through three nested receivers, which
 * update the store and the shared saving, loading and pending file-name fields, then re-broadcast
 * under the service's own AudioCache actions. Switching to another cache file takes two steps: the
 * current file is saved first, and the saver's reply starts the load of the pending file. onCreate
 * must run first to set the store's listener and register the receivers; onDestroy unregisters
 * them, starts a save of the current file if one was loaded, and drops the store.
 */
package com.dalvobex.pengajiananwarzahid;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements CacheStore by delegating to the inner store; every delegating method falls back to a
 * fixed default (false, empty text, -1, CacheItem.empty() or CacheStatus.NONE) once cache is null
 * after onDestroy.
 */
public class AudioCacheService extends Service implements CacheStore {

    /**
     * Name of the file the current store was loaded from; it stays empty until a LOADED reply
     * arrives, and requestFile compares against it to choose between loading at once and saving
     * first.
     */
    String cacheFileName = "";
    /**
     * File requested while a different one was current; it is loaded once the save of the current
     * file replies SAVED, CANCELLED or ERROR, and is cleared as soon as a load of it starts.
     */
    String pendingFileName = "";
    /**
     * The live store; a LOADED reply replaces this object with the map carried in the broadcast
     * and onDestroy sets it to null, so any other reference to an earlier store goes stale.
     */
    CacheStore cache    = new AudioCacheMap();
    CacheListener listener;

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver  saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    private final Handler handler = new Handler();

    boolean saving;
    boolean loading;
    /**
     * File name of the save in progress, or empty; saver replies are matched against it, and
     * saveCache skips a second request for the same name while it is set.
     */
    String  savingFileName;
    /**
     * Same role for loads: loader replies whose FILENAME differs are ignored, and loadCache will
     * not restart a load of this name while it is set.
     */
    String  loadingFileName;


    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this instance.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        // The static AudioCacheMap.EMPTY instance is swapped for a fresh map, so the listener set
        // next is never placed on that shared object.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        // The listener is attached before any receiver is registered, so no helper reply can reach
        // the store before it has one.
        cache.setListener(new ServiceCacheListener(this));
        // Downloads go to the cache directory the system gives the app on external storage.
        AudioCacheMap.setCacheDir(getExternalCacheDir());

        // Each receiver is created and registered only while its field is null, and onDestroy
        // nulls the fields after unregistering, so one instance never holds a receiver registered
        // twice.
        if (downloaderReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.dalvobex.pengajiananwarzahid.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.dalvobex.pengajiananwarzahid.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.dalvobex.pengajiananwarzahid.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.dalvobex.pengajiananwarzahid.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, intentFilter);
            }
        }

        if (saverReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.dalvobex.pengajiananwarzahid.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.dalvobex.pengajiananwarzahid.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.dalvobex.pengajiananwarzahid.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, intentFilter);
                saving = false;
                savingFileName = "";
            }
        }

        if (loaderReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.dalvobex.pengajiananwarzahid.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.dalvobex.pengajiananwarzahid.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.dalvobex.pengajiananwarzahid.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, intentFilter);
                loading = false;
                loadingFileName = "";
            }
        }

    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // From API level TIRAMISU on, the receiver is registered as not exported, so broadcasts
        // from other apps are not delivered to it; older levels use the two-argument call, which
        // has no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // The receivers are removed before the final save, so this instance no longer handles the
        // saver's reply to that save, and a pending file name is never acted on after this point.
        if (downloaderReceiver != null) {
            this.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            this.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            // Clearing savingFileName here also lets the saveCache call below go ahead, even if a
            // save of the same file was still running.
            savingFileName = "";
        }

        if (loaderReceiver != null) {
            this.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }

        // Runs while cache is still set, because saveCache returns early on null; if no file was
        // ever loaded, cacheFileName is empty and nothing is saved.
        saveCache(cacheFileName);

        if (cache != null) {
            // With the listener detached and cache null, the delegating methods return their
            // defaults, and saveCache, loadCache, download, cancelDownload and deleteCachedFile
            // all return early.
            cache.setListener(null);
        }
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.dalvobex.pengajiananwarzahid.AudioCache.action.START")) {
        } else if (action.equals("com.dalvobex.pengajiananwarzahid.AudioCache.action.SAVE_CACHE")) {
            // A missing or empty FILENAME extra falls back to the default cache file name.
            // LOAD_CACHE uses the same default, so a save and a later load sent without names use
            // the same file.
            String fileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                fileName = "com.dalvobex.pengajiananwarzahid_cache.dat";
            }
            saveCache(fileName);
        } else if (action.equals("com.dalvobex.pengajiananwarzahid.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                fileName = "com.dalvobex.pengajiananwarzahid_cache.dat";
            }
            loadCache(fileName);
        } else if (action.equals("com.dalvobex.pengajiananwarzahid.AudioCache.action.SET_ITEM")) {
        } else if (action.equals("com.dalvobex.pengajiananwarzahid.AudioCache.action.DOWNLOAD")) {
            // Both flags default to false when their extras are absent; a missing FROM_URI arrives
            // as null, which download rejects by returning false.
            download(  intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI")
                     , intent.getBooleanExtra("com.dalvobex.pengajiananwarzahid.extra.OVERWRITE", false)
                     , intent.getBooleanExtra("com.dalvobex.pengajiananwarzahid.extra.AUTOPLAY", false));
        } else if (action.equals("com.dalvobex.pengajiananwarzahid.AudioCache.action.DELETE")) {
            // The boolean result of deleteCachedFile is not used here.
            deleteCachedFile(intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI"));
        }
        // START_NOT_STICKY: if the system kills the process, it does not recreate the service just
        // to deliver a null intent.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind, not onBind, when clients bind again
        // after all of them have unbound.
        return true;
    }


    @Override
    public final boolean containsItem(String itemName) {
        return (cache != null ? cache.containsItem(itemName) : false);
    }

    @Override
    public final CacheItem getCacheItem(String itemName) {
        return (cache != null ? cache.getCacheItem(itemName) : CacheItem.empty());
    }

    @Override
    public final String getCacheDirPath() {
        return (cache != null ? cache.getCacheDirPath() : "");
    }

    @Override
    public final void setListener(CacheListener listener) {
        // Stores the listener on the service only; it is not passed to the inner store, which
        // keeps the listener set in onCreate or by a LOADED reply.
        this.listener = listener;
    }

    @Override
    public final boolean isCached(String itemName) {
        return (cache != null ? cache.isCached(itemName) : false);
    }

    @Override
    public final void setItemStatus(String itemName, int market, CacheStatus status) {
        if (cache != null) {
            cache.setItemStatus(itemName, market, status);
        }
    }

    @Override
    public final void setStatus(String itemName, CacheStatus status) {
        if (cache != null) {
            cache.setStatus(itemName, status);
        }
    }

    @Override
    public final void setProgress(String itemName, int progress) {
        if (cache != null) {
            cache.setProgress(itemName, progress);
        }
    }

    @Override
    public final void setFilePath(String itemName, String fileName) {
        if (cache != null) {
            cache.setFilePath(itemName, fileName);
        }
    }

    @Override
    public final void setDownloaded(String itemName, boolean downloaded) {
        if (cache != null) {
            cache.setDownloaded(itemName, downloaded);
        }
    }

    @Override
    public final String getDisplayName(String item) {
        return (cache != null ? cache.getDisplayName(item) : "");
    }

    @Override
    public final String getFilePath(String itemName) {
        return (cache != null ? cache.getFilePath(itemName) : "");
    }

    @Override
    public final int getProgress(String itemName) {
        return (cache != null ? cache.getProgress(itemName) : -1);
    }

    @Override
    public final CacheStatus getStatus(String itemName) {
        return (cache != null ? cache.getStatus(itemName) : CacheStatus.NONE);
    }

    @Override
    public final String createFilePath(String itempath) {
        return (cache != null ? cache.createFilePath(itempath) : "");
    }


    //XXX SAVING & LOADING

    final void saveCache(String filename) {
        // A request for a different file while a save is running replaces savingFileName, so the
        // saver receiver then ignores the reply for the earlier save.
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFileName)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // The cast requires cache to be an AudioCacheMap, because the map itself travels to
            // AudioCacheSaver as an intent extra.
            intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME", filename);
            saving = true;
            savingFileName = filename;
            startService(intent);
        }
    }

    final void loadCache(String filename) {
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(loadingFileName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME", filename);
            loading = true;
            loadingFileName = filename;
            startService(intent);
            // Starting a load of the pending file counts as acting on it, so the pending name is
            // cleared here.
            if (filename.equals(pendingFileName)) {
                pendingFileName = "";
            }
        }
    }

    /**
     * Example: with a.dat loaded and b.dat requested, pendingFileName becomes b.dat and a.dat is
     * saved, and the saver's reply for a.dat then calls loadCache with b.dat. With nothing loaded
     * yet, b.dat is loaded at once. Requesting a.dat again only clears any pending name.
     */
    public final void requestFile(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return;
        }
        if (cacheFileName == null || cacheFileName.length() == 0) {
            loadCache(fileName);
        } else if (!fileName.equals(cacheFileName)) {
            // save the current cache first; the requested one is loaded once saving finishes
            pendingFileName = fileName;
            // If a save of cacheFileName is already running, saveCache skips this call, but the
            // pending name stays set and is picked up when that running save replies.
            saveCache(cacheFileName);
        } else {
            pendingFileName = "";
        }
    }


    //XXX DOWNLOADING & DELETING

    public final boolean download(String itemName, boolean overwrite, boolean autoplay) {
        // Returns true when the file is already present or a download was handed to
        // FileDownloader. It returns false when cache or itemName is missing or the NetworkUtil
        // check fails. True does not mean the file has arrived.
        if (cache == null || itemName == null || itemName.length() <= 0) {
            return false;
        }
        // With overwrite false, a cached item whose file still exists is set to READY and reported
        // through ALREADY_IN_CACHE with its path and the autoplay flag. If the recorded file is
        // gone, the code falls through and downloads the item again.
        if (!overwrite && cache.isCached(itemName)) {
            String path = cache.getFilePath(itemName);
            File tempFile = new File(path);
            if (tempFile.exists()) {
                cache.setStatus(itemName, CacheStatus.READY);
                Intent intent = new Intent();
                intent.setAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI", itemName);
                intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.TO_PATH", path);
                intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.AUTOPLAY", autoplay);
                sendBroadcast(intent);
                return true;
            }
        }
        // Returns false without changing status when the storage is not writable, so the item is
        // not left QUEUED.
        if (!NetworkUtil.isAvailable()) {
            return false;
        }

        // Status becomes QUEUED before the request is sent; FileDownloader's DOWNLOADING and
        // DOWNLOADED replies move it on through the receiver below.
        cache.setStatus(itemName, CacheStatus.QUEUED);
        File tempFolder = new File(cache.getCacheDirPath());
        // mkdirs creates the cache directory and any missing parents; its boolean result is
        // ignored, since it is also false when the directory already exists.
        tempFolder.mkdirs();
        String path = cache.createFilePath(itemName);
        // The new path is stored before the intent is built, and TO_PATH is read back from the
        // store, so the intent and the store hold the same path.
        cache.setFilePath(itemName, path);

        final Intent downloadIntent = new Intent(this, FileDownloader.class);
        downloadIntent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI", itemName);
        downloadIntent.putExtra("com.dalvobex.pengajiananwarzahid.extra.TO_PATH", cache.getFilePath(itemName));
        downloadIntent.putExtra("com.dalvobex.pengajiananwarzahid.extra.ACCEPT_HEADER", "audio/*");
        downloadIntent.putExtra("com.dalvobex.pengajiananwarzahid.extra.AUTOPLAY", autoplay);
        // The downloader always gets OVERWRITE false; the overwrite argument only decides whether
        // the cache check above is skipped.
        downloadIntent.putExtra("com.dalvobex.pengajiananwarzahid.extra.OVERWRITE", false);

        final ArrayList<String> refusepatterns = new ArrayList<String>();
        refusepatterns.add("text/html");
        downloadIntent.putStringArrayListExtra("com.dalvobex.pengajiananwarzahid.extra.UNACCEPTABLE_MIME_TYPES", refusepatterns);
        startService(downloadIntent);
        return true;
    }

    /**
     * Only items whose status is QUEUED or DOWNLOADING get a CANCEL request; items in any other
     * status are left alone. The status itself changes to CANCELLED only when FileDownloader
     * replies.
     */
    public final void cancelDownload(String itemName) {
        if (cache == null || itemName == null || itemName.length() <= 0) {
            return;
        }
        CacheStatus status = cache.getStatus(itemName);
        // A QUEUED item is cancelled too: FileDownloader drops it when its turn comes.
        if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
            final Intent cancelIntent = new Intent("com.dalvobex.pengajiananwarzahid.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
            cancelIntent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI", itemName);
            startService(cancelIntent);
        }
    }

    /**
     * Returns true for any item the store reports as cached, even when its recorded path is empty
     * and nothing is done. It returns false when the item is not cached, the inputs are missing or
     * the NetworkUtil check fails.
     */
    public final boolean deleteCachedFile(String itemName) {
        if (cache == null || itemName == null || itemName.length() <= 0) {
            return false;
        }
        // Deleting needs writable storage; otherwise it returns false without touching the file.
        if (!NetworkUtil.isAvailable()) {
            return false;
        }
        if (cache.isCached(itemName)) { //if the file is cached, delete it
            String filePath = cache.getFilePath(itemName);
            if (filePath != null && filePath.length() > 0) {
                File tempFile = new File(filePath);
                if (tempFile.exists()) {
                    // An existing file is handed to FileDeleteTask with a DeleteCallback that
                    // carries the service, item name and path; the store is not updated here.
                    new FileDeleteTask(new DeleteCallback(this, itemName, filePath)).execute(new String[]{filePath});
                } else {
                    // When the recorded file is already gone, the entry is marked not downloaded
                    // and READY at once, with no broadcast from here.
                    cache.setDownloaded(itemName, false);
                    cache.setStatus(itemName, CacheStatus.READY);
                }
            }
            return true;
        }
        return false;
    }


    //XXX BROADCASTER FUNCTIONS

    final void broadcastDownloading(String fromUri, String toFile) {
        // Every broadcast here carries CATEGORY_DEFAULT and reuses the extra keys that the
        // receivers below read from the helper services (FROM_URI, TO_PATH, FILENAME, FILE), so
        // both sides read them the same way.
        final Intent intent = new Intent();
        intent.setAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI", fromUri);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.TO_PATH", toFile);
        sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromUri, String toFile, boolean autoplay) {
        final Intent intent = new Intent();
        intent.setAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI", fromUri);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.TO_PATH", toFile);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toFile) {
        final Intent intent = new Intent();
        intent.setAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI", fromUri);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.TO_PATH", toFile);
        sendBroadcast(intent);
    }

    final void broadcastSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Three methods share the ERROR action: this one carries only an empty FILE,
     * broadcastErrorMessage adds ERROR_MESSAGE with the item in FILE, and broadcastErrorFile sends
     * only the item. A receiver tells them apart by which extras are set.
     */
    final void broadcastError() {
        final Intent intent = new Intent();
        intent.setAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FILE is put as an empty string rather than left out, so a reader of FILE gets empty
        // text, not null.
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String fromUri, String errorMessage) {
        final Intent intent = new Intent();
        intent.setAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FILE", fromUri);
        sendBroadcast(intent);
    }

    final void broadcastErrorFile(String errorItem) {
        final Intent intent = new Intent();
        intent.setAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FILE", errorItem);
        sendBroadcast(intent);
    }

    /**
     * Used for cancelled saves and cancelled loads alike; FILENAME is the cache file name, not a
     * download URI.
     */
    final void broadcastCancelled(String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * The status goes out as its enum name, so a receiver can turn it back with
     * CacheStatus.valueOf.
     */
    final void broadcastStatusChange(String fileName, CacheStatus status) {
        final Intent intent = new Intent();
        intent.setAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.STATUS", status.name());
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FILE", fileName);
        sendBroadcast(intent);
    }

    /**
     * Maps FileDownloader results onto the store and re-broadcasts them. A reply whose FROM_URI is
     * empty or not in the current store is dropped, which also drops replies for items of a store
     * that a later load replaced.
     */
    static class FileDownloaderReceiver extends BroadcastReceiver
    {

        final AudioCacheService service;

        FileDownloaderReceiver(AudioCacheService service)
        {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.dalvobex.pengajiananwarzahid.FileDownloader.broadcast.DOWNLOADING".equals(action))
            {
                String fromUri = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri))
                {
                    String toFile = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.TO_PATH");
                    service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
                    service.broadcastDownloading(fromUri, toFile);
                }
            }
            // This is a separate if, not an else-if: a DOWNLOADING action also reaches the else
            // below, where it matches neither CANCELLED nor ERROR, so nothing more happens.
            if ("com.dalvobex.pengajiananwarzahid.FileDownloader.broadcast.DOWNLOADED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri))
                {
                    String toFile = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.TO_PATH");
                    // The downloaded flag is set before the status, so it is already true when the
                    // status changes to DOWNLOADED.
                    service.cache.setDownloaded(fromUri, true);
                    service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra("com.dalvobex.pengajiananwarzahid.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(fromUri, toFile, autoplay);
                }
            } else
            {
                if ("com.dalvobex.pengajiananwarzahid.FileDownloader.broadcast.CANCELLED".equals(action))
                {
                    String fromUri = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI");
                    if (fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri))
                    {
                        // A cancelled download only changes the status; no AudioCache broadcast is
                        // sent from here.
                        service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
                    }
                } else
                if ("com.dalvobex.pengajiananwarzahid.FileDownloader.broadcast.ERROR".equals(action))
                {
                    String fromUri = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI");
                    if (fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri))
                    {
                        service.cache.setStatus(fromUri, CacheStatus.ERROR);
                        String errorItem = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.ERROR_MESSAGE");
                        // A non-empty error message is passed on in ERROR_MESSAGE, with the item URI
                        // in FILE.
                        if (errorItem != null && errorItem.length() > 0)
                        {
                            service.broadcastErrorMessage(fromUri, errorItem);
                        } else
                        {
                            service.broadcastError();
                        }
                    }
                }
            }
        }
    }

    /**
     * Ends a save started by saveCache. SAVED, CANCELLED and ERROR each re-broadcast, clear the
     * saving fields and then load any pending file, so a failed or cancelled save still moves on
     * to the requested file. Replies whose FILENAME differs from savingFileName are ignored.
     */
    static class AudioCacheSaverReceiver extends BroadcastReceiver
    {

        final AudioCacheService service;

        AudioCacheSaverReceiver(AudioCacheService service)
        {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.dalvobex.pengajiananwarzahid.AudioCacheSaver.broadcast.SAVED".equals(action))
            {
                String fileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME");
                if (fileName != null && fileName.equals(service.savingFileName))
                {
                    service.broadcastSaved(fileName);
                    service.saving = false;
                    service.savingFileName = "";
                    // savingFileName is cleared before the pending load. pendingFileName is
                    // cleared after it as well, because loadCache leaves it set when it returns
                    // early, for example when the same file is already loading.
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0)
                    {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            } else if ("com.dalvobex.pengajiananwarzahid.AudioCacheSaver.broadcast.CANCELLED".equals(action))
            {
                String fileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME");
                if (fileName != null && fileName.equals(service.savingFileName))
                {
                    service.broadcastCancelled(fileName);
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0)
                    {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            } else if ("com.dalvobex.pengajiananwarzahid.AudioCacheSaver.broadcast.ERROR".equals(action))
            {
                String fileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME");
                if (fileName != null && fileName.equals(service.savingFileName))
                {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0)
                    {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Ends a load started by loadCache. Only LOADED changes the store: the map carried in
     * AUDIO_CACHE replaces service.cache, and cacheFileName becomes the loaded name. CANCELLED and
     * ERROR keep the current store and file name and only clear the loading fields.
     */
    static class AudioCacheLoaderReceiver extends BroadcastReceiver
    {

        final AudioCacheService service;

        AudioCacheLoaderReceiver(AudioCacheService service)
        {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.dalvobex.pengajiananwarzahid.AudioCacheLoader.broadcast.LOADED".equals(action))
            {
                String fileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME");
                if (fileName != null && fileName.equals(service.loadingFileName))
                {
                    // Once cacheFileName holds the loaded name, a later requestFile for that same
                    // name only clears pendingFileName instead of saving and reloading.
                    service.cacheFileName = fileName;
                    service.cache = (AudioCacheMap)intent.getParcelableExtra("com.dalvobex.pengajiananwarzahid.extra.AUDIO_CACHE");
                    if (fileName.equals(service.pendingFileName))
                    {
                        service.pendingFileName = "";
                    }
                    // The new store gets a LoadedCallback built on this receiver, not the
                    // ServiceCacheListener that onCreate set on the earlier store.
                    service.cache.setListener(new LoadedCallback(this));
                    service.broadcastLoaded(fileName);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if ("com.dalvobex.pengajiananwarzahid.AudioCacheLoader.broadcast.CANCELLED".equals(action))
            {
                String fileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME");
                if (fileName != null && fileName.equals(service.loadingFileName))
                {
                    service.broadcastCancelled(fileName);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if ("com.dalvobex.pengajiananwarzahid.AudioCacheLoader.broadcast.ERROR".equals(action))
            {
                String fileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME");
                if (fileName != null && fileName.equals(service.loadingFileName))
                {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
        }
    }
}
