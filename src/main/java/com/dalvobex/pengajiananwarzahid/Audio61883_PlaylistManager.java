/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by the intent action. Each request moves a status through setStatus, which
 * keeps it both in a field and in a private preferences file. readStatus and the is... helpers
 * poll the stored copy, and broadcastError reads the field, so a status must be set before an
 * error is sent. The static currentPlaylist is the shared hand-off: load and expand store their
 * result there before broadcasting, and expand and save read from it. A CANCEL intent is caught in
 * onStartCommand, which sets a flag, cancels the live cache or builder and stops the service.
 */
package com.dalvobex.pengajiananwarzahid;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists on a background thread. Results are sent as broadcasts
 * and the current status is kept in shared preferences.
 */
public class Audio61883_PlaylistManager extends IntentService {
    /**
     * Names the preferences file holding the "STATUS" key; setStatus and readStatus must both use
     * this name, or pollers would never see updates.
     */
    private static final String PREFS_NAME = "com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager";
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
     * Nothing here resets it, so after a cancel every later load or expand handled by this
     * instance reports itself cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Last status set on this instance; broadcastError sends it as the STATUS extra and onDestroy
     * tests it for SAVING. It stays UNKNOWN until the first request.
     */
    private volatile ErrorType status = ErrorType.UNKNOWN;

    /**
     * See {@link PlaylistCache}
     */
    private volatile PlaylistCache playlistFile;

    /**
     * See {@link PlaylistBuilder}
     */
    private volatile PlaylistBuilder playlistExpander;

    /**
     * A reference to the {@link Playlist} the user wants to load/save or expand.
     */
    private static Playlist currentPlaylist;


    public Audio61883_PlaylistManager() {
        super("Audio61883_PlaylistManager");
    }

    /**
     * Returns the playlist last stored by setCurrentPlaylist or by a successful load or expand;
     * null before any of those.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads fileName through a new PlaylistCache and returns its playlist only when the file is
     * recent enough. Any other outcome returns null with the reason left in status (STALE,
     * NOT_FOUND or ERROR_LOADING); a cancelled load sets nothing, so the caller's LOADING remains.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
        Playlist playlist = null;

        // Kept in the field so onStartCommand and onDestroy can mark this cache cancelled while
        // load is running.
        playlistFile = new PlaylistCache();

        if (playlistFile != null) {
            try {
                // Taken before load so that the time load itself takes is not counted in the
                // file's age.
                long now = System.currentTimeMillis();

                playlistFile.load(this, fileName);

                if ((!playlistFile.isCancelled()) && (!playlistFile.isFailed())) {
                    // Example: with the default maximum of 86,400,000 ms and a timestamp
                    // 90,000,000 ms old, fileAge is over the limit and the status is STALE. A
                    // timestamp later than now gives a negative age and is also STALE.
                    long fileAge = now - playlistFile.timestamp;

                    // a non-positive maximum age accepts a file of any age
                    if ((maxAgeMilliSecs > 0) && ((fileAge < 0) || (fileAge > maxAgeMilliSecs)))
                        setStatus(ErrorType.STALE);
                    else {
                        // FRESH is stored only once readPlaylist returns, so an IOException from
                        // it ends as ERROR_LOADING.
                        playlist = playlistFile.readPlaylist(this);
                        setStatus(ErrorType.FRESH);
                    }
                } else if (playlistFile.isFailed()) {
                    setStatus(ErrorType.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // This catch comes before the IOException catch because FileNotFoundException is a
                // subclass; a missing file therefore gets NOT_FOUND.
                setStatus(ErrorType.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(ErrorType.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Static so any component can poll the status through a Context; returns UNKNOWN if nothing
     * has been stored. ErrorType.valueOf throws IllegalArgumentException when the stored text
     * matches no constant.
     */
    static ErrorType readStatus(ContextWrapper wrapper) {
        ErrorType status = ErrorType.UNKNOWN;

        SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if ((prefs != null) && (prefs.contains("STATUS"))) {
            status = ErrorType.valueOf(prefs.getString("STATUS", ErrorType.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Sets the playlist that a later EXPAND or SAVE intent will work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes playlist under fileName and reports by broadcast. A null playlist or a null or empty
     * name fails immediately with ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if ((playlist == null) || (fileName == null) || ("".equals(fileName))) {
            setStatus(ErrorType.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        // Set here as well as in the SAVE branch, so a save that follows an expand also stops
        // onDestroy from cancelling the cache.
        setStatus(ErrorType.SAVING);

        // Replaces any cache left from a load, so a later cancel marks the cache of this save.
        playlistFile = new PlaylistCache(playlist);

        if (playlistFile != null) {
            try {
                playlistFile.save(this, fileName);

                // Stored before the broadcast so a receiver that calls readStatus already sees
                // SAVED.
                setStatus(ErrorType.SAVED);

                Intent intent = new Intent();
                String intentAction = "com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.broadcast.PLAYLIST_SAVED";

                intent.setAction(intentAction);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(intent);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(ErrorType.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * Keeps the field and the stored copy in step. The field is written first so a broadcastError
     * called next sends the new value, and commit writes synchronously, so the value is stored
     * before the worker continues.
     */
    private void setStatus(ErrorType status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error carrying the current status.
     * This method is called from:
     * <ol>
     * <li>{@link #onHandleIntent(Intent)}</li>
     * <li>{@link #savePlaylist(Playlist, String)}</li>
     * </ol>
     */
    private void broadcastError(String fileName, String id) {
        // The status extra comes from the field, so callers set status beforehand; a null fileName
        // or id leaves that extra out.
        Intent intent = new Intent();
        String intentAction = "com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.broadcast.ERROR";

        intent.setAction(intentAction);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.STATUS", status.name());

        if (fileName != null) {
            intent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.FILENAME", fileName);
        }
        if (id != null) {
            intent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.PLAYLIST_ID", id);
        }

        sendBroadcast(intent);
    }

    /**
     * These helpers read the stored status rather than the field, so they work from any component.
     * They return false once a request ends in a final status such as FRESH, SAVED or an error.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return (readStatus(wrapper) == ErrorType.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        ErrorType status = readStatus(wrapper);

        return ((status == ErrorType.LOADING) || (status == ErrorType.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        ErrorType status = readStatus(wrapper);

        return ((status == ErrorType.SAVING) || (status == ErrorType.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels unfinished loading and expanding work when the service is destroyed.
     * A save in progress is left to finish.
     */
    @Override
    public void onDestroy() {
        // The cache is marked cancelled only when no save is running and it is pending or running;
        // the builder is cancelled regardless of status.
        if (status != ErrorType.SAVING) {
            if ((playlistFile != null) &&
                    ((playlistFile.isPending()) || (playlistFile.isRunning()))) {
                playlistFile.taskState = TaskState.CANCELLED;
            }
        }
        if ((playlistExpander != null) && ((playlistExpander.isPending()) || (playlistExpander.isRunning()))) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handles intents to:
     * <ol>
     * <li>{@link #loadPlaylist(String, long) read}</li>
     * <li>expand or</li>
     * <li>{@link #savePlaylist(Playlist, String) write} </li>
     * </ol>playlist data.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents arrive here one at a time on the worker thread, so each request starts only
        // after the previous one returns.
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.action.LOAD".equals(action)) {
                // Stored before any work so pollers see LOADING immediately.
                setStatus(ErrorType.LOADING);

                String fileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.FILENAME");
                // One day by default: 1*24*60*60*1000 = 86,400,000 ms, which fits in an int before
                // widening to long.
                long maxAgeMilliSecs = intent.getLongExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.MAX_AGE_MILLISECS", (1 * 24 * 60 * 60 * 1000/* (Equal to 1 day) */));
                Playlist playlist = null;
                boolean waitingForTasksToCancel = false;

                if ((fileName != null) && (!"".equals(fileName))) {
                    playlist = loadPlaylist(fileName, maxAgeMilliSecs);
                    // The load counts as cancelled if the flag is set, if its cache was marked, or
                    // if a builder left from an earlier expand was cancelled.
                    waitingForTasksToCancel = (cancelled) || ((playlistFile != null) && (playlistFile.isCancelled())) ||
                            ((playlistExpander != null) && (playlistExpander.isCancelled()));

                    if ((!waitingForTasksToCancel) && (playlist != null)) {
                        if (playlist != null) {
                            Intent intent1 = new Intent();
                            String intentAction = "com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.broadcast.PLAYLIST_LOADED";

                            intent1.setAction(intentAction);
                            intent1.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the broadcast so receivers that call
                            // getCurrentPlaylist get this playlist; status remains FRESH.
                            currentPlaylist = playlist;
                            intent1.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(intent1);
                        }
                    }
                    else {
                        if (waitingForTasksToCancel) {
                            setStatus(ErrorType.CANCELLED_LOADING);
                            broadcastError(fileName, null);
                        }
                        else {
                            Intent intent1 = new Intent();
                            String intentAction = "com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

                            intent1.setAction(intentAction);
                            intent1.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
                            // ERROR_LOADING, to say why no playlist was loaded.
                            intent1.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.STATUS", status.name());
                            intent1.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(intent1);
                        }
                    }
                } else {
                    // A null or empty file name is reported as ERROR_LOADING without attempting a
                    // load.
                    setStatus(ErrorType.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if ("com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.action.EXPAND".equals(action)) {
                Playlist playlist2 = null;
                String fileName;

                setStatus(ErrorType.EXPANDING);

                // Expansion works from the shared current playlist; if none is set, the request
                // fails with ERROR_EXPANDING and an error broadcast without an id.
                Playlist source = currentPlaylist;

                if (source != null) {
                    String id = source.getId();
                    // Each of the four resource ids must be given: a missing extra yields 0, which
                    // is not a valid resource id, so getStringArray below would throw
                    // Resources.NotFoundException.
                    int filesInputResId = intent.getIntExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesInputResId = intent.getIntExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsInputResId = intent.getIntExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesInputResId = intent.getIntExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    fileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.FILENAME");
                    // A null name passes this check because "".equals(null) is false; savePlaylist
                    // later rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(fileName)) && intent.getBooleanExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A cancel received before this request started is reported here and building
                    // is skipped.
                    if (cancelled) {
                        setStatus(ErrorType.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                    } else {
                        if (source != null) {
                            Resources res = getResources();

                            if (res != null) {
                                // Kept in the field so a cancel from onStartCommand or onDestroy
                                // can reach the builder during build.
                                playlistExpander = new PlaylistBuilder(source.getId(), source.getName());

                                if (playlistExpander != null) {
                                    String[] filesInput = res.getStringArray(filesInputResId);
                                    String[] titlesInput = res.getStringArray(titlesInputResId);
                                    String[] descriptionsInput = res.getStringArray(descriptionsInputResId);
                                    String[] trackTypesInput = res.getStringArray(trackTypesInputResId);

                                    // The builder is given the source's id, name, description,
                                    // date, category and tracks, then the four resource arrays
                                    // through addTracks.
                                    playlist2 = playlistExpander
                                    .setDescription(source.getDescription())
                                    .setDate(source.getDate())
                                    .setCategory(source.getCategory())
                                    .setTracks(source.getTracks())
                                    .addTracks(filesInput, titlesInput, descriptionsInput, trackTypesInput)
                                    .build();
                                }
                            }
                        }
                    }

                    // The builder's cancel state is checked before the result, so a cancel during
                    // build wins even if a playlist came back.
                    // A request cancelled before it started was reported above; one cancelled during
                    // the build is reported here.
                    if ((status != ErrorType.CANCELLED_EXPANDING) && (playlistExpander != null) && (playlistExpander.isCancelled())) {
                        setStatus(ErrorType.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (playlist2 != null) {
                        setStatus(ErrorType.EXPANDED);

                        if (playlist2 != null) {
                            Intent intent1 = new Intent();
                            String intentAction = "com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

                            intent1.setAction(intentAction);
                            intent1.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the shared current playlist before the broadcast, so a
                            // following SAVE intent writes the expanded one.
                            currentPlaylist = playlist2;
                            intent1.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.PLAYLIST_ID", playlist2.getId());
                            sendBroadcast(intent1);
                        }

                        // The save runs within this same call, so status moves on from EXPANDED to
                        // SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist2, fileName);
                        }
                    } else if (status != ErrorType.CANCELLED_EXPANDING) {
                        // A null result with no cancel is reported as an error; the status test
                        // stops an early cancel from being reported a second time.
                        setStatus(ErrorType.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    setStatus(ErrorType.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.action.SAVE".equals(action)) {
                // Uses whatever playlist is current when this intent is handled, which a load or
                // expand earlier in the queue may have replaced.
                Playlist playlist = currentPlaylist;

                setStatus(ErrorType.SAVING);

                String fileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, fileName);
            }
            else {
                // No work here, since the cancel was applied when onStartCommand received the
                // intent.
                if ("com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.action.CANCEL".equals(action)) {
                    // cancel requests are handled in onStartCommand
                }
            }
        }
    }

    /**
     * Handles a cancel request right away, before queued intents reach
     * {@link #onHandleIntent(Intent)}, and stops this service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for every incoming intent, so a cancel can reach a load or
        // expand still running on the worker thread.
        if (intent != null) {
            if ("com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                /*
                Load and expand requests handled after this point report themselves as cancelled.
                */

                cancelled = true;

                if (playlistFile != null) {
                    // Setting the task state directly marks the cache cancelled, which the LOAD
                    // branch sees through isCancelled.
                    playlistFile.taskState = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                // Called before super.onStartCommand, which still queues this cancel intent for
                // onHandleIntent.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
