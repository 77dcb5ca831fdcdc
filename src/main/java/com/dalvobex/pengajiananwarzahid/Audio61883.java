/*
 * Shows one playlist of audio tracks as a list and drives playback through a bound AudioService,
 * with per-row context actions for sounds, sharing, track info, downloads and cache. The playlist
 * is either built here from four resource arrays, or loaded, expanded and saved by
 * Audio61883_PlaylistManager, whose results arrive as broadcasts to PlaylistManagerReceiver. Those
 * results feed syncServicePlaylist and then populateList. The activity and its receivers share the
 * playlist, audioService and cacheService fields, and every use checks them for null. onStart
 * binds both services and registers the receivers, and onStop undoes this. Shuffle and repeat
 * modes are stored in SharedPreferences and copied into both the shown playlist and the service's
 * playlist.
 */
package com.dalvobex.pengajiananwarzahid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio61883 extends SherlockListActivity implements View.OnClickListener
{
	static boolean autoStart = true;

	/**
	 * One instance shared by every activity of this class; onCreate asks it for the "list" style
	 * before theming the action bar.
	 */
	private static StyleHelper styleHelper = new StyleHelper();

	/**
	 * -1 means the theme has not been read yet; onCreate fills it from ThemeHelper only in that
	 * case, and createShareIntent and onStart pass it back to ThemeHelper.
	 */
	int themeIndex = -1;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * A single Toast created lazily by showToast and reused, so quick taps on the mode boxes
	 * replace the text instead of stacking toasts.
	 */
	private Toast toast = null;

	/**
	 * serviceBound reports a live binding to the audio service. bindPending is set as soon as
	 * bindService is called, so neither onStart nor playTrack binds a second time while the first
	 * is under way. onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	/**
	 * The list shown on screen. It stays null until onCreate builds it or PlaylistManagerReceiver
	 * takes the manager's copy, so every reader checks for null.
	 */
	Playlist playlist;

	/**
	 * These flags gate which context menu entries onCreateContextMenu adds and which actions
	 * onContextItemSelected carries out; shareActionEnabled decides whether the action bar keeps
	 * its share item.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
	boolean blinkVisible = false;

	/**
	 * Created with the activity, so anything posted to it runs on the UI thread. The track info
	 * runnables are posted here from task callbacks.
	 */
	private final Handler handler = new Handler();

	/**
	 * List scroll state written in onSaveInstanceState and read back in onRestoreInstanceState.
	 * onResume applies it once and then drops it, so a later resume does not jump back.
	 */
	private Parcelable listState;

	/**
	 * Display rotation taken at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;

	/**
	 * Body of dialog 2. It is inflated once in onCreateDialog, refilled on each onPrepareDialog,
	 * and read by onSaveInstanceState for its scroll offset.
	 */
	private View trackInfoView;

	/**
	 * refreshNeeded decides whether the options menu keeps the refresh item. progressShowing
	 * records a request to show the spinner made before refreshItem exists, and
	 * onCreateOptionsMenu carries that request out once the item is found.
	 */
	private MenuItem refreshItem;
	private boolean refreshNeeded;
	private boolean progressShowing;

	/**
	 * True when the playlist comes from Audio61883_PlaylistManager (load, expand, save) rather
	 * than being built in onCreate. It is saved in the bundle so a recreated activity keeps the
	 * same path.
	 */
	private boolean playlistExpandable;

	/**
	 * Added to a list row position to get a playlist index, and subtracted again when
	 * goto_current_track turns a track index back into a row.
	 */
	private int playlistOffset;

	/**
	 * When true, the next populateList compares the service with this playlist and may restart at
	 * track 0, and then clears the flag. onCreate sets it to false.
	 */
	boolean syncPending;

	/**
	 * Drives the blinking time display through BlinkRunnable. Playing and Preparing states start
	 * it, and Paused stops it.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable(this));

	/**
	 * True while the track info dialog is meant to be up. It is saved across recreation and makes
	 * onCreate load the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configChanging;

	private ImageView backgroundImage;

	/**
	 * Looked up lazily by updatePlayButtons and onCreate. Only one of the two buttons is visible
	 * at a time.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Looked up again on every updatePlaybackControls call, and set to null in onStop so a new
	 * layout is not mixed with an old view.
	 */
	SeekBar seekBar;

	/**
	 * A null value doubles as a signal: playTrack and onStop clear it, so the next
	 * updatePlaybackControls takes the title from the service again.
	 */
	private TextView trackTitle;
	/**
	 * Last text given to setTrackTitle, kept even when no view is present so onSaveInstanceState
	 * can store it.
	 */
	String statusText;

	TextView timeCurrent;
	private TextView timeTotal;

	/**
	 * Contents of the track info dialog, filled by setTrackInfo and saved in the bundle. An empty
	 * or null value hides that section in onPrepareDialog.
	 */
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;
	/**
	 * Scroll offset of the track info body, captured in onSaveInstanceState only while the dialog
	 * is showing.
	 */
	int scrollY;
	/**
	 * Item whose track info is being fetched; set before showDialog(3) and cleared when results
	 * are shown. A non-null value on recreation forces a fresh playlist load.
	 */
	AudioItem pendingItem;
	/**
	 * Background metadata task started by onPrepareDialog for dialog 3; onDestroy cancels it.
	 */
	BackgroundTask pendingTask;
	private AsyncTask<?, ?, ?> loadTask;
	/**
	 * Live-stream URL compared in isNewMetadataUrl. It is volatile, so a write from another thread
	 * is seen here, and it is kept in the bundle across recreation.
	 */
	volatile String lastMetadataUrl;

	/**
	 * Set through the service connections below, which receive this activity; null whenever no
	 * binding is live.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	private AudioServiceReceiver audioReceiver;

	private SetRingtoneReceiver ringtoneReceiver;

	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * Both connections are created with this activity and passed to bindService in onStart and
	 * playTrack.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
	boolean cacheServiceBound;
	private boolean cacheBindPending;

	/**
	 * Builds the share text for one item. With a title, artist, album and genre are added in
	 * brackets, skipping empty parts and separating them with commas; for example title "Song",
	 * artist "A", no album, genre "G" gives "Song (A, G)". A URL item then gets a space and its
	 * URI appended. With no title the URI alone is used, or "" when that is empty too. The result
	 * is always wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String text = "";
		if (item != null)
		{
			text = item.getTitle();
			if ((text != null) && (text.length() > 0))
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String genre = item.getGenre();

				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasGenre = (genre != null) && (genre.length() > 0);

				StringBuilder builder = new StringBuilder();
				builder.append(text);
				if (hasArtist || hasAlbum || hasGenre)
				{
					builder.append(" (");
					// Artist leads when present; otherwise album, otherwise genre, so the bracket
					// never opens with a comma.
					if (hasArtist)
					{
						builder.append(artist);
						if (hasAlbum)
						{
							builder.append(", ").append(album);
						}
						if (hasGenre)
						{
							builder.append(", ").append(genre);
						}
					}
					else if (hasAlbum)
					{
						builder.append(album);
						if (hasGenre)
						{
							builder.append(", ").append(genre);
						}
					}
					else if (hasGenre)
					{
						builder.append(genre);
					}
					builder.append(")");
				}
				if (item.isUrl())
				{
					if (builder.length() > 0)
					{
						builder.append(" ");
					}
					builder.append(item.getUri());
				}
				text = builder.toString();
			}
			else
			{
				// Fallback for untitled items: show the URI so the shared text still points at
				// something.
				String uri = item.getUri();
				if ((uri != null) && (uri.length() > 0))
				{
					text = item.getUri();
				}
				else
				{
					text = "";
				}
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Asks SetRingtoneService to install the track as a ringtone, notification or alarm sound. The
	 * checks run in order: external storage mounted, playlist present, index valid, track not a
	 * live stream, and telephony present for ringtones. Each failure shows a long toast naming the
	 * reason. The outcome comes back as a broadcast to SetRingtoneReceiver.
	 */
	private void applyAsSound(int index, int type)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (item != null)
				{
					MediaSource source = item.getSource();
					// A live stream has no fixed file to copy, so it is refused before any service
					// work starts.
					if (source.isLive())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else
					{
						if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE))
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							// The item, the playlist folder and the RingtoneManager type travel as
							// extras, so the service can find the file without access to this
							// activity.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.dalvobex.pengajiananwarzahid.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.dalvobex.pengajiananwarzahid.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.dalvobex.pengajiananwarzahid.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns false for null, and true only when the URL differs from the one last stored in
	 * lastMetadataUrl, so onPrepareDialog refetches metadata only for a new stream.
	 */
	private boolean isNewMetadataUrl(String url)
	{
		boolean isNew = (url != null) && !url.equals(lastMetadataUrl);
		return isNew;
	}

	/**
	 * A cached copy exists only if the cache service is bound, the URI is non-empty, and the file
	 * at the path the service maps it to is present on disk.
	 */
	boolean isCached(String uri)
	{
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Starts a LOAD in Audio61883_PlaylistManager from the JSON file, passing how old a saved copy
	 * may be. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in
	 * PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent intent = new Intent("com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.action.LOAD", null,
				this, Audio61883_PlaylistManager.class);
		intent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.FILENAME", "Audio61883_playlist.json");
		intent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Moves the playlist's current index first, so the service sees the chosen track, then hands
	 * the playlist to the service and starts it with the play action and track index. Clearing
	 * trackTitle makes the next updatePlaybackControls pull the title from the service. If no
	 * binding exists yet, the same intent is used to bind, and the controls are refreshed later;
	 * otherwise they are refreshed at once.
	 */
	private void playTrack(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}

		// The row is read through the adapter; nothing happens when it has no item at this index.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(0);
				audioService.setAutoStart(false);

				final Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.TRACK_INDEX", index);
				startService(intent);
				trackTitle = null;

				if (!serviceBound)
				{
					bindPending = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updatePlaybackControls();
				}
			}
		}
	}

	/**
	 * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist,
	 * keeping scroll and row views. It then restores the scroll position that savePlaylistState
	 * wrote to this activity's preferences, with row 0 and offset 0 when none was saved.
	 */
	void populateList(ListView list)
	{
		if (list != null)
		{
			if (getListAdapter() == null)
			{
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio61883);
				setListAdapter(adapter);
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
			{
				int positionIndex = prefs.getInt("listIndex", 0);
				int positionTop = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(positionIndex, positionTop);
			}

			// Runs only while syncPending is set, and clears it after, so the restart check below
			// happens once per request.
			if (syncPending && (playlist != null) && (audioService != null))
			{
				boolean doResync = playlist.matches(audioService.getPlaylist());

				// Restarts from track 0 when the service is stopped, or when it is paused on a list
				// that does not match this one. A paused service already on a matching list keeps
				// its position.
				if (audioService.isStopped() || (audioService.isPaused() && !doResync))
				{
					playTrack(0);
				}
				syncPending = false;
			}
		}
	}

	/**
	 * With real stream metadata the title gets the current song after a blank line, and a
	 * Shoutcast summary is built: online when the status is non-zero, then current/unique
	 * listeners, peak, maximum and bitrate, one per line. Without metadata, or with the shared
	 * empty instance, only the title remains. Artist, album and year are always emptied, so
	 * onPrepareDialog hides those rows.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		if ((metadata != null) && (metadata != StreamMetadata.empty()))
		{
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
			{
				infoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else
			{
				infoTitle = item.getTitle();
			}
			infoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else
		{
			infoTitle = item.getTitle();
			infoShoutcast = "";
		}
		infoArtist = "";
		infoAlbum = "";
		infoYear = "";
		infoDescription = item.getDescription();
	}

	/**
	 * Clearing the pending task and item first means a save during the handoff does not restart
	 * the fetch. The dialog update itself is posted, so it runs on the UI thread even when this is
	 * called from a task callback.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		pendingTask = null;
		pendingItem = null;
		if (handler != null)
		{
			handler.post(new TrackLoadRunnable(this, item, metadata));
		}
	}

	/**
	 * Applies the order to the shown playlist, reshuffling it when turning shuffle on, and then to
	 * the service's playlist. When the service holds the very same object as the shown playlist,
	 * the second shuffle is skipped so it is not shuffled twice. The mode is stored by name under
	 * PLAYLIST_MODE, where getShuffleMode reads it. The toast appears only for a non-empty
	 * message; menu entries pass null.
	 */
	private void setShuffleMode(PlayOrder mode, String message)
	{
		if (playlist != null)
		{
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		Playlist listCopy = null;
		if (audioService != null)
		{
			listCopy = audioService.getPlaylist();
		}

		if (listCopy != null)
		{
			listCopy.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE)
			{
				if (playlist != null)
				{
					if (!listCopy.isSameAs(playlist))
					{
						listCopy.shuffle();
					}
				}
				else
				{
					listCopy.shuffle();
				}
			}
		}

		updateShuffleIcon(mode);

		SharedPreferences prefs = getSharedPreferences(
				"com.dalvobex.pengajiananwarzahid.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	/**
	 * Only SHUFFLE shows the on icon; SEQUENTIAL and any other order show off.
	 */
	private void updateShuffleIcon(PlayOrder mode)
	{
		ImageView image = (ImageView) findViewById(R.id.indicator_shuffle);
		if (image != null)
		{
			switch (mode)
			{
				case SEQUENTIAL:
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;

				case SHUFFLE:
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;

				default:
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the shown playlist separately, then stores it by name
	 * under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		updateRepeatIcon(mode);

		SharedPreferences prefs = getSharedPreferences(
				"com.dalvobex.pengajiananwarzahid.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	/**
	 * OFF, ONE_TRACK and ALL_TRACKS each have their own icon; anything else falls back to the off
	 * icon.
	 */
	private void updateRepeatIcon(RepeatMode mode)
	{
		ImageView image = (ImageView) findViewById(R.id.indicator_repeat);
		if (image != null)
		{
			switch (mode)
			{
				case OFF:
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;

				case ONE_TRACK:
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;

				case ALL_TRACKS:
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;

				default:
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Reads both modes from preferences, so the icons follow what was last stored rather than what
	 * the playlist holds.
	 */
	void updateModeIcons()
	{
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * The pause button shows only when the service is playing and its playlist matches this one;
	 * in every other case the play button shows. Exactly one of the two is visible once both are
	 * found.
	 */
	private void updatePlayButtons(boolean isPlaying)
	{
		boolean showPauseButton = isPlaying && isPlayingPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (showPauseButton)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (showPauseButton)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Brings the service's playlist in line with a freshly loaded or expanded one
	void syncServicePlaylist(Playlist list)
	{
		// With no service or no list nothing changes, so the service keeps what it had.
		if ((audioService != null) && (list != null))
		{
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null)
			{
				Playlist.reset();

				// When the service holds a different object, the track it is on has to be found in
				// the new list. If the lists do not match at all, the method returns before
				// setPlaylist and the service keeps its own list.
				if (!serviceList.isSameAs(playlist))
				{
					if (!serviceList.matches(list))
					{
						return;
					}

					// The service's current index is trusted only if it still points at the item
					// the service is playing; otherwise the item is looked up in the new list,
					// first as an item and then by URI. A track found at neither stays -1, and
					// isValidIndex rejects that, so the new list keeps its own index.
					int trackIndex = serviceList.getCurrentIndex();
					if ((trackIndex == -1) ||
							!AudioItem.isSameItem(
									serviceList.getItem(trackIndex),
									audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();
						if (item != null)
						{
							trackIndex = list.indexOf(item);
							if (trackIndex == -1)
							{
								trackIndex = list.indexOfUri(item.getUri());
							}
						}
						else
						{
							trackIndex = -1;
						}
					}

					if (list.isValidIndex(trackIndex))
					{
						list.setCurrentIndex(trackIndex);
					}
				}

				// Copies Playing, Paused or Stopped so the list rows show the service's real
				// state.
				list.setPlaybackState(audioService.getPlaybackState());
			}

			// Also reached when the service has no playlist yet, so a fresh service still gets
			// this one.
			audioService.setPlaylist(list);
			audioService.setPlayerType(0);
		}
	}

	private void showToast(String message)
	{
		// Empty or null messages are ignored, so callers can pass null to stay silent.
		if ((message != null) && (message.length() > 0))
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

			}
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names and throws for any other value; both
	 * callers pass only these constants.
	 */
	private String getSoundTypeName(int type)
	{
		String result = null;

		switch (type)
		{
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return result;
	}

	void startProgressTicker()
	{
		// Needs the current-time view; without it the ticker is not started. The view is made
		// visible because blinking may have left it hidden.
		if ((progressTicker != null) && (timeCurrent != null))
		{
			progressTicker.start();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	void stopProgressTicker()
	{
		if (progressTicker != null)
		{
			progressTicker.stop();
		}
	}

	/**
	 * Looks up the seek bar if the field was cleared, then sets progress and current time to zero.
	 */
	void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * The seek bar is looked up on every call and enabled only when the service plays this
	 * playlist. With a track, its maximum is the duration and its progress the position; a
	 * position or duration of -1 shows 0:00. While playing, progressUpdater is scheduled one
	 * second later. A new SeekBarListener2 is attached each time, and the play/pause pair is
	 * brought in line with the service.
	 */
	final void updatePlaybackControls()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if ((audioService != null) && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					int dur = audioService.getDuration();
					seekBar.setMax(dur);

					if (trackTitle == null)
					{
						String title = audioService.getNowPlayingText();
						setTrackTitle(title);
					}

					int pos = audioService.getPosition();
					if (pos != -1)
					{
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.formatTime(pos));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					dur = audioService.getDuration();
					if (dur != -1)
					{
						setTotalTime(TimeFormatter.formatTime(dur));
					}
					else
					{
						setTotalTime("0:00");
					}

					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));

				updatePlayButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Posted by updatePlaybackControls one second after a refresh while the service is playing.
	 */
	Runnable progressUpdater = new ProgressTickRunnable(this);

	private void setTotalTime(String time)
	{
		if (timeTotal == null)
		{
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null)
		{
			timeTotal.setText(time);
		}
	}

	/**
	 * Looks the view up once if needed; a missing view makes this a no-op.
	 */
	final void setCurrentTime(String time)
	{
		if (timeCurrent == null)
		{
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null)
		{
			timeCurrent.setText(time);
		}
	}

	/**
	 * Builds an empty named playlist carrying the current modes and hands it to the manager
	 * through its static setCurrentPlaylist. The EXPAND request then names the four resource
	 * arrays to fill it from and asks the manager to save afterwards. The spinner runs until
	 * PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it. If building fails, the list is
	 * redrawn with whatever playlist is already held.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio61883_PlaylistManager.class);

		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist newList = builder.setName("Audio61883/playlist_464308_454869_61883")
					.setBuildMode(PlaylistBuildMode.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setDetailActivity(getClass().getName())
					.build();
		if (newList != null)
		{
			Audio61883_PlaylistManager.setCurrentPlaylist(newList);
			intent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio61883_track_files);
			intent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio61883_track_titles);
			intent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio61883_track_descriptions);
			intent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio61883_track_types);
			intent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.FILENAME",
					"Audio61883_playlist.json");
			intent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			populateList(getListView());
		}
	}

	/**
	 * statusText is updated before the view is touched, so the text survives in the bundle even
	 * when the layout lacks the title view.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitle == null)
		{
			trackTitle = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitle != null)
		{
			trackTitle.setText(title);
		}
	}

	/**
	 * Reads REPEAT_MODE, defaulting to OFF when nothing is stored. Enum valueOf throws if the
	 * stored name is not a constant. The fallbacks below run only if getSharedPreferences returns
	 * null.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode result = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.dalvobex.pengajiananwarzahid.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null)
		{
			result = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}

		// without preferences, fall back to the playlist or the audio service
		if (result == null)
		{
			if (playlist != null)
			{
				result = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				result = audioService.getRepeatMode();
			}
			else
			{
				result = RepeatMode.OFF;
			}
		}
		return result;
	}

	/**
	 * Same scheme for PLAYLIST_MODE, defaulting to SEQUENTIAL; populateList, expandPlaylist and
	 * the receivers all rely on this value.
	 */
	final PlayOrder getShuffleMode()
	{
		PlayOrder result = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.dalvobex.pengajiananwarzahid.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null)
		{
			result = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}

		// without preferences, fall back to the playlist or the audio service
		if (result == null)
		{
			if (playlist != null)
			{
				result = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				result = audioService.getPlayOrder();
			}
			else
			{
				result = PlayOrder.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Stores the first visible row and its pixel offset from the top, 0 when no child is laid out.
	 * populateList uses both to restore scrolling. With a playlist, its playback state name and
	 * current index are stored too.
	 */
	private void savePlaylistState()
	{
		int positionIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int positionTop = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", positionIndex);
				editor.putInt("listTop", positionTop);

				if (playlist != null)
				{
					PlaybackState state = playlist.getPlaybackState();
					editor.putString("playerState", state.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when both exist and the service's playlist matches this one; most controls act on
	 * the service only in that case.
	 */
	final boolean isPlayingPlaylist()
	{
		return (audioService != null) && (playlist != null)
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Treats a missing TelephonyManager as having telephony; otherwise a phone type of NONE, as on
	 * a Wi-Fi-only device, gives false. That hides the ringtone context entry and refuses
	 * ringtones in applyAsSound.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager manager = (TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE);
		boolean result = (manager == null)
				|| (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return result;
	}

	/**
	 * Prefers the service's now-playing text unless it is empty or equals the no_track string, and
	 * adds the stream URI for URL items. Without a track in the service, the playlist's current
	 * item is described instead. If all of this is empty, the text names the theme's title.
	 */
	private Intent createShareIntent()
	{
		String nowPlaying = "";
		if ((audioService != null) && audioService.hasTrack())
		{
			String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0)
					&& !title.equals(getString(R.string.no_track)))
			{
				nowPlaying = getString(R.string.listening_to, title);
			}

			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.isUrl())
			{
				if (nowPlaying.length() > 0)
				{
					nowPlaying = nowPlaying + " ";
				}
				nowPlaying = nowPlaying + item.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
		{
			nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (nowPlaying.length() == 0)
		{
			nowPlaying = getString(R.string.listening_to, ThemeHelper.getTitle(
					this, themeIndex));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return shareIntent;
	}

	/**
	 * When the menu item exists, its action view becomes a spinner. Otherwise the request is
	 * remembered and onCreateOptionsMenu shows it once refreshItem is found.
	 */
	private void showRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		}
		else
		{
			progressShowing = true;
		}
	}

	/**
	 * Clears both the spinner and any pending request, so a later menu build does not show it
	 * again.
	 */
	final void hideRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		progressShowing = false;
	}

	/**
	 * The manager receives the playlist through its static setCurrentPlaylist before the SAVE
	 * intent, which carries only the file name.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.action.SAVE", null,
				this, Audio61883_PlaylistManager.class);
		intent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.FILENAME", "Audio61883_playlist.json");
		Audio61883_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Redraws the rows once the service is bound, since the list may now be the one the service
	 * plays.
	 */
	void updateViews()
	{
		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The cache service went away; its reference is dropped so isCached does not use it.
	 */
	void onCacheServiceLost()
	{
		cacheService = null;
	}

	@Override
	protected void onActivityResult(int reqType, int result, Intent data)
	{
		super.onActivityResult(reqType, result, data);
	}

	@Override
	public void onBackPressed()
	{
		// The helper runs before the superclass, which may finish the activity.
		ActivityHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands this playlist to the service and starts it at the playlist's current index, or 0
	 * without a playlist. Pause and stop go to the service unchanged. Previous and next use the
	 * service only while it plays this playlist; otherwise they move this playlist's selection and
	 * redraw the rows. The shuffle box toggles between two orders, and the repeat box cycles OFF,
	 * ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View btnClicked)
	{
		if (btnClicked != null)
		{
			int id = btnClicked.getId();

			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(0);

					final Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					int track = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.TRACK_INDEX", track);
					intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			}
			else if (id == R.id.prev)
			{
				if (isPlayingPlaylist())
				{
					startService(new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.advance(TrackAdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				if (getShuffleMode() == PlayOrder.SEQUENTIAL)
				{
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				RepeatMode mode = getRepeatMode();
				switch (mode)
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;

					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;

					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;

					default:
						break;
				}
			}
		}
	}

	/**
	 * onCreateContextMenu stores the row position as item id and the action as group id, so the
	 * playlist index is position plus playlistOffset. Groups 1 to 3 set sounds and 4 shares a
	 * single track. Group 6 opens track info, 14 and 15 play, and 16 and 17 pause or stop. Group
	 * 18 rewinds, 11 and 12 download, 13 cancels a download and 19 deletes the cached copy. Each
	 * of these consumes the event even when its flag or a null check stops the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result = false;
		int menuItemIndex = item.getItemId();

		// An item id of -1 carries no row, so the superclass handles it.
		if (menuItemIndex != -1)
		{
			int index = menuItemIndex + playlistOffset;
			// the menu group id selects the action
			int menuId = item.getGroupId();

			switch (menuId)
			{
				case 1:
				{
					if (ringtoneEnabled)
					{
						applyAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					result = true;
					break;
				}

				case 2:
				{
					if (notificationEnabled)
					{
						applyAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					result = true;
					break;
				}

				case 3:
				{
					if (alarmEnabled)
					{
						applyAsSound(index, RingtoneManager.TYPE_ALARM);
					}
					result = true;
					break;
				}

				case 4:
				{
					if (shareMenuEnabled)
					{
						Playlist list = playlist;

						Intent shareIntent = null;
						if (list != null)
						{
							// The share text for one row is built from that item, not from what
							// the service is playing.
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null)
							{
								String nowPlaying = buildNowPlayingText(audioItem);
								if (nowPlaying.length() == 0)
								{
									nowPlaying = getString(R.string.listening_to,
											ThemeHelper.getTitle(this, themeIndex));
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					result = true;
					break;
				}

				case 6:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							MediaSource source = audioItem.getSource();
							source.isLive();
							// The item is parked in pendingItem because showDialog(3) leads to
							// onPrepareDialog, which starts the fetch for it.
							pendingItem = audioItem;
							showDialog(3);
						}
					}
					result = true;
					break;
				}

				case 14:
				{
					playTrack(index);
					result = true;
					break;
				}

				case 15:
				{
					playTrack(index);
					result = true;
					break;
				}

				case 16:
				{
					if ((audioService != null) && (playlist != null))
					{
						// Pause only applies when the service plays this playlist and this row is
						// its current track; other rows are ignored.
						boolean playlistMatches = playlist.matches(audioService.getPlaylist());
						boolean trackMatches = playlistMatches && playlist.isCurrentIndex(index);
						if (playlistMatches && trackMatches)
						{
							audioService.setPlayerType(0);
							audioService.setAutoStart(false);
							startService(new Intent(audioService.getPauseAction(), null, this,
									audioService.getClass()));
						}
					}
					result = true;
					break;
				}

				case 17:
				{
					if ((audioService != null) && (playlist != null))
					{
						boolean playlistMatches = playlist.matches(audioService.getPlaylist());
						boolean trackMatches = playlistMatches && playlist.isCurrentIndex(index);
						if (playlistMatches && trackMatches)
						{
							audioService.setPlayerType(0);
							audioService.setAutoStart(false);
							startService(new Intent(audioService.getStopAction(), null, this,
									audioService.getClass()));
						}
					}
					result = true;
					break;
				}

				// For the service's current track, playback seeks to 0 and the saved cache
				// progress is zeroed. For any other row only the cache progress is zeroed, which
				// needs a bound cache service. Rows are redrawn only if something changed.
				case 18:
				{
					if ((audioService != null) && (playlist != null))
					{
						boolean changed = false;
						boolean isCurrent = playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index);
						if (isCurrent)
						{
							audioService.setPlayerType(0);
							audioService.setAutoStart(false);
							audioService.seekTo(0);

							if (cacheService != null)
							{
								String uri = playlist.getUrl(index);
								cacheService.setProgress(uri, 0);
							}

							changed = true;
						}
						else if (cacheService != null)
						{
							String uri = playlist.getUrl(index);
							cacheService.setProgress(uri, 0);
							changed = true;
						}
						if (changed)
						{
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					result = true;
					break;
				}

				case 11:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						// Only downloadable, non-live items are fetched. With the cache service
						// bound the call is direct; otherwise a DOWNLOAD intent starts the
						// service. Case 11 passes autoplay true, and case 12 differs only in
						// passing false.
						if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getSource().isLive())
						{
							if (cacheService != null)
							{
								cacheService.download(audioItem.getUri(), false, true);
							}
							else
							{
								Intent intent = new Intent(
										"com.dalvobex.pengajiananwarzahid.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.AUTOPLAY", true);

								startService(intent);
							}
						}
					}
					result = true;
					break;
				}

				case 12:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getSource().isLive())
						{
							if (cacheService != null)
							{
								cacheService.download(audioItem.getUri(), false, false);
							}
							else
							{
								Intent intent = new Intent(
										"com.dalvobex.pengajiananwarzahid.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					result = true;
					break;
				}

				case 13:
				{
					// Cancelling needs the bound service; there is no intent fallback here as
					// there is for download and delete.
					if (cacheService != null)
					{
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null)
							{
								cacheService.cancelDownload(audioItem.getUri());
							}
						}
					}
					result = true;
					break;
				}

				case 19:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							if (cacheService != null)
							{
								cacheService.deleteCachedFile(audioItem.getUri());
							}
							else
							{
								Intent intent = new Intent(
										"com.dalvobex.pengajiananwarzahid.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					result = true;
					break;
				}

				default:
				{
					result = super.onContextItemSelected(item);
					break;
				}
			}
		}
		else
		{
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Inflates the control bar, wires every button to onClick and applies the theme. It then
	 * restores the saved dialog and status fields and chooses how the playlist arrives. If the
	 * manager is already loading or expanding, no new request starts. An expandable list is loaded
	 * from the saved file, and any other is built here from the resource arrays and shown at once.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own ids, so findViewById can still reach the play
			// and pause buttons.
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			if (v == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView text = (TextView) v.findViewById(R.id.track_title);
				if (text != null)
				{
					// If the colour text fails to parse, the title keeps the layout's colour.
					try
					{
						text.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if(button != null)
		{
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if(button != null)
		{
			button.setOnClickListener(this);
		}

		View box = findViewById(R.id.indicator_shuffle_box);
		if (box != null)
		{
			box.setOnClickListener(this);
		}
		box = findViewById(R.id.indicator_repeat_box);
		if (box != null)
		{
			box.setOnClickListener(this);
		}

		if (themeIndex == -1)
		{
			themeIndex = ThemeHelper.getThemeIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ThemeHelper.applyActionBarStyle(actionBar, false, styleHelper.getStyle(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView list = getListView();

		long minTime = DateUtils.DAY_IN_MILLIS;
		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio61883_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null)
		{
			// ARGB colour with alpha 0x7f, about half opaque, so the background image shows
			// through a dark grey veil.
			int frostingColor = 0x7f333333;
			backgroundFrosting.setBackgroundColor(frostingColor);
		}

		boolean forceRefresh = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastMetadataUrl = savedInstanceState.getString("LastBad7Html");

			AudioItem item = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			pendingItem = item;
			// A fetch in progress or an open dialog means the saved file may be stale for this
			// view, so the load below asks for a max age of 0.
			forceRefresh = (pendingItem != null) || showingTrackInfo;

			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		syncPending = false;

		// A request already running will broadcast its result, so starting another would duplicate
		// the work. Only a first launch recomputes whether a refresh item is needed, and the
		// spinner is shown only for an expand.
		if (Audio61883_PlaylistManager.isLoadingOrExpanding(this))
		{
			if (savedInstanceState == null)
			{
				refreshNeeded = Playlist.isExpandable(this, R.array.Audio61883_track_types,
						R.array.Audio61883_track_files);
				playlistExpandable = refreshNeeded;
			}
			if (Audio61883_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		else
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio61883_track_types,
					R.array.Audio61883_track_files);
			if (playlistExpandable)
			{
				refreshNeeded = true;
				// Example: on a normal launch the saved playlist may be up to one day old; after
				// recreation with the info dialog open any saved copy is too old, forcing a
				// reload.
				minTime = (showingTrackInfo || forceRefresh) ? 0 : DateUtils.DAY_IN_MILLIS;
				loadPlaylist(minTime);
			}
			else
			{
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder.setName("Audio61883/playlist_464308_454869_61883")
						.addTracks(this, R.array.Audio61883_track_files,
								R.array.Audio61883_track_titles,
								R.array.Audio61883_track_descriptions,
								R.array.Audio61883_track_types)
						.setBuildMode(PlaylistBuildMode.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setDetailActivity(getClass().getName())
						.build();
				populateList(list);
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityHelper.setupLayout(this, layout);
		ScreenHelper.prepareScreen(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
		{
			rotation = display.getRotation();
		}
	}

	/**
	 * Rows outside the playlist get no menu. Each entry is added with its action as group id and
	 * the row position as item id, which onContextItemSelected decodes. The ringtone entry needs
	 * the flag and telephony, and track info appears only when the row has an item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int index = info.position + playlistOffset;

		if ((playlist != null) && playlist.isValidIndex(index))
		{
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, Menu.NONE,
						R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(1, info.position, Menu.NONE,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(2, info.position, Menu.NONE,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(3, info.position, Menu.NONE,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled)
			{
				menu.add(4, info.position, Menu.NONE,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs are created once per id: 0 comes from DialogFactory, 2 is the track info
	 * alert whose body is kept in trackInfoView, and 3 is an indeterminate spinner shown while
	 * metadata loads. Their contents are set each time in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case 0:
				dialog = DialogFactory.create(this);
				break;

			case 2:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title);
				builder.setView(trackInfoView);
				DialogInterface.OnClickListener listener = new ClickResetListenerAlt(this);
				builder.setPositiveButton(android.R.string.ok, listener);
				DialogInterface.OnCancelListener cancelListener = new CancelListenerAlt(this);
				builder.setOnCancelListener(cancelListener);

				dialog = builder.create();
				break;
			}

			case 3:
			{
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;

				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);

				// Cancelling the spinner goes through CancelTaskListenerAlt, which is given this
				// activity.
				DialogInterface.OnCancelListener listener = new CancelTaskListenerAlt(this);
				progress.setOnCancelListener(listener);
				break;
			}

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * The share provider gets its intent when the menu is built, from whatever is playing at that
	 * moment. The refresh item is kept only when refreshNeeded. A spinner requested before this
	 * point is shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean result = false;

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ActionProvider provider = item.getActionProvider();
				if (provider != null)
				{
					ShareActionProvider shareProvider = (ShareActionProvider) provider;
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		ThemeHelper.inflateThemeMenu(inflater, menu, false);

		if (refreshNeeded)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (progressShowing)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		result = super.onCreateOptionsMenu(menu);
		return result;
	}

	/**
	 * Cancels any running metadata task and drops the item and service references. The background
	 * drawables are detached so the large image is not held by the window.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityHelper.onDestroy(this);

		super.onDestroy();

		if (pendingTask != null)
		{
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;

		audioService = null;

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative indexes are ignored; valid rows start playback at once.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int index = position + playlistOffset;
		if (index >= 0)
		{
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Stop, refresh, share and go-to-current consume the event. Repeat entries consume it only
	 * with a playlist. Shuffle entries leave result false, so the item is still offered to
	 * ThemeHelper and then to the superclass. Refresh saves the scroll first, since expanding
	 * replaces the list.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;

		int id = item.getItemId();
		if (id == R.id.stop)
		{
			if (audioService != null)
			{
				startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
			}
			result = true;
		}
		else if (id == R.id.refresh)
		{
			savePlaylistState();
			expandPlaylist();

			result = true;
		}
		else if (id == R.id.share)
		{
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);

			result = true;
		}
		else if (id == R.id.shuffle_mode_on)
		{
			setShuffleMode(PlayOrder.SHUFFLE, null);
		}
		else if (id == R.id.shuffle_mode_off)
		{
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
		}
		else if (id == R.id.repeat_mode_off)
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
		}
		else if (id == R.id.repeat_mode_single)
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
		}
		else if (id == R.id.repeat_mode_all)
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
		}
		else if (id == R.id.goto_current_track)
		{
			int index = -1;
			if (playlist != null)
			{
				AudioService player = audioService;
				// The service's track index is used only while it plays this playlist, and is
				// turned into a row by subtracting the offset.
				index = isPlayingPlaylist() ? player.getCurrentTrackIndex() : -1;
			}
			if (index != -1)
			{
				getListView().setSelection(index - playlistOffset);
			}
			else
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			result = true;
		}

		if (!result)
		{
			if (ThemeHelper.handleMenuItem(this, item))
			{
				result = true;
			}
			else
			{
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}

	@Override
	protected void onPause()
	{
		ActivityHelper.onPause(this);
		super.onPause();

		// Saving here means populateList can restore the scroll after any later recreation.
		savePlaylistState();
		configChanging = false;
	}

	/**
	 * Dialog 2: each section (artist, album, year, Shoutcast, description) shows its heading, line
	 * and text only when its value is non-empty, and hides all three otherwise. Dialog 3 starts
	 * the metadata fetch for pendingItem, choosing the task by source. Without a pendingItem an
	 * error runnable is posted instead.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == 2)
		{
			if (showingTrackInfo && (trackInfoView != null))
			{
				TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (text != null)
				{
					if (infoTitle != null && infoTitle.length() > 0)
					{
						text.setText(infoTitle);
					}
					else
					{
						text.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((infoArtist != null) && (infoArtist.length() > 0))
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (text != null)
					{
						text.setText(infoArtist);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((infoAlbum != null) && (infoAlbum.length() > 0))
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}
					if (text != null)
					{
						text.setText(infoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}

				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((infoYear != null) && (infoYear.length() > 0))
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}
					if (text != null)
					{
						text.setText(infoYear);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}

				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((infoShoutcast != null) && (infoShoutcast.length() > 0))
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (text != null)
					{
						text.setText(infoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}

				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((infoDescription != null) && (infoDescription.length() > 0))
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (text != null)
					{
						text.setText(infoDescription);
						text.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posted so the scroll to the saved offset happens after the text is
							// laid out.
							scrollView.post(new ScrollToPositionRunnableAlt(this, scrollView));
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}
					if (text != null)
					{
						text.setVisibility(View.GONE);
					}

				}
			}
		}
		else if (id == 3)
		{
			if (pendingItem != null)
			{
				AudioItem item = pendingItem;
				MediaSource source = item.getSource();
				// Live streams fetch fresh metadata only when the URL is new; a repeat URL shows
				// the empty metadata, which setTrackInfo turns into title only.
				if (source.isLive())
				{
					String uri = item.getUri();
					boolean getNew = isNewMetadataUrl(uri);

					if (getNew)
					{
						pendingItem = item;
						PlaybackCallbackAlt callback = new PlaybackCallbackAlt(this,
								item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						pendingTask = task;
						task.execute(new String[] {uri});
					}
					else
					{
						showTrackInfo(item, StreamMetadata.empty());
					}
				}
				else
				{
					pendingItem = item;
					TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this, item);

					if (item.isAsset())
					{
						MetadataTask task = new MetadataTask(callback);
						pendingTask = task;

						String folder = null;
						try
						{
							String uri = item.getUri();
							folder = playlist.getFolder();
							// Asset items sit under the playlist folder when one is set; for
							// example folder "audio" and uri "a.mp3" open "audio/a.mp3".
							if ((folder != null) && !"".equals(folder))
							{
								uri = folder + "/" + uri;
							}
							AssetFileDescriptor afd = getAssets().openFd(uri);
							task.execute(new AssetFileDescriptor[] {afd});
						}
						catch (IOException e)
						{
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null)
							{
								handler.post(new TrackInfoRunnableAlt(this, item));
							}
						}
					}
					else
					{
						StreamMetadataTask task = new StreamMetadataTask(callback);
						pendingTask = task;
						task.execute(new String[] {item.getUri()});
					}
				}
			}
			else
			{
				if (handler != null)
				{
					handler.post(new TrackInfoErrorRunnableAlt(this));
				}
			}
		}
	}

	/**
	 * Ticks the shuffle and repeat submenu entries that match the stored modes; an unknown repeat
	 * mode ticks off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean result = false;
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null)
		{
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null)
			{
				PlayOrder mode = getShuffleMode();
				int id = (mode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				item = subMenu.findItem(id);
				if (item != null)
				{
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null)
		{
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null)
			{
				RepeatMode mode = getRepeatMode();
				int id;
				switch (mode)
				{
					case OFF:
						id = R.id.repeat_mode_off;
						break;

					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;

					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;

					default:
						id = R.id.repeat_mode_off;
						break;
				}
				item = subMenu.findItem(id);
				if (item != null)
				{
					item.setChecked(true);
				}
			}
		}

		result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only managed playlists react. A status of EXPANDED starts a new expand, and SAVED
		// reloads the file, accepting a copy up to one day old.
		if (playlistExpandable)
		{
			ActivityHelper.onRestart();
			ErrorType status = Audio61883_PlaylistManager.readStatus(this);
			if (status == ErrorType.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == ErrorType.SAVED)
			{
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Applied once and then dropped, so later resumes keep the user's own scrolling.
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		Object result = null;
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the mark.
		configChanging = true;
		result = super.onRetainNonConfigurationInstance();
		return result;
	}

	/**
	 * Stores the list scroll, any pending info item, the last metadata URL, the dialog contents
	 * and the spinner and refresh flags, using the keys onCreate reads back. The dialog scroll
	 * offset is captured only while it is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);
		if (pendingItem != null)
		{
			bundle.putParcelable("GettingTrackInfo", pendingItem);
		}

		bundle.putString("LastBad7Html", lastMetadataUrl);

		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null))
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				scrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", scrollY);
			}
		}
		bundle.putString("TrackInfoTitle", infoTitle);
		bundle.putString("TrackInfoAlbum", infoAlbum);
		bundle.putString("TrackInfoArtist", infoArtist);
		bundle.putString("TrackInfoYear", infoYear);
		bundle.putString("TrackInfoShoutcast", infoShoutcast);
		bundle.putString("TrackInfoDescription", infoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", progressShowing);
		bundle.putBoolean("NeedRefreshAction", refreshNeeded);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio and cache services unless bound or already pending, and registers the three
	 * receivers, each only when not yet registered. The final updatePlaybackControls disables the
	 * seek bar until the service is playing this playlist.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityHelper.onStart(this);

		ActionBar bar = getSupportActionBar();
		ThemeHelper.applyActionBarTheme(bar, themeIndex);

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceBound && !bindPending)
		{
			bindPending = true;
			// The bind intent carries the START action and player type 0.
			Intent intent = new Intent("com.dalvobex.pengajiananwarzahid.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound && !cacheBindPending)
		{
			cacheBindPending = true;
			bindService(new Intent("com.dalvobex.pengajiananwarzahid.AudioCache.action.START", null, this,
					AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.dalvobex.pengajiananwarzahid.broadcast.STATE_CHANGED");
			filter.addAction("com.dalvobex.pengajiananwarzahid.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.dalvobex.pengajiananwarzahid.broadcast.POSITION_CHANGED");
			filter.addAction("com.dalvobex.pengajiananwarzahid.broadcast.TRACK_CHANGED");
			filter.addAction("com.dalvobex.pengajiananwarzahid.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver(this);
			if (audioReceiver != null)
			{
				registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.dalvobex.pengajiananwarzahid.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.dalvobex.pengajiananwarzahid.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}

		updatePlaybackControls();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// A managed playlist is saved on leaving unless the manager is already saving or expanding
		// it.
		if (playlistExpandable && !Audio61883_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinding resets both flags, so the next onStart binds again.
		if (serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
		}

		if (cacheServiceBound)
		{
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheBindPending = false;
		}

		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Views are dropped so they are looked up again, and the spinner is hidden so a stale
		// progress view is not left in the menu.
		trackTitle = null;
		seekBar = null;
		hideRefreshProgress();

		ActivityHelper.onStop(this);
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		Audio61883 activity;

		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	/**
	 * Reacts to the audio service's broadcasts only while the service plays this playlist, so
	 * broadcasts about other playlists leave this screen alone. It calls through activity and
	 * directly on the enclosing instance; onStart creates it with this, so both are the same
	 * activity.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		final Audio61883 activity;

		public AudioServiceReceiver(Audio61883 activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (activity.isPlayingPlaylist())
			{
				if ("com.dalvobex.pengajiananwarzahid.broadcast.STATE_CHANGED".equals(action))
				{
					String stateName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.STATE");
					intent.getIntExtra("com.dalvobex.pengajiananwarzahid.extra.PLAYER_TYPE", 0);

					// Playing refreshes the controls and starts the ticker, and Paused stops it.
					// Stopped zeroes the seek bar, keeps the ticker running and blanks the title
					// unless it already reads no_track. Preparing shows the service's text and
					// zeroes the time. After any state the rows are redrawn so the current-row
					// highlight follows.
					PlaybackState state = PlaybackState.valueOf(stateName);
					switch (state)
					{
						case Playing:
						{
							updatePlaybackControls();
							updatePlayButtons(true);
							startProgressTicker();
							break;
						}

						case Paused:
						{
							updatePlayButtons(false);
							stopProgressTicker();
							break;
						}

						case Stopped:
						{
							resetSeekBar();

							updatePlayButtons(false);
							startProgressTicker();

							if ((statusText != null) && !statusText.equals(getString(R.string.no_track)))
							{
								setTrackTitle("");
							}
							break;
						}

						case Preparing:
						{
							if (audioService != null)
							{
								String nowPlaying = audioService.getNowPlayingText();
								setTrackTitle(nowPlaying);
							}

							updatePlayButtons(true);
							startProgressTicker();

							if (seekBar != null)
							{
								seekBar.setProgress(0);
							}
							setCurrentTime("0:00");
							break;
						}

						default:
							break;
					}

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.dalvobex.pengajiananwarzahid.broadcast.POSITION_CHANGED".equals(action))
				{
					if (seekBar != null)
					{
						int pos = intent.getIntExtra("com.dalvobex.pengajiananwarzahid.extra.SEEK_POSITION", 0);
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.formatTime(pos));
					}
				}
				else if ("com.dalvobex.pengajiananwarzahid.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
					String nowPlaying = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no_track string. A stopped service whose title still
					// shows a track gets a blank line instead, matching the Stopped case above.
					if ((nowPlaying == null) || (nowPlaying.length() == 0))
					{
						nowPlaying = getString(R.string.no_track);
					}
					else if ((activity.audioService != null)
							&& (activity.audioService.getPlaybackState() == PlaybackState.Stopped)
							&& (activity.statusText != null)
							&& !activity.statusText.equals(getString(R.string.no_track)))
					{
						nowPlaying = "";
					}

					setTrackTitle(nowPlaying);
				}
				else if ("com.dalvobex.pengajiananwarzahid.broadcast.TRACK_CHANGED".equals(action))
				{
				}
				else if ("com.dalvobex.pengajiananwarzahid.broadcast.ERROR".equals(action))
				{
					String message = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.ERROR_MESSAGE");
					if (message != null)
					{
						setTrackTitle(message);
					}
				}
			}
		}
	}

	/**
	 * Turns the manager's broadcasts into playlist changes on the activity. Loaded and expanded
	 * results take the manager's static playlist, apply the stored modes, sync the service, redraw
	 * the list and icons, and push the list to the service when it had none or held a matching
	 * one. A failed load falls back to expanding from resources.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		final Audio61883 activity;

		public PlaylistManagerReceiver(Audio61883 activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Computed before the playlist is replaced: the service gets the new list only if
				// it had none or held one matching the old list, so a service playing another list
				// is left alone.
				boolean doResync = (activity.audioService != null) ?
						activity.audioService.getPlaylist() == null ||
								activity.audioService.getPlaylist().matches(activity.playlist) : false;

				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder shuffleMode = activity.getShuffleMode();

				Playlist list = Audio61883_PlaylistManager.getCurrentPlaylist();

				if (list != null)
				{
					activity.playlist = list;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(shuffleMode);

					activity.syncServicePlaylist(activity.playlist);

					activity.populateList(activity.getListView());
					activity.updateModeIcons();

					// The loaded list is saved back at once, so the file reflects the applied
					// modes.
					activity.savePlaylist();
					if (doResync)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.setPlayerType(0);
					}
					activity.updatePlaybackControls();

					// A paused service keeps its position, so the blinking ticker that
					// updatePlaybackControls may have left running is stopped.
					if ((activity.audioService != null) && activity.isPlayingPlaylist()
							&& (activity.audioService.getPlaybackState() == PlaybackState.Paused))
					{
						activity.stopProgressTicker();
					}
				}
			}
			else if ("com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				expandPlaylist();
			}
			else if ("com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				boolean doResync = (activity.audioService != null) ?
						activity.audioService.getPlaylist() == null ||
								activity.audioService.getPlaylist().matches(activity.playlist) :
						false;

				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder shuffleMode = activity.getShuffleMode();

				Playlist list = Audio61883_PlaylistManager.getCurrentPlaylist();

				if (list != null)
				{
					activity.playlist = list;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(shuffleMode);

					activity.syncServicePlaylist(activity.playlist);

					activity.populateList(activity.getListView());
					activity.updateModeIcons();

					if (doResync)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.setPlayerType(0);
					}
				}

				// Hidden even when the manager returned no playlist, so the spinner never outlives
				// the request.
				activity.hideRefreshProgress();
			}
			else if ("com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.dalvobex.pengajiananwarzahid.Audio61883.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String status = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					ErrorType enumStatus = ErrorType.valueOf(status);
					// Only an expand error needs handling here, to clear the spinner started by
					// expandPlaylist; other statuses are ignored.
					switch (enumStatus)
					{
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;

						default:
							break;
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		final Audio61883 activity;

		public SetRingtoneReceiver(Audio61883 activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.dalvobex.pengajiananwarzahid.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.dalvobex.pengajiananwarzahid.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}

}
