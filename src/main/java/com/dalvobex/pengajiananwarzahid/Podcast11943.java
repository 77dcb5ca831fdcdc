/*
 * Shows one podcast's playlist as a list and drives its playback, download cache, ringtone setting
 * and track-info dialogs. AudioService and AudioCacheService are bound in onStart and unbound in
 * onStop, and both are also driven by startService intents. Playlist loading, expansion and saving
 * run in Podcast11943_PlaylistManager, with the playlist passed through that class's static
 * current-playlist slot. Results come back as broadcasts to four receivers, which onStart
 * registers and onStop removes. Those receivers read and replace this activity's playlist,
 * audioService and audioCacheService fields, so those fields are the state every part of the
 * program shares. The track-info path runs from a context menu choice to dialog 3, then a metadata
 * task, then showTrackInfo, then dialog 2.
 */
package com.dalvobex.pengajiananwarzahid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Podcast11943 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * When false, onCreateContextMenu offers no download or download-and-play entries for uncached
	 * remote tracks.
	 */
	private static boolean sListCached = true;

	/**
	 * Shared by every instance; onCreate asks it for the action bar style that belongs to
	 * TARGET_THEME.
	 */
	private static StyleHelper sStyleHelper = new StyleHelper();

	/**
	 * The playlist built in onCreate and in expandPlaylist is named PLAYLIST_FOLDER + "/" +
	 * PLAYLIST_NAME.
	 */
	private static final String PLAYLIST_FOLDER = "Podcast11943";
	private static final String PLAYLIST_NAME = "podcast_playlist_464308_454869_11943";

	private static final String TARGET_THEME = "list";

	/**
	 * The PlaylistManager service loads from and saves to this file; the load, expand and save
	 * intents all pass it.
	 */
	private static final String SAVED_PLAYLIST_FILENAME = "Podcast11943_playlist.json";

	/**
	 * Keys in the activity's private preferences; savePlaylistState writes all four, and
	 * updateList reads the two list keys back to restore the scroll position.
	 */
	private static final String LAST_PLAYER_STATE_KEY = "playerState";
	private static final String LAST_TRACK_KEY = "currentTrack";
	private static final String LAST_FIRST_LIST_ITEM_KEY = "listIndex";
	private static final String LAST_FIRST_LIST_ITEM_TOP_KEY = "listTop";

	// Context menu groups
	private static final int MENU_GROUP_SET_RINGTONE = 1;
	private static final int MENU_GROUP_SET_NOTIFICATION = 2;
	private static final int MENU_GROUP_SET_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	/**
	 * onCreateContextMenu adds each entry under one of these group ids, with the row's list
	 * position as the item id; onContextItemSelected switches on the group and turns the item id
	 * back into a playlist index.
	 */
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_STREAM = 14;
	private static final int MENU_GROUP_PLAY = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_REWIND = 18;
	private static final int MENU_GROUP_DELETE = 19;

	/**
	 * Created by startTrackInfoLoader when this podcast's cache file has loaded, and cancelled in
	 * onStop.
	 */
	TrackInfoLoader trackInfoLoader;

	/**
	 * Inflated when dialog 2 is created and filled on each onPrepareDialog; onSaveInstanceState
	 * reads its scroll view's offset.
	 */
	private View trackInfoView;

	/**
	 * Scroll offset of the track info dialog, written in onSaveInstanceState and read back in
	 * onCreate.
	 */
	int trackInfoScrollY;

	/**
	 * Texts for the track info dialog, set by fillTrackInfo and shown by onPrepareDialog; an empty
	 * or null text hides that section, and all of them survive recreation through the saved
	 * bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Track whose info has been asked for; the context menu sets it before showing dialog 3, and
	 * showTrackInfo clears it when the fetch ends. While it is set, onSaveInstanceState stores it
	 * as "GettingTrackInfo", so a pending request survives recreation.
	 */
	AudioItem trackInfoItem;

	/**
	 * The metadata task now running for the track info dialog; onDestroy cancels it.
	 */
	BackgroundTask trackInfoTask;

	/**
	 * isNewStatus compares a live stream's URI with this value to decide whether to fetch metadata
	 * again; it is saved and restored with the instance state, and volatile makes writes visible
	 * to other threads.
	 */
	volatile String lastBad7Html;

	/**
	 * True when the resource track arrays describe an expandable playlist; the playlist then comes
	 * from the PlaylistManager service instead of being built from resources, is saved in onStop,
	 * and is reloaded or expanded again in onRestart.
	 */
	private boolean playlistExpandable;

	/**
	 * When set, the next updateList that has both a playlist and the service may start track 0,
	 * and then clears it; onCreate starts it at false.
	 */
	boolean needsListRestore;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;

	/**
	 * ListView state taken from the saved bundle; onResume applies it once and then drops it.
	 */
	private Parcelable listState;

	/**
	 * The refresh action item while it is in the options menu, otherwise null; showRefreshProgress
	 * replaces its action view with a spinner.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * refreshInProgress records a spinner that is still owed because the menu did not exist yet;
	 * refreshNeeded decides whether the refresh item stays in the menu at all.
	 */
	private boolean refreshInProgress;
	private boolean refreshNeeded;

	/**
	 * Whether the track info dialog is open; it is saved across recreation and, on restore, makes
	 * onCreate reload the playlist with no age limit.
	 */
	boolean showingTrackInfo;

	/**
	 * Added to a list row position to get the playlist index, in the context menu handlers and in
	 * onListItemClick.
	 */
	private int playlistOffset;

	/**
	 * Playlist shown in the list; PlaylistManagerReceiver replaces it whenever a load or expansion
	 * finishes.
	 */
	Playlist playlist;

	PlaylistListener playlistListener;

	/**
	 * Moved by AudioServiceReceiver on each position broadcast; onStop sets it to null.
	 */
	SeekBar seekBar;

	/**
	 * Looked up on first use by showCurrentTime.
	 */
	TextView timeCurrentView;

	/**
	 * Found lazily by setStatusText; playTrack and onStop clear it, so the next status update
	 * looks it up again.
	 */
	private TextView trackTitleView;

	private ImageView backgroundImage;

	/**
	 * Last status text; it is saved and restored so the title line shows it again after
	 * recreation.
	 */
	private String statusText;

	/**
	 * Bound playback service; every use checks it for null, and onDestroy drops it.
	 */
	AudioService audioService;

	private Podcast11943_AudioServiceReceiver audioServiceReceiver;

	/**
	 * audioCacheBound means connected, while audioCacheBindRequested means a bind has been asked
	 * for; the second flag keeps onStart from binding twice while a connection is still pending,
	 * and onStop resets both after unbinding.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBindRequested;

	AudioCacheService audioCacheService;

	private Podcast11943_AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast11943_SetRingtoneReceiver ringtoneReceiver;
	private Podcast11943_PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * -1 means no theme has been read yet; onCreate then asks ThemeHelper for the index.
	 */
	int themeId = -1;

	/**
	 * Reread from the preferences each time the activity starts.
	 */
	private PlayerType sourceType = PlayerType.STREAM;

	/**
	 * One toast is reused by setRepeatMode, so rapid taps change its text instead of stacking new
	 * toasts.
	 */
	private Toast toast = null;

	/**
	 * audioServiceConnected and audioServiceBinding together keep startAudioService and playTrack
	 * from binding twice; onStop resets both after unbinding.
	 */
	boolean audioServiceConnected = false;

	private boolean audioServiceBinding = false;

	/**
	 * onContextItemSelected runs the ringtone, notification and alarm actions only while the
	 * matching flag is true.
	 */
	private boolean ringtoneRingAllowed = false;
	private boolean ringtoneNotificationAllowed = false;
	private boolean ringtoneAlarmAllowed = false;

	/**
	 * shareAllowed gates the context menu share entry; shareMenuEnabled decides whether
	 * onCreateOptionsMenu keeps the share action provider.
	 */
	private boolean shareAllowed = true;

	private boolean shareMenuEnabled = false;

	boolean blinkVisible = false;

	/**
	 * Created with the activity, so it posts to the looper of the thread that built the activity;
	 * track-info callbacks use it to reach that thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int displayRotation = -1;

	private ServiceConnection audioServiceConnection = new PodcastServiceConnection(this);

	private ServiceConnection audioCacheConnection = new AudioCacheConnection(this);

	private ProgressTicker serviceBinder = new ProgressTicker(
			new ServiceBinderCallback(this));

	Runnable progressRunnable = new ProgressRunnable(this);

	/**
	 * Builds the "listening to" text for the given track.
	 */
	private String buildListeningText(final AudioItem track) {
		// An empty message still passes through the listening_to format at the end.
		String msg = "";

		if (track != null) {
			String title = track.getTitle();
			if (title != null && title.length() > 0) {
				String artist = track.getArtist();
				String album = track.getAlbum();
				String date = track.getDate();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasDate = date != null && date.length() > 0;
				// DateParser gives null for a date it cannot read; that date is shown as given.
				java.util.Date parsed = hasDate ? DateParser.parse(date) : null;

				// Only the parts that are present go in the brackets, joined by commas. For
				// example, title "Ep 1", artist "A", no album and a date that parses gives "Ep 1
				// (A, <date>)"; with only an album "B" it gives "Ep 1 (B)".
				if (hasArtist || hasAlbum || hasDate) {
					title += " (";

					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasDate) {
							// A parsed date is shown as an abbreviated local date; a date the
							// parser rejected is shown as the raw string.
							title += ", " + (parsed == null ? date
									: DateUtils.formatDateTime(this, parsed.getTime(),
											DateUtils.FORMAT_ABBREV_ALL
													| DateUtils.FORMAT_SHOW_DATE));
						}
					} else if (hasAlbum) {
						title += album;
						if (hasDate) {
							title += ", " + (parsed == null ? date
									: DateUtils.formatDateTime(this, parsed.getTime(),
											DateUtils.FORMAT_ABBREV_ALL
													| DateUtils.FORMAT_SHOW_DATE));
						}
					} else if (hasDate) {
						title += (parsed == null ? date : DateUtils.formatDateTime(this, parsed.getTime(),
								DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
					}

					title += ")";
				}
				if (title.length() > 0) {
					msg = title + " ";
				}
				// The track URI always follows the title text, separated by a space.
				msg += track.getUri();
			} else {
				// With no title, the message is the URI alone, or stays empty when the URI is
				// empty too.
				String filename = track.getUri();
				if (filename != null && filename.length() > 0) {
					msg = track.getUri();
				}
			}
		}

		msg = getString(R.string.listening_to, msg);

		return msg;
	}

	/**
	 * @param index
	 * @param type
	 */
	private void setRingtone(int index, int type) {
		// Setting any sound needs mounted external storage; without it a toast names the sound
		// type that was asked for.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (this.playlist != null) {
				AudioItem selectedItem = null;
				if (this.playlist.isValidIndex(index)) {
					selectedItem = this.playlist.getItem(index);
				}

				if (selectedItem != null) {
					// Live streams have no fixed file to copy, so they are refused.
					if (selectedItem.getSource().isLive()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as a phone, so only a device that
						// reports PHONE_TYPE_NONE is refused, and only for TYPE_RINGTONE;
						// notification and alarm sounds still go ahead.
						boolean isPhone = telephonyManager == null
								|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

						if (!isPhone && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							// SetRingtoneService does the work, using the item, the playlist
							// folder and the type; its RINGTONE_SET or ERROR broadcast reaches
							// Podcast11943_SetRingtoneReceiver.
							Intent setRingtoneIntent = new Intent(this,
									SetRingtoneService.class);
							setRingtoneIntent.putExtra(
									"com.dalvobex.pengajiananwarzahid.SetRingtoneService.AUDIO_ITEM",
									selectedItem);
							setRingtoneIntent.putExtra(
									"com.dalvobex.pengajiananwarzahid.SetRingtoneService.AUDIO_FOLDER",
									this.playlist.getFolder());
							setRingtoneIntent.putExtra(
									"com.dalvobex.pengajiananwarzahid.SetRingtoneService.RINGTONE_TYPE",
									type);
							this.startService(setRingtoneIntent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * @param maxAge maximum age of the saved playlist, in milliseconds
	 */
	private void loadPlaylist(long maxAge) {
		// Asks the manager service to load the saved file if it is younger than maxAge; onCreate
		// passes 0 to force a fresh expansion and a day otherwise. The reply, PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED, reaches PlaylistManagerReceiver, which expands the playlist on the
		// second.
		Intent loadPlaylistIntent = new Intent(
				"com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager.action.LOAD",
				null,
				this,
				Podcast11943_PlaylistManager.class);
		loadPlaylistIntent
				.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.FILENAME",
						SAVED_PLAYLIST_FILENAME);
		loadPlaylistIntent.putExtra(
				"com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		this.startService(loadPlaylistIntent);
	}

	/**
	 * @param theList
	 */
	void updateList(ListView theList) {
		if (theList != null) {
			// The first call creates the adapter; later calls reuse it, and the cache service is
			// only pushed when bound, so a service the adapter already holds is never replaced by
			// null.
			if (this.getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, this.playlist,
						this.audioCacheService));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
					if (this.audioCacheService != null) {
						adapter.setAudioCacheService(this.audioCacheService);
					}
				}
			}
			// Restores the scroll position written by savePlaylistState; with nothing saved, the
			// list opens at row 0, offset 0.
			SharedPreferences lastPosition = getPreferences(Context.MODE_PRIVATE);
			if (lastPosition != null) {
				int listIndex = lastPosition.getInt(LAST_FIRST_LIST_ITEM_KEY,
						0);
				int top = lastPosition.getInt(LAST_FIRST_LIST_ITEM_TOP_KEY, 0);
				this.getListView().setSelectionFromTop(listIndex, top);
			}
			if (this.needsListRestore && this.playlist != null
					&& this.audioService != null) {
				boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
				// Since && binds tighter than ||, playback of track 0 starts when the service is
				// stopped, or when it is paused on some other playlist; a service that is playing
				// is left alone.
				if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
					this.playTrack(0);
				}
				// One-shot: later list refreshes never restart playback.
				this.needsListRestore = false;
			}
		}
	}

	/**
	 * @param result
	 * @param fetchedFrom
	 */
	void showTrackInfo(AudioItem result, StreamMetadata fetchedFrom) {
		// Clearing trackInfoItem marks the request finished, so onSaveInstanceState stops storing
		// it as pending.
		this.trackInfoTask = null;
		this.trackInfoItem = null;

		if (this.uiHandler != null) {
			// Callers can be task callbacks; posting moves the dialog work to uiHandler's thread.
			this.uiHandler.post(new ShowTrackInfoRunnable(this, result, fetchedFrom));
		}
	}

	/**
	 * Fills the track info fields from the track and its stream metadata.
	 */
	static void fillTrackInfo(Podcast11943 activity, AudioItem item, StreamMetadata info) {
		// Comparing by identity with StreamMetadata.empty() treats that shared empty instance as
		// "no metadata", leaving only the title and no Shoutcast section.
		if (info != null && info != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// A known song title goes under the track title after one blank line.
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline status, current and unique listeners, peak listeners,
			// maximum listeners, and bitrate.
			activity.trackInfoShoutcast = new StringBuilder()
					.append(info.getStreamStatus() != 0
							? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()),
							Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate())))
					.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied here, so onPrepareDialog hides those three
		// sections.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * @param mode
	 * @param message
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// The service and the playlist each keep a repeat mode, so both are set to keep them in
		// step.
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}

		// The mode is stored by enum name under REPEAT_MODE; commit writes it synchronously.
		SharedPreferences settings = this.getSharedPreferences(
				"com.dalvobex.pengajiananwarzahid.SoundBoardActivity", 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(
						"REPEAT_MODE",
						mode.name());
				editor.commit();
			}
		}

		// The options menu passes null, so only taps on the repeat indicator show a toast.
		if (message != null && message.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	/**
	 * Whether the cached copy of the given file exists on disk.
	 */
	static boolean isCachedFilePresent(Podcast11943 activity, String fileName) {
		// False when the cache service is not bound or the name is empty; otherwise the file at
		// the path the service reports is checked on disk.
		return activity.audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(activity.audioCacheService.getFilePath(fileName)).exists();
	}

	/**
	 * @param status
	 * @return
	 */
	boolean isNewStatus(String status) {
		// True for any non-null status that differs from lastBad7Html, so while lastBad7Html is
		// null every non-null status counts as new.
		return status != null && !status.equals(this.lastBad7Html);
	}

	/**
	 * Starts playing the track at the given list position.
	 */
	void playTrack(int index) {
		if (this.playlist != null) {
			// The playlist's current index is set first, so the playlist handed to the service
			// already points at the chosen track.
			this.playlist.setCurrentIndex(index);
		}
		// The same index is used as an adapter position here, so it must be a valid row, and the
		// list adapter must already exist.
		AudioItem track = (AudioItem)this.getListAdapter().getItem(index);
		if (track != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			// This activity always uses player type 2, here and in every other request to the
			// service.
			this.audioService.setPlayerType(2);
			this.audioService.setAutoStart(true);
			Intent intent = new Intent(
					this.audioService.getPlayAction(),
					null,
					this,
					this.audioService.getClass());
			intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.TRACK_INDEX", index);
			if (this.audioCacheService != null) {
				// A non-negative cached progress makes playback resume at that point through
				// SEEK_TO; a negative value means no saved position.
				int progress = this.audioCacheService.getProgress(track.getUri());
				if (progress >= 0) {
					intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.SEEK_TO", progress);
				}
			}
			this.startService(intent);
			// Cleared so that the next setStatusText looks the title view up again.
			this.trackTitleView = null;
			// Binding with the same play intent connects audioService if it was not already
			// connected; the binding flag stops startAudioService from binding a second time.
			if (!this.audioServiceConnected) {
				this.audioServiceBinding = true;
				this.bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * @param parentActivity the base activity
	 * @param newPlaylist the new playlist
	 */
	static void updateNewAudioServicePlaylist(Podcast11943 parentActivity,
			Playlist newPlaylist) {
		// With no playlist in the service, the new one is handed over directly; otherwise the
		// service's current track is carried over into the new playlist first.
		if (parentActivity.audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = parentActivity.audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.reset();
				// If the service already holds the activity's current playlist object, only the
				// playback state is copied. Otherwise the service keeps its own playlist unless it
				// matches the new one.
				if (!currentPlaylist.isSameAs(parentActivity.playlist)) {
					if (!currentPlaylist.matches(newPlaylist)) {
						return;
					}
					int trackIndex = currentPlaylist.getCurrentIndex();
					// The former index is kept if the item at that index is still the one playing;
					// otherwise the playing item is looked up in the new playlist by item, then by
					// URI, and the result is -1 when nothing matches.
					boolean useFormerTrackIndex = trackIndex != -1
							&& AudioItem.isSameItem(currentPlaylist.getItem(trackIndex), parentActivity.audioService
									.getCurrentItem());
					if (!useFormerTrackIndex) {
						AudioItem currentItem = parentActivity.audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Copies the service's playing, paused or stopped state so the list shows the same
				// state after the swap.
				newPlaylist.setPlaybackState(parentActivity.audioService.getPlaybackState());
			}
			parentActivity.audioService.setPlaylist(newPlaylist);
			parentActivity.audioService.setPlayerType(2);
		}
	}

	/**
	 * The text is kept in statusText even when no view exists, so onSaveInstanceState can store
	 * it.
	 */
	void setStatusText(String text) {
		this.statusText = text;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(text);
		}
	}

	/**
	 * @param type
	 * @return
	 */
	private String getRingtoneTypeName(int type) {
		String name = "";
		// Maps the RingtoneManager constant to its display name, for example TYPE_ALARM to the
		// alarm_sound string; any other value throws IllegalArgumentException.
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	final void expandPlaylist() {
		// Expansion fills an empty, named playlist shell from the four resource arrays and saves
		// it afterwards. The shell goes into the manager's static slot before the service starts,
		// because the service fills the playlist it finds there. The reply, PLAYLIST_EXPANDED or
		// ERROR, is handled by PlaylistManagerReceiver, which hides the spinner.
		Intent expandIntent = new Intent(
				"com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager.action.EXPAND",
				null,
				this.getApplicationContext(),
				Podcast11943_PlaylistManager.class);
		Playlist emptyPlaylist = new PlaylistBuilder(this).setName(
				PLAYLIST_FOLDER + "/" + PLAYLIST_NAME)
				.setBuildMode(PlaylistBuildMode.MANUAL)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.dalvobex.pengajiananwarzahid.Podcast11943_Episode").build();
		if (emptyPlaylist != null) {
			Podcast11943_PlaylistManager.setCurrentPlaylist(emptyPlaylist);
			expandIntent
					.putExtra(
							"com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.FILES_RES_ID",
							R.array.Podcast11943_track_files);
			expandIntent.putExtra(
					"com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast11943_track_titles);
			expandIntent.putExtra(
					"com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast11943_track_descriptions);
			expandIntent.putExtra(
					"com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast11943_track_types);
			expandIntent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.FILENAME",
					SAVED_PLAYLIST_FILENAME);
			expandIntent.putExtra(
					"com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			this.startService(expandIntent);

			// The spinner appears now, or as soon as the options menu exists.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// When no shell could be built, the list is redrawn with the playlist it already has.
			updateList(this.getListView());
		}
	}

	/**
	 * @return
	 */
	final PlayOrder getShuffleMode() {
		// New and reloaded playlists take their play order from this method, in onCreate, in
		// expandPlaylist and in PlaylistManagerReceiver.
		PlayOrder newOrder = PlayOrder.SEQUENTIAL;
		if (newOrder == null) {
			if (this.playlist != null) {
				newOrder = this.playlist.getPlayOrder();
			} else if (this.audioService != null) {
				newOrder = this.audioService.getPlayOrder();
			} else {
				newOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return newOrder;
	}

	private void savePlaylistState() {
		// The first visible row and the pixel offset of its top edge, which is negative when the
		// row is partly scrolled off, let updateList's setSelectionFromTop put the same row back
		// in the same place.
		int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
		View anchorView = this.getListView().getChildAt(0);
		int top = anchorView == null ? 0 : anchorView.getTop();
		SharedPreferences lastPosition = getPreferences(Context.MODE_PRIVATE);
		if (lastPosition != null) {
			SharedPreferences.Editor editor = lastPosition.edit();
			if (editor != null) {
				editor.putInt(LAST_FIRST_LIST_ITEM_KEY, firstVisiblePosition);
				editor.putInt(LAST_FIRST_LIST_ITEM_TOP_KEY, top);
				// The playback state name and current index are saved as well; onPause and the
				// refresh action call this method.
				if (this.playlist != null) {
					editor.putString(
							LAST_PLAYER_STATE_KEY,
							this.playlist.getPlaybackState().name());
					editor.putInt(LAST_TRACK_KEY, this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * @return
	 */
	final boolean isPlayingPlaylist() {
		// Compares by matches rather than identity, so a reloaded copy of the same playlist still
		// counts; AudioServiceReceiver ignores broadcasts unless this is true.
		return this.audioService != null && this.playlist != null
				&& this.playlist.matches(this.audioService.getPlaylist());
	}

	/**
	 * @return
	 */
	private Intent createShareIntent() {
		String msg = "";

		// The service's now-playing text is used unless it is the no_track placeholder, and the
		// playing track's URI is appended after it.
		if (this.audioService != null && this.audioService.hasTrack()) {
			String text = this.audioService.getNowPlayingText();
			if (text != null && text.length() > 0
					&& !text.equals(getString(R.string.no_track))) {
				msg = getString(R.string.listening_to, text);
			}
			AudioItem track = this.audioService.getCurrentItem();
			if (track != null) {
				if (msg.length() > 0) {
					msg += " ";
				}
				msg += track.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			msg = buildListeningText(this.playlist.getCurrentItem());
		}
		// Falls back to the theme's title when nothing else produced text.
		if (msg.length() == 0) {
			msg = getString(
					R.string.listening_to,
					ThemeHelper.getTitle(this,
							this.themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, msg);

		return shareIntent;
	}

	static void showCurrentTime(Podcast11943 activity, String time) {
		// The view is found on first use and kept for later calls.
		if (activity.timeCurrentView == null) {
			activity.timeCurrentView = (TextView)activity.findViewById(R.id.time_current);
		}
		if (activity.timeCurrentView != null) {
			activity.timeCurrentView.setText(time);
		}
	}

	private void showRefreshProgress() {
		// refreshInProgress is cleared once the spinner is shown, and set when it has to wait;
		// onCreateOptionsMenu calls this again when the flag is set.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			// The menu is not ready yet; show the progress once it is.
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing the flag also stops a later menu creation from showing the spinner again.
		refreshInProgress = false;
	}

	static void startTrackInfoLoader(Podcast11943 activity) {
		// Each call makes a new loader; onStop cancels whichever one is stored last.
		activity.trackInfoLoader = new TrackInfoLoader(activity);
		if (activity.trackInfoLoader != null) {
			activity.trackInfoLoader.execute(new Void[0]);
		}
	}

	final void savePlaylist() {
		Intent saveIntent = new Intent(
				"com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager.action.SAVE",
				null,
				this,
				Podcast11943_PlaylistManager.class);
		saveIntent.putExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.FILENAME",
				SAVED_PLAYLIST_FILENAME);
		// The manager service saves the playlist from its static slot, so the slot must be filled
		// before the service starts.
		Podcast11943_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(saveIntent);
	}

	final void startAudioService() {
		// The binding flag is set before bindService, so repeated calls from onStart or the cache
		// receiver bind at most once until onStop resets the flags.
		if (!this.audioServiceConnected
				&& !this.audioServiceBinding) {
			this.audioServiceBinding = true;
			Intent intent = new Intent(
					"com.dalvobex.pengajiananwarzahid.audio.action.START",
					null,
					this,
					AudioService.class);
			// Player type 2 travels with the bind intent as an extra.
			intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.PLAYER_TYPE", 2);

			this.bindService(intent, this.audioServiceConnection,
					BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// ActivityHelper runs before the default back handling.
		ActivityHelper.onBackPressed(this);

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play hands this playlist to the service and starts the playlist's current index, or
			// index 0 when there is no playlist.
			if (id == R.id.play) {
				if (this.audioService != null) {
					int index = 0;
					this.audioService.setPlaylist(this.playlist);
					this.audioService.setPlayerType(2);
					Intent intent = new Intent(
							this.audioService.getPlayAction(),
							null,
							this,
							this.audioService.getClass());
					index = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
					intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.TRACK_INDEX", index);
					intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.PLAYER_TYPE", 2);
					this.startService(intent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					Intent intent = new Intent(
							this.audioService.getPauseAction(),
							null,
							this,
							this.audioService.getClass());
					this.startService(intent);
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					Intent intent = new Intent(
							this.audioService.getStopAction(),
							null,
							this,
							this.audioService.getClass());
					this.startService(intent);
				}
			} else if (id == R.id.prev) {
				// While the service plays this playlist, previous and next go to the service;
				// otherwise only the playlist's own current index moves and the list is redrawn,
				// with no playback.
				if (this.isPlayingPlaylist()) {
					Intent intent = new Intent(
							this.audioService.getPreviousAction(),
							null,
							this,
							this.audioService.getClass());
					this.startService(intent);
				} else if (this.playlist != null) {
					this.playlist.previous();
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (this.isPlayingPlaylist()) {
					Intent intent = new Intent(
							this.audioService.getNextAction(),
							null,
							this,
							this.audioService.getClass());
					this.startService(intent);
				} else if (this.playlist != null) {
					this.playlist.advance(TrackAdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder order = getShuffleMode();
				PlayOrder newOrder;
				String newState;
				if (order == PlayOrder.SEQUENTIAL) {
					newOrder = PlayOrder.SHUFFLE;
					newState = getString(R.string.audio_shuffle_is_on);
				} else {
					newOrder = PlayOrder.SEQUENTIAL;
					newState = getString(R.string.audio_shuffle_is_off);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap cycles the list's mode: OFF, ONE_TRACK, ALL_TRACKS, OFF.
				RepeatMode mode = (this.playlist != null) ? this.playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
					case OFF:
						this.setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						this.setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						this.setRepeatMode(RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean consumed = false;

		// The item id is the list position used when the menu was built, or -1 for items that did
		// not come from that menu; -1 ids go to the superclass.
		int index = item.getItemId();
		if (index != -1) {
			consumed = true;
			// The position becomes a playlist index here.
			index += this.playlistOffset;
			switch (item.getGroupId()) {
				case MENU_GROUP_SET_RINGTONE:
					if (this.ringtoneRingAllowed) {
						this.setRingtone(index,
								RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case MENU_GROUP_SET_NOTIFICATION:
					if (this.ringtoneNotificationAllowed) {
						this.setRingtone(index,
								RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case MENU_GROUP_SET_ALARM:
					if (this.ringtoneAlarmAllowed) {
						this.setRingtone(index,
								RingtoneManager.TYPE_ALARM);
					}
					break;
				case MENU_GROUP_SHARE:
					if (this.shareAllowed) {
						Intent shareIntent = null;
						if (this.playlist != null) {
							AudioItem selectedItem = this.playlist.getItem(index);
							if (selectedItem != null) {
								String msg = buildListeningText(selectedItem);
								if (msg.length() == 0) {
									msg = getString(
											R.string.listening_to,
											ThemeHelper.getTitle(
													this,
													this.themeId));
								}

								shareIntent = new Intent(
										Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
							} else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case MENU_GROUP_TRACK_INFO:
					if (this.playlist != null) {
						AudioItem track = this.playlist.getItem(index);
						if (track != null) {
							track.getSource().isLive();

							this.trackInfoItem = track;

							// Dialog 3 is the progress dialog; onPrepareDialog starts the metadata
							// fetch for trackInfoItem.
							this.showDialog(3);
						}
					}
					break;
				case MENU_GROUP_DOWNLOAD_AND_PLAY:
					if (this.playlist != null) {
						AudioItem thisItem = this.playlist.getItem(index);
						// Only remote tracks that are not live streams can be downloaded.
						if (thisItem != null && thisItem.isRemote()
								&& !thisItem.getSource().isLive()) {
							if (this.audioCacheService != null) {
								// A bound cache service is called directly. Otherwise the service
								// is started with AUTOPLAY true, and the cache receiver plays the
								// track when it gets DOWNLOADED or ALREADY_IN_CACHE.
								this.audioCacheService.download(
										thisItem.getUri(),
										false, true);
							} else {
								Intent downloadIntent = new Intent(
										"com.dalvobex.pengajiananwarzahid.AudioCache.action.DOWNLOAD",
										null,
										this.getApplicationContext(),
										AudioCacheService.class);
								downloadIntent.putExtra(
										"com.dalvobex.pengajiananwarzahid.extra.FROM_URI",
										thisItem.getUri());
								downloadIntent.putExtra(
										"com.dalvobex.pengajiananwarzahid.extra.AUTOPLAY", true);
								this.startService(downloadIntent);
							}
						}
					}
					break;
				case MENU_GROUP_DOWNLOAD:
					if (this.playlist != null) {
						AudioItem indexedTrack = this.playlist.getItem(index);
						if (indexedTrack != null && indexedTrack.isRemote()
								&& !indexedTrack.getSource().isLive()) {
							if (this.audioCacheService != null) {
								// Same as download-and-play except for the flags, with AUTOPLAY
								// false on the intent path, so completion does not start playback.
								this.audioCacheService.download(
										indexedTrack.getUri(),
										false, false);
							} else {
								Intent downloadIntent = new Intent(
										"com.dalvobex.pengajiananwarzahid.AudioCache.action.DOWNLOAD",
										null,
										this.getApplicationContext(),
										AudioCacheService.class);
								downloadIntent.putExtra(
										"com.dalvobex.pengajiananwarzahid.extra.FROM_URI",
										indexedTrack.getUri());
								downloadIntent.putExtra(
										"com.dalvobex.pengajiananwarzahid.extra.AUTOPLAY",
										false);
								this.startService(downloadIntent);
							}
						}
					}
					break;
				case MENU_GROUP_CANCEL_DOWNLOAD:
					if (this.playlist != null && this.audioCacheService != null) {
						AudioItem indexedTrack = this.playlist.getItem(index);
						if (indexedTrack != null) {
							this.audioCacheService
									.cancelDownload(indexedTrack.getUri());
						}
					}
					break;
				case MENU_GROUP_STREAM:
					// Stream and play both go through playTrack; they differ only in which entry
					// onCreateContextMenu offers.
					this.playTrack(index);
					break;
				case MENU_GROUP_PLAY:
					this.playTrack(index);
					break;
				case MENU_GROUP_PAUSE:
					if (this.audioService != null && this.playlist != null) {
						boolean samePlaylist = false;
						samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
						// Pause, stop and rewind reach the service only when the row is the
						// current track of the playlist the service holds.
						if (samePlaylist && this.playlist.isCurrentIndex(index)) {
							this.audioService.setPlayerType(2);
							this.audioService.setAutoStart(true);
							Intent intent = new Intent(
									this.audioService.getPauseAction(),
									null,
									this,
									this.audioService.getClass());
							this.startService(intent);
						}
					}
					break;
				case MENU_GROUP_STOP:
					if (this.audioService != null && this.playlist != null) {
						boolean samePlaylist = false;
						samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
						if (samePlaylist && this.playlist.isCurrentIndex(index)) {
							this.audioService.setPlayerType(2);
							this.audioService.setAutoStart(true);
							Intent intent = new Intent(
									this.audioService.getStopAction(),
									null,
									this,
									this.audioService.getClass());
							this.startService(intent);
						}
					}
					break;
				case MENU_GROUP_REWIND:
					if (this.audioService != null && this.playlist != null) {
						boolean samePlaylist = false;
						samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
						if (samePlaylist && this.playlist.isCurrentIndex(index)) {
							this.audioService.setPlayerType(2);
							this.audioService.setAutoStart(true);
							// For the current track, playback seeks to 0 and the saved cache
							// progress is reset. For any other track, only the saved progress is
							// reset, and with no cache service the break skips the redraw.
							this.audioService.seekTo(0);
							if (this.audioCacheService != null) {
								this.audioCacheService.setProgress(
										this.playlist.getUrl(index), 0);
							}
						} else if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(
									this.playlist.getUrl(index), 0);
						} else {
							break;
						}

						BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					break;
				case MENU_GROUP_DELETE:
					if (this.playlist != null) {
						AudioItem indexedTrack = this.playlist.getItem(index);
						if (indexedTrack != null) {
							if (this.audioCacheService != null) {
								// The cache service's DELETED broadcast later makes the cache
								// receiver show a toast.
								this.audioCacheService.deleteCachedFile(indexedTrack.getUri());
							} else {
								Intent deleteIntent = new Intent(
										"com.dalvobex.pengajiananwarzahid.AudioCache.action.DELETE",
										null,
										this.getApplicationContext(),
										AudioCacheService.class);
								deleteIntent.putExtra(
										"com.dalvobex.pengajiananwarzahid.extra.FROM_URI",
										indexedTrack.getUri());
								this.startService(deleteIntent);
							}
						}
					}
					break;
				default:
					// An unknown group returns the superclass result at once.
					return super.onContextItemSelected(item);
			}
		} else {
			consumed = super.onContextItemSelected(item);
		}

		return consumed;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		this.setContentView(R.layout.audio_list);

		// Reads the theme index only when none was set before onCreate.
		if (this.themeId == -1) {
			this.themeId = ThemeHelper.getThemeIndex(this);
		}

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.applyActionBarStyle(actionBar, false, sStyleHelper.getStyle(
					this, TARGET_THEME));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = this.getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		this.registerForContextMenu(listView);

		this.backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(this.backgroundImage, this.getResources(),
					R.drawable.podcast11943_background_image);
		}
		View frostingView = this.findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// Half-transparent dark grey (alpha 0x7F) laid over the background image.
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean isPrepared = false;
		// Restores the track info texts, refresh flags, status text and expandability that
		// onSaveInstanceState stored.
		if (icicle != null) {
			this.showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			this.lastBad7Html = icicle.getString("LastBad7Html");
			this.trackInfoItem = (AudioItem)icicle
					.getParcelable("GettingTrackInfo");
			// True when a track info request was pending or the dialog was open.
			isPrepared = this.trackInfoItem != null || this.showingTrackInfo;
			this.trackInfoTitle = icicle.getString("TrackInfoTitle");
			this.trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			this.trackInfoArtist = icicle.getString("TrackInfoArtist");
			this.trackInfoYear = icicle.getString("TrackInfoYear");
			this.trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			this.trackInfoDescription = icicle
					.getString("TrackInfoDescription");
			this.trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			this.statusText = icicle.getString("StatusText");
			if (this.statusText != null) {
				this.setStatusText(this.statusText);
			}

			this.refreshInProgress = icicle
					.getBoolean("StartProgressWhenActionReady");
			this.refreshNeeded = icicle.getBoolean("NeedRefreshAction");

			this.playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}

		this.needsListRestore = false;

		// When the manager is not already loading, this instance picks its playlist source. When
		// it is loading, the result arrives later through PlaylistManagerReceiver, and only a
		// fresh start recomputes expandability.
		if (!Podcast11943_PlaylistManager.isLoading(this)) {
			this.playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Podcast11943_track_types,
					R.array.Podcast11943_track_files);
			if (this.playlistExpandable) {
				this.refreshNeeded = true;
				// Reload at once while track info is pending, else accept a day-old playlist
				this.loadPlaylist(this.showingTrackInfo || isPrepared ? 0
						: DateUtils.DAY_IN_MILLIS);
			} else {
				// A non-expandable playlist is built at once from the four resource arrays and
				// shown straight away.
				this.playlist = new PlaylistBuilder(this).setName(
						PLAYLIST_FOLDER + "/" + PLAYLIST_NAME)
						.addTracks(
								this,
								R.array.Podcast11943_track_files,
								R.array.Podcast11943_track_titles,
								R.array.Podcast11943_track_descriptions,
								R.array.Podcast11943_track_types)
						.setBuildMode(PlaylistBuildMode.MANUAL)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(RepeatMode.OFF)
						.setDetailActivity("com.dalvobex.pengajiananwarzahid.Podcast11943_Episode").build();

				this.updateList(listView);
			}
		} else {
			if (icicle == null) {
				this.playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Podcast11943_track_types,
						R.array.Podcast11943_track_files);
				this.refreshNeeded = this.playlistExpandable;
			}
			// An expansion already running from an earlier instance gets its spinner back.
			if (Podcast11943_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
			}
		}

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHelper.setupLayout(
				this,
				(LinearLayout)this.findViewById(R.id.contentLayout));

		ScreenHelper.prepareScreen(this);

		// Records the display rotation at creation.
		Display display = ((WindowManager)this.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			this.displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The playlist index includes the offset, while the menu items carry the raw position;
		// onContextItemSelected adds the offset back.
		int index = this.playlistOffset + info.position;
		if (this.playlist != null && this.playlist.isValidIndex(index)) {
			AudioItem journalEntry = this.playlist.getItem(index);
			if (journalEntry != null) {
				menu.setHeaderTitle(journalEntry.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Every playback and cache entry needs a bound cache service; only share is offered
			// without one.
			if (this.audioCacheService != null) {
				// The first branch handles remote tracks that are not stream-only and not yet
				// cached; local, cached and stream-only tracks take the else branch.
				if (journalEntry != null && journalEntry.isRemote() && !journalEntry.isStreamOnly()
						&& !this.audioCacheService.isCached(journalEntry.getUri())) {
					if (sListCached) {
						boolean canDownload = false;
						if (this.audioCacheService != null) {
							CacheStatus status = this.audioCacheService.getStatus(journalEntry.getUri());
							// Download is offered unless the track is queued, downloading,
							// downloaded or playing; download-and-play is also left out while it
							// is streaming.
							canDownload = status != CacheStatus.QUEUED
									&& status != CacheStatus.DOWNLOADING
									&& status != CacheStatus.DOWNLOADED
									&& status != CacheStatus.PLAYING;
						}
						if (canDownload) {
							if (this.audioCacheService.getStatus(journalEntry.getUri()) != CacheStatus.STREAMING) {
								menu.add(
										MENU_GROUP_DOWNLOAD_AND_PLAY,
										info.position,
										0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(
									MENU_GROUP_DOWNLOAD,
									info.position,
									0,
									R.string.audio_context_menu_download);
						}
					}
					boolean canCancelDownload = this.audioCacheService != null
							&& this.audioCacheService.getStatus(journalEntry.getUri()) == CacheStatus.DOWNLOADING;
					if (canCancelDownload) {
						menu.add(MENU_GROUP_CANCEL_DOWNLOAD,
								info.position, 0,
								R.string.audio_context_menu_cancel_download);
					}
					boolean canStream = false;
					if (this.audioCacheService != null) {
						CacheStatus status = this.audioCacheService.getStatus(journalEntry.getUri());
						// Stream is offered unless the track is already streaming, downloading,
						// downloaded or playing.
						canStream = status != CacheStatus.STREAMING
								&& status != CacheStatus.DOWNLOADING
								&& status != CacheStatus.DOWNLOADED
								&& status != CacheStatus.PLAYING;
					}
					if (canStream) {
						menu.add(MENU_GROUP_STREAM, info.position, 0,
								R.string.audio_context_menu_stream);
					}
					// Current means the service holds a matching playlist and this row is its
					// current index.
					boolean isCurrent = this.audioService != null
							&& this.playlist.matches(this.audioService.getPlaylist())
							&& this.playlist.isCurrentIndex(index);
					// Pause only while playing, stop while playing or paused, and rewind when the
					// service's position is past 0; a track that is not current gets rewind when
					// it has saved cache progress.
					if (isCurrent && this.audioService.isPlaying()) {
						menu.add(MENU_GROUP_PAUSE, info.position,
								0,
								R.string.audio_context_menu_pause);
					}
					if (isCurrent && (this.audioService.isPlaying() || this.audioService.isPaused())) {
						menu.add(MENU_GROUP_STOP, info.position,
								0,
								R.string.audio_context_menu_stop);
						if (this.audioService != null && this.audioService.getPosition() > 0) {
							menu.add(MENU_GROUP_REWIND,
									info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (this.audioCacheService.getProgress(journalEntry.getUri()) > 0) {
						menu.add(MENU_GROUP_REWIND,
								info.position, 0,
								R.string.audio_context_menu_rewind);
					}
				} else {
					boolean isCurrent = this.audioService != null
							&& this.playlist.matches(this.audioService.getPlaylist())
							&& this.playlist.isCurrentIndex(index);
					// This branch goes by the playlist's PlaybackState rather than by querying the
					// service.
					PlaybackState playerState = this.playlist.getPlaybackState();
					// For example, a cached track that is current and Paused gets Play, Stop,
					// Rewind if its position is past 0, Delete and Share.
					if (!isCurrent || playerState != PlaybackState.Playing) {
						menu.add(MENU_GROUP_PLAY, info.position, 0,
								R.string.audio_context_menu_play);
					}
					if (isCurrent) {
						// Pause is also offered while Preparing.
						if (playerState == PlaybackState.Playing || playerState == PlaybackState.Preparing) {
							menu.add(MENU_GROUP_PAUSE, info.position, 0,
									R.string.audio_context_menu_pause);
						}
						if (playerState != PlaybackState.Stopped) {
							menu.add(MENU_GROUP_STOP, info.position, 0,
									R.string.audio_context_menu_stop);
						}
						if (this.audioService != null && this.audioService.getPosition() > 0) {
							menu.add(MENU_GROUP_REWIND, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (this.audioCacheService.getProgress(journalEntry.getUri()) > 0) {
						menu.add(MENU_GROUP_REWIND, info.position, 0,
								R.string.audio_context_menu_rewind);
					}
					// Delete appears only for files in the cache.
					if (journalEntry != null && this.audioCacheService.isCached(journalEntry.getUri())) {
						menu.add(MENU_GROUP_DELETE,
								info.position, 0,
								R.string.audio_context_menu_delete);
					}
				}
			}
			if (shareAllowed) {
				menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Id 0 is the factory dialog, 2 the track info dialog and 3 the indeterminate progress
		// dialog shown while metadata is fetched.
		switch (id) {
			case 0:
				dialog = DialogFactory.create(Podcast11943.this);
				break;
			case 2:
				// The inflated view is kept so onPrepareDialog can fill it every time the dialog
				// is shown.
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(this.trackInfoView)
						.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
						.setOnCancelListener(new TrackInfoCancelListener(this));
				dialog = builder.create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(Podcast11943.this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		// The share provider gets an intent built when the menu is created, so it describes the
		// track playing at that moment.
		if (this.shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)item
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ThemeHelper.inflateThemeMenu(inflater, menu, true);

		// The refresh item is kept only for expandable playlists, and a spinner still owed from
		// before the menu existed is shown now.
		if (this.refreshNeeded) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);

			if (this.refreshInProgress) {
				this.showRefreshProgress();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHelper.onDestroy(this);

		super.onDestroy();

		// Cancels any running metadata task, then drops the references the activity holds.
		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.trackInfoItem = null;
		this.audioService = null;

		if (this.backgroundImage != null) {
			// Clearing both drawables lets the background image be released with the activity.
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Opens the episode screen for the playlist index; the playlist itself goes through the
		// manager's static slot, because the intent carries only the index.
		int trackIndex = position + this.playlistOffset;
		if (trackIndex >= 0) {
			Intent intent = new Intent(this, Podcast11943_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", trackIndex);

			Podcast11943_PlaylistManager.setCurrentPlaylist(this.playlist);
			ActivityHelper.launch(this, new ActivityStarter(this, intent));
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items not consumed here go to ThemeHelper, and then to the superclass.
		boolean consumed = true;

		switch (item.getItemId()) {
			case R.id.stop:
				if (this.audioService != null) {
					Intent intent = new Intent(
							this.audioService.getStopAction(),
							null,
							this,
							this.audioService.getClass());
					this.startService(intent);
				}
				break;
			case R.id.preferences:
				this.startActivity(new Intent(this, PodcastPreferences.class));
				break;
			case R.id.refresh:
				// The scroll position is saved first, so the list returns to it when the expanded
				// playlist arrives.
				this.savePlaylistState();
				this.expandPlaylist();
				break;
			case R.id.share:
				this.startActivity(this.createShareIntent());
				break;
			case R.id.shuffle_mode_on: {
				consumed = false;
				break;
			}
			case R.id.shuffle_mode_off: {
				consumed = false;
				break;
			}
			// The repeat items pass a null message, so no toast appears.
			case R.id.repeat_mode_off:
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.OFF, null);
				} else {
					consumed = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				} else {
					consumed = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else {
					consumed = false;
				}
				break;
			case R.id.goto_current_track:
				if (this.playlist != null && this.audioService != null) {
					boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
					int currentTrackIndex = this.playlist.getCurrentIndex();
					// Opens the current track only while the service plays this playlist and a
					// track is current; onPrepareOptionsMenu hides the item under the same
					// condition.
					if (samePlaylist && currentTrackIndex != -1) {
						Intent intent = new Intent(this, Podcast11943_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentTrackIndex);

						Podcast11943_PlaylistManager.setCurrentPlaylist(this.playlist);
						this.startActivity(intent);
					} else {
						Toast.makeText(this, R.string.no_current_track,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				consumed = false;
		}
		return consumed || ThemeHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityHelper.onPause(this);

		super.onPause();
		// Saves the scroll position and playback state each time the activity pauses.
		this.savePlaylistState();

		this.retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each section (artist, album, year, Shoutcast, description) is shown with its heading and
		// divider only when its text is non-empty, and hidden completely otherwise.
		if (id == 2) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView titleView = (TextView)this.trackInfoView.findViewById(R.id.title_text);

				if (titleView != null) {
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						titleView.setText(this.trackInfoTitle);
					} else {
						// An empty title shows the track_has_no_title text.
						titleView.setText(this.getString(R.string.track_has_no_title));
					}
				}

				View heading = this.trackInfoView.findViewById(R.id.artist_heading);
				View line = this.trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);

				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.album_heading);
				line = this.trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);

				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.year_heading);
				line = this.trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);

				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				line = this.trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);

				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = this.trackInfoView.findViewById(R.id.description_heading);
				line = this.trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);

				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting runs the scroll reset after the scroll view has laid out the
							// new text.
							scrollView.post(new ScrollToTopRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Showing dialog 3 starts the fetch for trackInfoItem; each path ends in showTrackInfo
			// or a posted failure runnable.
			AudioItem journalEntry = this.trackInfoItem;
			if (journalEntry != null) {
				if (journalEntry.getSource().isLive()) {
					// A live stream is fetched only when its URI is new to isNewStatus; otherwise
					// the info is shown at once with empty metadata, which leaves only the title.
					if (this.isNewStatus(journalEntry.getUri())) {
						this.trackInfoItem = journalEntry;
						MetadataFetchListener listener = new MetadataFetchListener(this, journalEntry);
						MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
						this.trackInfoTask = fetchTask;
						fetchTask.execute(new String[] { journalEntry.getUri() });
					} else {
						this.showTrackInfo(journalEntry, StreamMetadata.empty());
					}
				} else {
					this.trackInfoItem = journalEntry;
					MetadataTaskListener listener = new MetadataTaskListener(this, journalEntry);
					// Asset files are opened relative to the playlist folder when it is set;
					// folder "a" and URI "b.mp3" open "a/b.mp3".
					if (journalEntry.isAsset()) {
						MetadataTask assetTask = new MetadataTask(listener);
						this.trackInfoTask = assetTask;
						try {
							String fileName = journalEntry.getUri();
							String filePath = this.playlist.getFolder();
							if (filePath != null && !"".equals(filePath)) {
								fileName = filePath + "/" + fileName;
							}
							assetTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(fileName) });
						} catch (IOException e) {
							// If the asset cannot be opened, the request is cleared and a failure
							// runnable is posted instead.
							e.printStackTrace();
							this.trackInfoTask = null;
							this.trackInfoItem = null;
							if (this.uiHandler != null) {
								this.uiHandler.post(new TrackInfoFailedRunnable(this, journalEntry));
							}
						}
					} else {
						// Remote tracks that are not live read their metadata from the stream URI.
						StreamMetadataTask streamTask = new StreamMetadataTask(listener);
						this.trackInfoTask = streamTask;
						streamTask.execute(new String[] { journalEntry.getUri() });
					}
				}
			} else if (this.uiHandler != null) {
				// With no pending item, a runnable that reports "no track" is posted.
				this.uiHandler.post(new NoTrackRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (this.playlist != null && this.audioService != null) {
				boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
				int currentTrackIndex = this.playlist.getCurrentIndex();
				// Uses the same condition as the goto_current_track handler.
				item.setVisible(samePlaylist && currentTrackIndex != -1);
			} else {
				item.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed here: a stored EXPANDED status makes the
		// playlist expand again, and a stored SAVED status makes it load the saved file if it is
		// under a day old.
		if (this.playlistExpandable) {
			ActivityHelper.onRestart();
			ErrorType status = Podcast11943_PlaylistManager.getStoredStatus(this);
			if (status == ErrorType.EXPANDED) {
				this.expandPlaylist();
			} else if (status == ErrorType.SAVED) {
				this.loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume, which runs after this and applies it to the list.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (this.listState != null) {
			// The saved list state is applied once and then dropped, so later resumes keep the
			// current scroll.
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}

		ActivityHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Tells onPause that the activity is being recreated for a configuration change.
		this.retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Every key written here is one that onCreate or onRestoreInstanceState reads back.
		this.listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);

		// Stored only while a track info request is pending.
		if (this.trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
		}

		outState.putString("LastBad7Html", this.lastBad7Html);

		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The dialog's scroll offset is saved only while the dialog is open.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady",
				this.refreshInProgress);
		outState.putBoolean("NeedRefreshAction", this.refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityHelper.onStart(this);
		ThemeHelper.applyActionBarTheme(this.getSupportActionBar(), this.themeId);

		// The default play mode is reread each start, so preference changes take effect.
		this.sourceType = PodcastPreferences.getDefaultPlayMode(this);

		this.startAudioService();

		// Binding to the cache service is asked for at most once until onStop unbinds it and
		// resets the flags.
		if (!this.audioCacheBound && !this.audioCacheBindRequested) {
			this.audioCacheBindRequested = true;
			Intent bindIntent = new Intent(
					"com.dalvobex.pengajiananwarzahid.AudioCache.action.START",
					null,
					this,
					AudioCacheService.class);
			this.bindService(bindIntent, this.audioCacheConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null; onStop unregisters it and nulls
		// the field, so the next start registers it again.
		if (this.audioCacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.ERROR");

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.audioCacheReceiver = new Podcast11943_AudioCacheServiceReceiver(this);
			if (this.audioCacheReceiver != null) {
				this.registerReceiver(this.audioCacheReceiver, intentFilter);
			}
		}
		if (this.audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.dalvobex.pengajiananwarzahid.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Podcast11943_AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				this.registerReceiver(this.audioServiceReceiver, intentFilter);
			}
		}
		if (this.ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.dalvobex.pengajiananwarzahid.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Podcast11943_SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				this.registerReceiver(this.ringtoneReceiver, intentFilter);
			}
		}
		if (this.playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Podcast11943_PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				this.registerReceiver(this.playlistManagerReceiver, intentFilter);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on each stop unless a save is already running.
		if (this.playlistExpandable && !Podcast11943_PlaylistManager.isSaving(this)) {
			this.savePlaylist();
		}

		if (this.trackInfoLoader != null) {
			this.trackInfoLoader.cancel(true);
			this.trackInfoLoader = null;
		}

		// The service is unbound only if it is connected, and both binding flags are reset so the
		// next start binds again.
		if (this.audioServiceConnected) {
			this.unbindService(this.audioServiceConnection);
			this.audioServiceConnected = false;
			this.audioServiceBinding = false;
		}
		PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
		if (adapter != null) {
			// Detaches the adapter's listener while the activity is stopped.
			adapter.setPlaylistListener((PlaylistListener)null);
		}

		if (this.audioCacheBound) {
			this.unbindService(this.audioCacheConnection);
			this.audioCacheBound = false;
			this.audioCacheBindRequested = false;
		}

		if (this.audioCacheReceiver != null) {
			this.unregisterReceiver(this.audioCacheReceiver);
			this.audioCacheReceiver = null;
		}
		if (this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		// Cached views are dropped and the spinner hidden; the views are looked up again when they
		// are next needed.
		this.trackTitleView = null;

		this.seekBar = null;

		this.hideRefreshProgress();

		ActivityHelper.onStop(this);
	}
}
