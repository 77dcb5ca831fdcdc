/*
 * Runs as an IntentService that loads, expands and saves a playlist held in a static field, and it
 * handles queued intents one at a time on a worker thread. onHandleIntent dispatches on the LOAD,
 * EXPAND and SAVE actions. Each step records progress through setStatus, both in the volatile
 * status field and under "STATUS" in private shared preferences, so the static
 * isLoading/isExpanding/isSaving helpers can poll it from any context. Results go out as
 * broadcasts. A CANCEL intent is handled on the main thread in onStartCommand, which raises flags
 * that the running worker checks after loading or building.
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

public class Podcast11943_PlaylistManager extends IntentService {

/**
 * Static, so it outlives any one service instance. Components read it through getCurrentPlaylist.
 * It is replaced on a successful LOAD or EXPAND, or through setCurrentPlaylist.
 */
private static Playlist currentPlaylist = null;
/**
 * These fields are volatile because the worker thread writes them while onStartCommand and
 * onDestroy read them on the main thread to cancel work in progress.
 */
volatile private PlaylistCache playlistCache = null;
volatile private PlaylistBuilder playlistExpander = null;
volatile private boolean cancelRequested = false;
/**
 * broadcastError and the PLAYLIST_NOT_LOADED broadcast read this field, so setStatus must run
 * before them.
 */
volatile private ErrorType status = ErrorType.UNKNOWN;

public Podcast11943_PlaylistManager() {
	super("Podcast11943_PlaylistManager");
}

static Playlist getCurrentPlaylist() {
	return currentPlaylist;
}

/**
 * Returns null unless the cache loads and is young enough. With the default max age of 86,400,000
 * ms and a timestamp 25 h old, the age is 90,000,000, which gives STALE and null. A maxAgeMillis
 * of zero or less skips the age check. A negative age, meaning a timestamp in the future, also
 * counts as stale.
 */
private Playlist loadPlaylist(String filename, long maxAgeMillis) {
	Playlist playlist = null;
	// A new cache is made on every call and kept in the field so a CANCEL or onDestroy can mark it
	// cancelled while it loads.
	playlistCache = new PlaylistCache();

	if (playlistCache != null) {
		try {
			// now is taken before the load, so the time spent loading does not add to the measured
			// age.
			long now = System.currentTimeMillis();

			playlistCache.load(this, filename);

			// A playlist is only taken when the cache is neither cancelled nor failed; any other
			// state leaves the result null.
			if (!playlistCache.isCancelled() && !playlistCache.isFailed()) {
				long playlistAge = (now - playlistCache.timestamp);
				if ((maxAgeMillis > 0) && ((playlistAge < 0) || (playlistAge > maxAgeMillis))) {
					setStatus(ErrorType.STALE);
				} else {
					playlist = playlistCache.readPlaylist(this);
					setStatus(ErrorType.FRESH);
				}
			} else if (playlistCache.isFailed()) {
				setStatus(ErrorType.ERROR_LOADING);
			}
		} catch (FileNotFoundException fnfe) {
			setStatus(ErrorType.NOT_FOUND);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(ErrorType.ERROR_LOADING);
		}
	}

	return playlist;
}

/**
 * Returns UNKNOWN when no status has been stored yet. The stored string has to be an ErrorType
 * name, which is what setStatus writes.
 */
static ErrorType getStoredStatus(ContextWrapper contextWrapper) {
	ErrorType status = ErrorType.UNKNOWN;

	SharedPreferences prefs = contextWrapper.getSharedPreferences(
			"com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager",
			Context.MODE_PRIVATE);

	if ((prefs != null) && (prefs.contains("STATUS"))) {
		status = ErrorType.valueOf(prefs.getString("STATUS",
				ErrorType.UNKNOWN.name()));
	}

	return status;
}

static void setCurrentPlaylist(Playlist playlist) {
	currentPlaylist = playlist;
}

/**
 * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error broadcast.
 * Otherwise it moves SAVING → SAVED and broadcasts PLAYLIST_SAVED with the filename, or ends in
 * ERROR_SAVING on an IOException.
 */
private void savePlaylist(Playlist playlist, String filename) {
	if ((playlist == null) || (filename == null) || ("".equals(filename))) {
		setStatus(ErrorType.ERROR_SAVING);
		broadcastError(filename, null);
	} else {
		setStatus(ErrorType.SAVING);
		playlistCache = new PlaylistCache(playlist);

		if (playlistCache != null) {
			try {
				playlistCache.save(this, filename);
				setStatus(ErrorType.SAVED);

				Intent intent = new Intent();
				intent.setAction("com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager" + ".broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager" + ".extra.FILENAME", filename);
				sendBroadcast(intent);
			} catch (IOException io) {
				io.printStackTrace();
				setStatus(ErrorType.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
}

/**
 * commit() writes synchronously, so a getStoredStatus call that follows sees the new value. The
 * preferences name must match the one in getStoredStatus.
 */
private void setStatus(ErrorType newStatus) {
	status = newStatus;

	SharedPreferences prefs = this.getSharedPreferences(
			"com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager",
			Context.MODE_PRIVATE);

	if (prefs != null) {
		SharedPreferences.Editor editor = prefs.edit();
		if (editor != null) {
			editor.putString("STATUS", newStatus.name());
			editor.commit();
		}
	}
}

/**
 * Sends the current status name, and adds the filename and the playlist id only when they are
 * non-null.
 */
private void broadcastError(String filename, String playlistId) {
	Intent intent = new Intent();
	intent.setAction("com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager" + ".broadcast.ERROR");
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	intent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager" + ".extra.STATUS", status.name());

	if (filename != null) {
		intent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager" + ".extra.FILENAME", filename);
	}

	if (playlistId != null) {
		intent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager" + ".extra.PLAYLIST_ID", playlistId);
	}

	sendBroadcast(intent);
}

static boolean isExpanding(ContextWrapper contextWrapper) {
	ErrorType status = getStoredStatus(contextWrapper);
	boolean expandingPlaylist = (status == ErrorType.EXPANDING);

	return expandingPlaylist;
}

static boolean isLoading(ContextWrapper contextWrapper) {
	ErrorType status = getStoredStatus(contextWrapper);
	// EXPANDING counts as loading here, and isSaving also counts it as saving.
	boolean loadingPlaylist = (status == ErrorType.LOADING || status == ErrorType.EXPANDING);

	return loadingPlaylist;
}

static boolean isSaving(ContextWrapper contextWrapper) {
	ErrorType status = getStoredStatus(contextWrapper);
	boolean savingPlaylist = (status == ErrorType.SAVING || status == ErrorType.EXPANDING);

	return savingPlaylist;
}

@Override
public void onCreate() {
	super.onCreate();
}

@Override
public void onDestroy() {
	// While the status is SAVING, the cache is left alone, so a save in progress is not cancelled.
	if ((status != ErrorType.SAVING) && ((playlistCache != null) && (playlistCache.isPending() || playlistCache.isRunning()))) {
		playlistCache.taskState = TaskState.CANCELLED;
	}

	if ((playlistExpander != null) && (playlistExpander.isRunning() || playlistExpander.isPending())) {
		playlistExpander.cancel();
	}
	super.onDestroy();
}

@Override
protected void onHandleIntent(Intent intent) {
	if (intent == null) {
		return;
	}

	Playlist newPlaylist = null;
	final String action = intent.getAction();

	if ("com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager.action.LOAD".equals(action)) {

		setStatus(ErrorType.LOADING);
		final String playlistFileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager" + ".extra.FILENAME");
		// The default max age is 24 × 60 × 60 × 1000 = 86,400,000 ms.
		final long maxAgeMillis = intent.getLongExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager" + ".extra.MAX_AGE_MILLISECS", 24L * 60L * 60L * 1000L);

		if (playlistFileName == null || "".equals(playlistFileName)) {
			setStatus(ErrorType.ERROR_LOADING);
			broadcastError(playlistFileName, null);
		} else {
			newPlaylist = loadPlaylist(playlistFileName, maxAgeMillis);

			// A cancel request, a cancelled expander or a cancelled cache all end as
			// CANCELLED_LOADING, even when a playlist came back.
			if (cancelRequested
					|| ((playlistCache != null) && (playlistCache.isCancelled()))
					|| ((playlistExpander != null) && (playlistExpander.isCancelled()))) {
				setStatus(ErrorType.CANCELLED_LOADING);
				broadcastError(playlistFileName, null);
			} else if (newPlaylist != null) {
				if (newPlaylist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager"
							+ ".broadcast.PLAYLIST_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The playlist is published before the broadcast, so receivers calling
					// getCurrentPlaylist get the new one.
					currentPlaylist = newPlaylist;
					broadcastIntent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager" + ".extra.FILENAME", playlistFileName);
					sendBroadcast(broadcastIntent);
				}
			} else {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager" + ".broadcast.PLAYLIST_NOT_LOADED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Status here is whatever loadPlaylist set (STALE, NOT_FOUND or ERROR_LOADING).
				broadcastIntent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager" + ".extra.STATUS", status.name());
				broadcastIntent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager" + ".extra.FILENAME", playlistFileName);
				sendBroadcast(broadcastIntent);
			}
		}
	} else if ("com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager.action.EXPAND".equals(action)) {

		setStatus(ErrorType.EXPANDING);

		Playlist originalPlaylist = null;
		String originalPlaylistId = null;
		// Expansion works on the current playlist. If there is none, the request ends in
		// ERROR_EXPANDING with no ids.
		originalPlaylist = currentPlaylist;
		if (originalPlaylist != null) {
			originalPlaylistId = originalPlaylist.getId();

			// All four ids default to 0, so callers must pass every array resource id.
			final int filesResource = intent.getIntExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager" + ".extra.FILES_RES_ID", 0);
			final int titlesResource = intent.getIntExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager" + ".extra.TITLES_RES_ID", 0);
			final int descriptionsResource = intent.getIntExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager" + ".extra.DESCRIPTIONS_RES_ID", 0);
			final int typesResource = intent.getIntExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager" + ".extra.TRACK_TYPES_RES_ID", 0);
			final String playlistFileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager" + ".extra.FILENAME");
			boolean tempSavePlaylist = intent.getBooleanExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager" + ".extra.SAVE_AFTER_EXPANDING", false);
			boolean savePlaylist = false;

			// A null filename passes this test. The later savePlaylist call then reports
			// ERROR_SAVING.
			if (!"".equals(playlistFileName) && tempSavePlaylist) {
				savePlaylist = true;
			}

			Playlist newPlaylist2 = null;

			if (cancelRequested) {
				setStatus(ErrorType.CANCELLED_EXPANDING);
				broadcastError(null, originalPlaylist.getId());
			} else {
				if (originalPlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {
						// The builder is kept in the field so onStartCommand or onDestroy can
						// cancel it while it builds.
						playlistExpander = new PlaylistBuilder(originalPlaylist.getId(), originalPlaylist.getName());
						if (playlistExpander != null) {
							String[] fileNames = resources.getStringArray(filesResource);
							String[] titles = resources.getStringArray(titlesResource);
							String[] descriptions = resources.getStringArray(descriptionsResource);
							String[] types = resources.getStringArray(typesResource);

							// The new playlist keeps the original id, name, description, date,
							// category and tracks, then appends the tracks from the four resource
							// arrays.
							newPlaylist2 = playlistExpander.setDescription(originalPlaylist.getDescription())
									.setDate(originalPlaylist.getDate())
									.setCategory(originalPlaylist.getCategory())
									.setTracks(originalPlaylist.getTracks())
									.addTracks(fileNames, titles, descriptions, types).build();
						}
					}
				}
			}

			// A request cancelled before it started was reported above; one cancelled during
			// the build is reported here.
			if ((status != ErrorType.CANCELLED_EXPANDING) && (playlistExpander != null) && (playlistExpander.isCancelled())) {
				setStatus(ErrorType.CANCELLED_EXPANDING);
				broadcastError(null, originalPlaylistId);
			} else if (newPlaylist2 != null) {
				setStatus(ErrorType.EXPANDED);

				if (newPlaylist2 != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager"
							+ ".broadcast.PLAYLIST_EXPANDED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = newPlaylist2;
					// The broadcast carries the id of the expanded playlist, which the builder
					// took from the original.
					broadcastIntent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager" + ".extra.PLAYLIST_ID", newPlaylist2.getId());
					sendBroadcast(broadcastIntent);
				}

				// Saving after expansion moves the status on from EXPANDED to SAVING and then
				// SAVED or ERROR_SAVING.
				if (savePlaylist) {
					savePlaylist(newPlaylist2, playlistFileName);
				}
			} else if (status != ErrorType.CANCELLED_EXPANDING) {
				setStatus(ErrorType.ERROR_EXPANDING);
				broadcastError(null, originalPlaylistId);
			}
		} else {
			setStatus(ErrorType.ERROR_EXPANDING);
			broadcastError(null, null);
		}
	} else if ("com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager.action.SAVE".equals(action)) {

		setStatus(ErrorType.SAVING);
		final String playlistFileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager" + ".extra.FILENAME");
		// A null current playlist gives ERROR_SAVING from savePlaylist.
		savePlaylist(currentPlaylist, playlistFileName);
	} else if ("com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager.action.CANCEL".equals(action)) {
		// cancelling is handled in onStartCommand
	}
}

@Override
public int onStartCommand(Intent intent, int flags, int startId) {
	// onStartCommand runs on the main thread before the intent is queued, so the flags reach work
	// already running. cancelRequested is never cleared in this class, so later LOAD or EXPAND
	// intents handled by this instance end as cancelled. The CANCEL intent is still passed to
	// super and queued, and onHandleIntent ignores it.
	if ((intent != null) && ("com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
		cancelRequested = true;
		if (playlistCache != null) {
			playlistCache.taskState = TaskState.CANCELLED;
		}
		if (playlistExpander != null) {
			playlistExpander.cancel();
		}
		stopSelf();
	}

	return super.onStartCommand(intent, flags, startId);
}
}
