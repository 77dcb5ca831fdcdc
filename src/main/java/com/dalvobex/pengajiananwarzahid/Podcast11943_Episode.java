/*
 * Shows one episode of a podcast playlist and drives its playback and caching. The screen binds to
 * AudioService for playback and to AudioCacheService for download status, saved positions and
 * cached files, and it listens for their broadcasts through three receivers. Track details come
 * from the playlist held by Podcast11943_PlaylistManager, and showTrack fills the views. The play,
 * stream, download, rewind and delete commands come from the context and options menus. Each one
 * either calls a bound service directly or, when that service is unbound, starts it with an
 * intent. Bindings and receivers are set up in onStart and released in onStop, so the service
 * fields may be null at any other time.
 */
package com.dalvobex.pengajiananwarzahid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;


public class Podcast11943_Episode extends SherlockActivity {

	private ImageView backgroundImage;
	/**
	 * Bound playback service. It starts out null and is cleared to null in onStop, so code here
	 * tests it before use.
	 */
	AudioService audioService;
	private ServiceConnection audioServiceConnection = new PlayerConnection(
			this);
	/**
	 * Each receiver field is non-null only between its registration in onStart and its
	 * unregistration in onStop, which keeps onStart from registering it twice.
	 */
	private Podcast11943_Episode_AudioServiceReceiver audioServiceReceiver;
	/**
	 * Bound cache service that holds per-URI status, saved playback progress and cached files. It
	 * is null until bound and null again after onStop.
	 */
	AudioCacheService audioCacheService;
	private Podcast11943_Episode_AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * Looked up on first use by updateDownloadProgress and hideDownloadProgress.
	 */
	ProgressBar downloadProgress;

	private View buttonsView;
	private ImageButton pauseButton;
	private ImageButton playButton;
	SeekBar seekbar;
	private TextView statusText;
	TextView timeCurrentView;
	private TextView timeTotalView;

	private Podcast11943_Episode_FileDownloaderReceiver fileDownloaderReceiver;

	private MenuItem goToTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Ticker driving ProgressTimerTask. It is started and stopped through startTimer and stopTimer
	 * as the playback state changes.
	 */
	private ProgressTicker progressTimer = new ProgressTicker(
			new ProgressTimerTask(this));

	private ServiceConnection cacheServiceConnection = new CacheConnection(
			this);

	/**
	 * Context menu item ids, all derived from AUDIO_PLAY so they stay distinct: STREAM 14,
	 * DOWNLOAD 12, DOWNLOAD_AUTOPLAY 11, CANCEL_DOWNLOAD 13, PAUSE 16, STOP 17, REWIND 18, DELETE
	 * 19. They are matched in onContextItemSelected.
	 */
	static final int AUDIO_PLAY = 15;
	static final int AUDIO_STREAM = AUDIO_PLAY - 1;
	static final int AUDIO_DOWNLOAD = AUDIO_PLAY - 3;
	static final int AUDIO_DOWNLOAD_AUTOPLAY = AUDIO_PLAY - 4;
	static final int AUDIO_CANCEL_DOWNLOAD = AUDIO_PLAY - 2;
	static final int AUDIO_PAUSE = AUDIO_PLAY + 1;
	static final int AUDIO_STOP = AUDIO_PLAY + 2;
	static final int AUDIO_REWIND = AUDIO_PLAY + 3;
	static final int AUDIO_DELETE = AUDIO_PLAY + 4;

	protected static final int DIALOG_ABOUT = 0;

	static final String PODCAST_ACTIVITY_NAME = "com.dalvobex.pengajiananwarzahid.Podcast11943";

	/**
	 * Gates the download entries in the context menu and in onPrepareOptionsMenu. Nothing here
	 * changes it.
	 */
	private static boolean downloadEnabled = true;
	private static StyleHelper styleHelper = new StyleHelper();

	Playlist playlist;
	/**
	 * Position of this activity's class in R.array.activity_000_classes, found in onCreate and
	 * used to pick the action bar title; -1 means not found.
	 */
	int activityIndex = -1;
	/**
	 * Index into playlist of the episode on screen. It stays -1 until showTrack accepts an index,
	 * and it is saved under "Track" across recreation.
	 */
	int trackIndex = -1;
	private boolean shareEnabled = false;

	/**
	 * Replaced in onStart by the preference default and passed to startPlayback by the play entry.
	 */
	PlayerType playMode = PlayerType.STREAM;
	/**
	 * The *Binding flags mark a bindService call still waiting for its connection, and the *Bound
	 * flags mark a live connection. onStart binds only when both are false, and onStop unbinds
	 * when either is true.
	 */
	private boolean cacheBinding;
	boolean cacheBound;
	private boolean serviceBinding;
	boolean serviceBound;
	boolean blinkVisible;

	/**
	 * Main-thread handler that the cache receiver also uses to schedule delayed work.
	 */
	final Handler handler = new Handler();

	private PlayClickListener playClickListener = new PlayClickListener(this);
	private PauseClickListener pauseClickListener = new PauseClickListener(this);

	/**
	 * Keeps the seek bar view in a field. onStop clears the field, so the next call after a
	 * restart looks the view up again.
	 */
	final SeekBar getSeekBar() {
		if (seekbar == null) {
			seekbar = (SeekBar) this.findViewById(R.id.seekbar);
		}

		return seekbar;
	}

	/**
	 * Asks the cache for the URI's status and falls back to defaultStatus when there is no cache
	 * service or the cache reports NONE. For example, NONE with default PLAYING gives PLAYING,
	 * while STREAMING is kept as it is.
	 */
	final CacheStatus resolveStatus(final String uri, final CacheStatus defaultStatus) {
		CacheStatus status;
		if (audioCacheService != null) {
			status = audioCacheService.getStatus(uri);
		} else {
			status = CacheStatus.NONE;
		}
		if (status == CacheStatus.NONE) {
			status = defaultStatus;
		}
		return status;
	}

	/**
	 * Shows the playlist item at trackIndex and makes it the current one; an index for which the
	 * playlist returns no item leaves the screen and this.trackIndex unchanged. After filling the
	 * text views it restores the cached status and progress, sets the duration and refreshes the
	 * menus. When bound, it then syncs the buttons, timer and status with the service's playback
	 * state the same way onPlayerStateChanged does.
	 */
	void showTrack(final int trackIndex) {
		if (playlist != null) {
			final AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				this.trackIndex = trackIndex;

				final String title = item.getTitle();
				final String description = item.getDescription();

				String date;
				// A parsable date is shown relative to now, at minute resolution with abbreviated
				// units. An unparsable date is shown verbatim, and a missing one hides the date
				// view.
				if ((item.getDate() != null) && (item.getDate().length() > 0)) {
					final Date realDate = DateParser.parse(item.getDate());
					final Date now = new Date();
					if (realDate != null) {
						date = DateUtils.getRelativeTimeSpanString(
								realDate.getTime(), now.getTime(),
								DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = item.getDate();
					}
				} else {
					date = "";
				}

				final TextView titleView = (TextView) findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}

				final TextView trackView = (TextView) findViewById(R.id.track_text);
				// Shows a one-based position: trackIndex 2 in a 10-item playlist is formatted with
				// 3 and 10 by the x_of_y string.
				if ((this.trackIndex != -1) && (playlist != null)) {
					final String trackStr = getString(R.string.x_of_y,
							Integer.valueOf(this.trackIndex + 1),
							Integer.valueOf(playlist.size()));
					if (trackView != null) {
						trackView.setText(trackStr);
						trackView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackView != null) {
						trackView.setVisibility(View.GONE);
					}
				}

				final TextView dateView = (TextView) findViewById(R.id.date_text);
				if ((date == null) || (date.length() == 0)) {
					if (dateView != null) {
						dateView.setVisibility(View.GONE);
					}
				} else {
					if (dateView != null) {
						dateView.setText(date);
						dateView.setVisibility(View.VISIBLE);
					}
				}

				final TextView descView = (TextView) findViewById(R.id.description_text);
				if (descView != null) {
					if (description != null) {
						descView.setText(description);
					} else {
						descView.setText(getString(R.string.no_description));
					}
				}

				final TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				final View artistLine = findViewById(R.id.artist_line);
				final TextView artistText = (TextView) findViewById(R.id.artist_text);

				final String artist = "";
				if (artist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				// Status and saved position come from the cache, so a resumed episode shows where
				// it was left before any playback starts.
				refreshStatus(item.getUri());
				refreshProgress(item.getUri());

				// The item duration is scaled by 1000 into the seek bar's unit, so 90 gives a
				// maximum of 90000. A zero or negative duration leaves the previous maximum and
				// total time in place.
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatTime(item.getDuration() * 1000));
					if (getSeekBar() != null) {
						seekbar.setMax(item.getDuration() * 1000);
					}
				}

				updateGoToTrackItem();
				updateMenuItems();

				if (audioService != null) {

					setPlaybackButtons(audioService.isPlaying());

					// Same branches as onPlayerStateChanged, but driven by the service's current
					// state rather than by a broadcast.
					final PlaybackState state = audioService.getPlaybackState();
					if (state == PlaybackState.Playing) {
						updatePlaybackView();
						startTimer();
						showStatus(resolveStatus(getCurrentUri(),
								CacheStatus.PLAYING));
					} else if (state == PlaybackState.Paused) {
						stopTimer();
						showStatus(CacheStatus.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetSeekBar();
						startTimer();
						showStatus(resolveStatus(getCurrentUri(),
								CacheStatus.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						startTimer();

						if (playlist != null) {
							final AudioItem currentItem = playlist
									.getItem(this.trackIndex);
							if ((currentItem != null)
									&& (currentItem.isRemote())) {
								// Buffering is shown only for a remote item that the cache does
								// not hold; a cached item gets no message here.
								if ((audioCacheService == null)
										|| (!audioCacheService
												.isCached(currentItem.getUri()))) {
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
				}

			}
		}
	}

	/**
	 * Starts the service first so that it keeps running independently of the binding, then binds
	 * only if not yet bound. When already bound, no new connection callback arrives, so the view
	 * is refreshed directly.
	 */
	void startAudioService(final Intent intent) {
		startService(intent);
		if (!serviceBound) {
			serviceBinding = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			updatePlaybackView();
		}
	}


	/**
	 * Adds a menu entry only if its id is not already present, so rebuilding the menu never
	 * duplicates an entry.
	 */
	private static void addMenuItem(final ContextMenu menu, final int itemId,
			final int titleId) {

		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, titleId);
		}
	}

	/**
	 * Shows the bar only while progress is below total. For example, 40 of 100 is visible, while
	 * 100 of 100 hides it, and so does a total of 0.
	 */
	void updateDownloadProgress(final int progress, final int total) {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setMax(total);
			downloadProgress.setProgress(progress);
			downloadProgress
					.setVisibility((progress < total) ? View.VISIBLE
							: View.GONE);
		}
	}

	/**
	 * Applies a playback state for the shown track. Playing starts the timer, Paused stops it,
	 * Stopped resets the seek bar and restarts the timer, and Preparing may show the buffering
	 * message.
	 */
	void onPlayerStateChanged(final PlaybackState state) {
		// True only for Playing, which makes setPlaybackButtons show pause and hide play; every
		// other state shows play.
		final boolean paused = state == PlaybackState.Playing;

		setPlaybackButtons(paused);

		if (state == PlaybackState.Playing) {
			updatePlaybackView();
			startTimer();
			showStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
		} else if (state == PlaybackState.Paused) {
			stopTimer();
			showStatus(CacheStatus.PAUSED);
		} else if (state == PlaybackState.Stopped) {
			resetSeekBar();
			startTimer();
			showStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
		} else if (state == PlaybackState.Preparing) {
			startTimer();

			if (playlist != null) {
				final AudioItem currentItem = playlist.getItem(this.trackIndex);
				if ((currentItem != null) && (currentItem.isRemote())) {
					if ((audioCacheService == null)
							|| (!audioCacheService.isCached(currentItem.getUri()))) {
						setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}
	}

	/**
	 * Stores the status in the cache together with the service's current position when a service
	 * is bound. Without a service, the position is -1 and the status-only call is used. Nothing
	 * happens without a URI, a cache service or a playlist.
	 */
	void updateCacheStatus(final String uri, final CacheStatus status) {
		if ((uri != null) && (audioCacheService != null) && (playlist != null)) {
			int position;
			if (audioService != null) {
				position = audioService.getPosition();
			} else {
				position = -1;
			}
			if (position != -1) {
				audioCacheService.setItemStatus(uri, position, status);
			} else {
				audioCacheService.setStatus(uri, status);
			}
		}
	}

	/**
	 * STOPPED and READY blank the status line; every other status shows its label.
	 */
	void showStatus(final CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if ((status == CacheStatus.STOPPED)
					|| (status == CacheStatus.READY)) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Ignored unless trackIndex is valid in the playlist. Local or downloaded items play directly;
	 * remote files (not live streams) play from the cache, stream when the mode is STREAM, or
	 * else start a download.
	 */
	void startPlayback(final PlayerType playMode) {
		if ((playlist != null) && (playlist.isValidIndex(trackIndex))) {
			// Hands the service this playlist before any play intent is sent, since the
			// TRACK_INDEX extra indexes into it. Player type 2 is also the value the state
			// receiver accepts.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(2);
				audioService.setAutoStart(true);
			}

			final AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				// Local or already downloaded files skip the cache check and play straight away
				// from the seek bar's position.
				if ((item.isLocal()) || (item.isDownloaded())) {
					final Intent intent = new Intent(
							"com.dalvobex.pengajiananwarzahid.audio.action.PLAY",
							null,
							this.getApplicationContext(),
							com.dalvobex.pengajiananwarzahid.AudioService.class);

					intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.PLAYER_TYPE", 2);

					// The seek bar position is both sent as SEEK_TO and saved as the URI's cache
					// progress, so a later refreshProgress shows the same point.
					final int seekPosition = getSeekPosition();
					intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.SEEK_TO", seekPosition);
					if (audioCacheService != null) {
						audioCacheService.setProgress(item.getUri(), seekPosition);
					}

					showStatus(CacheStatus.PLAYING);

					startAudioService(intent);
				} else if ((!item.isStreamOnly()) && (item.isRemote())) {
					if (audioCacheService != null) {
						if (audioCacheService.isCached(item.getUri())) {
							final Intent intent = new Intent(
									"com.dalvobex.pengajiananwarzahid.audio.action.PLAY",
									null,
									this.getApplicationContext(),
									com.dalvobex.pengajiananwarzahid.AudioService.class);

							intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.TRACK_INDEX",
									trackIndex);
							intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.PLAYER_TYPE",
									2);
							final int seekPosition = getSeekPosition();
							intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.SEEK_TO",
									seekPosition);
							audioCacheService.setProgress(item.getUri(),
									seekPosition);

							// A track the service already streams goes on streaming.
							if ((audioService != null)
									&& (audioService.getCurrentItem() != null)
									&& (isCurrentUri(audioService
											.getCurrentItem().getUri()))
									&& (audioService.isPlayingStream())) {
								showStatus(CacheStatus.STREAMING);
							} else {
								showStatus(CacheStatus.PLAYING);
							}

							startAudioService(intent);
						} else if (playMode == PlayerType.STREAM) {
							final Intent intent = new Intent(
									"com.dalvobex.pengajiananwarzahid.audio.action.PLAY",
									null,
									this.getApplicationContext(),
									com.dalvobex.pengajiananwarzahid.AudioService.class);

							intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.TRACK_INDEX",
									trackIndex);
							intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.PLAYER_TYPE",
									2);
							final int seekPosition = getSeekPosition();
							intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.SEEK_TO",
									seekPosition);
							audioCacheService.setProgress(item.getUri(),
									seekPosition);

							// A track the service already plays from its copy goes on from it.
							if ((audioService != null)
									&& (audioService.getCurrentItem() != null)
									&& (isCurrentUri(audioService
											.getCurrentItem().getUri()))
									&& (audioService.isPlayingLocal())) {
								showStatus(CacheStatus.PLAYING);
							} else {
								showStatus(CacheStatus.STREAMING);
							}

							startAudioService(intent);
						} else if (canDownload(item.getUri())) {
							final String fromUri = item.getUri();
							if ((fromUri != null) && (fromUri.length() > 0)) {
								if (StorageChecker.isStorageAvailable()) {
									audioCacheService.setProgress(
											item.getUri(), getSeekPosition());
									// The arguments are the same as those used by the
									// download-and-play context entry, AUDIO_DOWNLOAD_AUTOPLAY.
									final boolean status = audioCacheService
											.download(fromUri, false, true);
									if (!status) {
										Toast.makeText(
												this,
												R.string.error_unable_to_start_download,
												Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(
											this,
											R.string.error_external_storage_not_available,
											Toast.LENGTH_LONG).show();
								}
							}
						}
					} else {
						Toast.makeText(this,
								R.string.error_unable_to_access_cache,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Passing true shows the pause button and routes taps on the button container to pause; false
	 * does the reverse. Views are looked up on first use.
	 */
	void setPlaybackButtons(final boolean paused) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			buttonsView
					.setOnClickListener((paused ? pauseClickListener : playClickListener));
		}
		if (playButton != null) {
			playButton.setVisibility((paused ? View.GONE : View.VISIBLE));
		}
		if (pauseButton != null) {
			pauseButton.setVisibility((paused ? View.VISIBLE : View.GONE));
		}
	}

	/**
	 * True only with a cache service and a status other than QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING. For example, NONE, PAUSED or CANCELLED allow a new download.
	 */
	private boolean canDownload(final String uri) {
		boolean result = false;

		if (audioCacheService != null) {
			final CacheStatus status = audioCacheService.getStatus(uri);
			if ((status != CacheStatus.QUEUED)
					&& (status != CacheStatus.DOWNLOADING)
					&& (status != CacheStatus.DOWNLOADED)
					&& (status != CacheStatus.PLAYING)) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * True when the service's current item belongs to this playlist, whichever track is on screen.
	 */
	private boolean isPlaylistPlaying() {
		return ((audioService != null)
				&& (playlist != null) && (playlist.containsItem(audioService
				.getCurrentItemId())));
	}

	/**
	 * True for QUEUED or DOWNLOADING, the states in which the cancel entries are offered.
	 */
	private boolean isQueued(final String uri) {
		boolean result = false;

		if (audioCacheService != null) {
			final CacheStatus status = audioCacheService.getStatus(uri);
			if ((status == CacheStatus.QUEUED)
					|| (status == CacheStatus.DOWNLOADING)) {
				result = true;
			}
		}

		return result;
	}

	void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Requires the service's item to be in this playlist and its track index to equal the shown
	 * one. isPlaying is not checked, so a paused track also counts.
	 */
	boolean isCurrentTrackPlaying() {
		return ((audioService != null)
				&& (playlist != null)
				&& (playlist.containsItem(audioService.getCurrentItemId())) && (audioService
				.getCurrentTrackIndex() == trackIndex));
	}

	/**
	 * Null or empty URIs never match, even when the current item's URI is empty.
	 */
	final boolean isCurrentUri(final String uri) {
		return ((uri != null) && (uri.length() > 0) && (uri.equals(getCurrentUri())));
	}

	/**
	 * Acts only when the shown track is the service's current one, and marks the URI PAUSED in the
	 * cache before sending PAUSE.
	 */
	final void pausePlayback() {
		if ((audioService != null) && (playlist != null)
				&& (isCurrentTrackPlaying())) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
			}

			startService(new Intent("com.dalvobex.pengajiananwarzahid.audio.action.PAUSE", null,
					getApplicationContext(),
					com.dalvobex.pengajiananwarzahid.AudioService.class));
		}
	}

	final void setStatusMessage(final String text) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	/**
	 * Returns the seek bar's progress, or 0 when there is no seek bar.
	 */
	private int getSeekPosition() {
		return (getSeekBar() != null) ? seekbar.getProgress() : 0;
	}

	final void refreshStatus(final String uri) {
		if (audioCacheService != null) {
			showStatus(audioCacheService.getStatus(uri));
		}
	}

	/**
	 * Returns "" when there is no playlist; otherwise it reads the URI of the item at trackIndex.
	 */
	final String getCurrentUri() {
		return ((playlist != null) ? playlist.getItem(trackIndex).getUri() : "");
	}

	/**
	 * Only a positive saved position is applied; 0 leaves the seek bar and time text as they are.
	 */
	final void refreshProgress(final String uri) {
		if (audioCacheService != null) {
			final int pos = audioCacheService.getProgress(uri);
			if (pos > 0) {
				if (getSeekBar() != null) {
					seekbar.setProgress(pos);
					setCurrentTime(TimeFormatter.formatTime(pos));
				}
			}
		}
	}

	/**
	 * Shows the go-to-current-track item while the service plays from this playlist and the
	 * playlist's current index differs from the shown track. The options menu is invalidated only
	 * when the visibility actually flips.
	 */
	final void updateGoToTrackItem() {
		if (goToTrackItem != null) {
			final boolean currentState = goToTrackItem.isVisible();
			final boolean newState = ((audioService != null)
					&& (trackIndex != -1) && (isPlaylistPlaying()) && ((playlist != null)
					&& (playlist.getCurrentIndex() != trackIndex)));
			if (currentState != newState) {
				goToTrackItem.setVisible(newState);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(final String value) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(value);
		}
	}

	/**
	 * Syncs the visibility of the download, cancel and delete items with the cache state of the
	 * shown URI. It invalidates the options menu at most once, and only if something changed.
	 * Without a cache service or a playlist, all three items are hidden.
	 */
	final void updateMenuItems() {
		boolean needInvalidate = false;

		if (((audioCacheService != null) && (playlist != null))) {
			final String currentUri = getCurrentUri();
			final AudioItem currentItem = playlist.getItem(trackIndex);
			// Download items apply only to a remote item that is not yet cached. The cancel item
			// additionally needs the exact status DOWNLOADING.
			final boolean showDownloadItems = ((currentItem != null)
					&& (currentItem.isRemote()) && (!audioCacheService
					.isCached(currentUri)));

			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				final boolean shouldBeVisible = ((showDownloadItems) && (canDownload(currentUri)));
				if (visible != shouldBeVisible) {
					downloadItem.setVisible(shouldBeVisible);
					needInvalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				final boolean shouldBeVisible = ((showDownloadItems)) && (audioCacheService.getStatus(currentUri) == CacheStatus.DOWNLOADING);
				if (visible != shouldBeVisible) {
					cancelDownloadItem.setVisible(shouldBeVisible);
					needInvalidate = true;
				}
			}
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				// Delete shows for a remote item whose file is cached (showDownloadItems excludes it).
				final boolean shouldBeVisible = ((currentItem != null) && (currentItem.isRemote()))
						&& (audioCacheService.isCached(getCurrentUri()));
				if (visible != shouldBeVisible) {
					deleteItem.setVisible(shouldBeVisible);
					needInvalidate = true;
				}
			}
		} else {
			if ((downloadItem != null) && (downloadItem.isVisible())) {
				downloadItem.setVisible(false);
				needInvalidate = true;
			}
			if ((cancelDownloadItem != null) && (cancelDownloadItem.isVisible())) {
				cancelDownloadItem.setVisible(false);
				needInvalidate = true;
			}
			if ((deleteItem != null) && (deleteItem.isVisible())) {
				deleteItem.setVisible(false);
				needInvalidate = true;
			}
		}

		if (needInvalidate) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTime(final String value) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(value);
		}
	}

	/**
	 * Sets the progress back to 0 and the time text to 0:00, looking up the seek bar again if
	 * onStop cleared it.
	 */
	final void resetSeekBar() {
		if (seekbar == null) {
			seekbar = (SeekBar) this.findViewById(R.id.seekbar);
		}
		if (seekbar != null) {
			seekbar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * When the service's current track is the shown one, syncs the seek bar and times with the
	 * service; otherwise it shows the cache's saved position for the shown item. It then installs
	 * a fresh SeekBarChangeListener and sets the buttons. Nothing happens until both the seek bar
	 * and the service exist.
	 */
	final void updatePlaybackView() {
		// Always looked up again, replacing any reference already held.
		seekbar = (SeekBar) this.findViewById(R.id.seekbar);

		boolean curPos = false;
		if ((seekbar != null) && (audioService != null)) {
			curPos = ((playlist != null)
					&& (playlist.containsItem(audioService.getCurrentItemId())) && (audioService
					.getCurrentTrackIndex() == trackIndex));
			if ((audioService.hasTrack()) && (curPos)) {
				seekbar.setMax(audioService.getDuration());

				final int currentPosition = audioService.getPosition();
				if (currentPosition > 0) {
					seekbar.setProgress(currentPosition);
					setCurrentTime(TimeFormatter.formatTime(currentPosition));
				} else {
					seekbar.setProgress(0);
					setCurrentTime("0:00");
				}

				final int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatTime(duration));
				} else {
					setTotalTime("0:00");
				}

				if (audioService.isPlaying()) {
					// While playing, progressRunnable is posted on the seek bar to run after 1000
					// ms.
					seekbar.postDelayed(progressRunnable, 1000);
				}
			} else {
				// The service is on another track or has none, so the cache's saved position is
				// shown, or 0:00 when nothing positive was saved.
				final AudioItem item = (playlist != null) ? playlist
						.getItem(trackIndex) : null;
				if ((audioCacheService != null) && (item != null)) {
					final int pos = audioCacheService.getProgress(item.getUri());
					if (pos > 0) {
						seekbar.setProgress(pos);
						setCurrentTime(TimeFormatter.formatTime(pos));
					} else {
						seekbar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekbar.setProgress(0);
				}
			}
			seekbar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));

			// Pause shows only if the service is playing and its track is the shown one.
			setPlaybackButtons(audioService.isPlaying() && curPos);
		}
	}

	/**
	 * Runnable that updatePlaybackView posts on the seek bar one second after it sees playback
	 * running.
	 */
	Runnable progressRunnable = new ProgressRunnable2(this);

	final void stopTimer() {
		if (progressTimer != null) {
			progressTimer.stop();
		}
	}

	/**
	 * Does nothing unless timeCurrentView has already been looked up; otherwise it starts the
	 * ticker and shows the current time.
	 */
	final void startTimer() {
		if ((progressTimer != null) && (timeCurrentView != null)) {
			progressTimer.start();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Lets ActivityHelper react before the activity is finished.
	 */
	@Override
	public void onBackPressed() {
		ActivityHelper.onBackPressed(this);

		finish();
	}

	/**
	 * Handles the ids added in onCreateContextMenu. Download and delete go to the bound cache
	 * service when present; otherwise they start AudioCacheService with a DOWNLOAD or DELETE
	 * intent carrying FROM_URI, plus AUTOPLAY for downloads. Unknown ids go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case AUDIO_PLAY: {
			// Uses the preferred play mode; the stream entry forces STREAM instead.
			startPlayback(playMode);
			break;
		}
		case AUDIO_DOWNLOAD_AUTOPLAY: {
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUri(), false, true);
			} else {
				final Intent intent = new Intent(
						"com.dalvobex.pengajiananwarzahid.AudioCache.action.DOWNLOAD",
						null,
						this.getApplicationContext(),
						com.dalvobex.pengajiananwarzahid.AudioCacheService.class);
				intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI",
						getCurrentUri());
				intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.AUTOPLAY", true);
				startService(intent);
			}
			break;
		}
		case AUDIO_DOWNLOAD: {
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUri(), false, false);
			} else {
				final Intent intent = new Intent(
						"com.dalvobex.pengajiananwarzahid.AudioCache.action.DOWNLOAD",
						null,
						this.getApplicationContext(),
						com.dalvobex.pengajiananwarzahid.AudioCacheService.class);
				intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI",
						getCurrentUri());
				intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		}
		case AUDIO_CANCEL_DOWNLOAD: {
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUri());
			}
			break;
		}
		case AUDIO_STREAM: {
			startPlayback(PlayerType.STREAM);
			break;
		}
		case AUDIO_PAUSE: {
			if (isCurrentTrackPlaying()) {
				pausePlayback();
			}
			break;
		}
		case AUDIO_STOP: {
			if (isPlaylistPlaying()) {
				startService(new Intent("com.dalvobex.pengajiananwarzahid.audio.action.STOP", null,
						this.getApplicationContext(),
						com.dalvobex.pengajiananwarzahid.AudioService.class));
			}
			break;
		}
		case AUDIO_REWIND: {
			// Rewind seeks the service to 0 and clears the saved progress of the playlist's
			// current item. The seek bar resets only if that track is the one on screen.
			if (isPlaylistPlaying()) {
				audioService.seekTo(0);
				if ((audioCacheService != null) && (playlist != null)) {
					final AudioItem audioItem = playlist.getCurrentItem();
					if (audioItem != null) {
						audioCacheService.setProgress(audioItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null) {
					if (isCurrentTrackPlaying()) {
						seekbar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			break;
		}
		case AUDIO_DELETE: {
			if (audioCacheService != null) {
				audioCacheService.deleteCachedFile(getCurrentUri());
			} else {
				final Intent intent = new Intent(
						"com.dalvobex.pengajiananwarzahid.AudioCache.action.DELETE",
						null,
						this.getApplicationContext(),
						com.dalvobex.pengajiananwarzahid.AudioCacheService.class);
				intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI",
						getCurrentUri());
				startService(intent);
			}
			break;
		}
		default: {
			result = super.onContextItemSelected(item);
			break;
		}
		}

		return result;
	}

	/**
	 * Inflates the layout, wires the play and pause buttons and their context menus, and titles
	 * the action bar from the activity class list. It also loads the background and reads back the
	 * saved track index.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast11943);

		final TextView statusTextView = (TextView) findViewById(R.id.status_text);
		if (statusTextView != null) {
			// An unparsable colour throws IllegalArgumentException, which is swallowed, leaving
			// the default colour.
			try {
				statusTextView.setTextColor(ColorParser.parse("#bebebe"));
			} catch (IllegalArgumentException ex) {
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		// Locate the podcast activity's position in the activity class list.
		if (activityIndex == -1) {
			// The label lets the first match leave both loops. For example, if the third entry
			// plus the package prefix equals PODCAST_ACTIVITY_NAME, activityIndex becomes 2.
			resolving: for (int arrayId : new int[] {
					R.array.activity_000_classes }) {
				final String[] classes = getResources().getStringArray(arrayId);
				final String packageName = this.getPackageName() + '.';
				final int classCount = classes.length;
				for (int classIndex = 0; classIndex < classCount; ++classIndex) {
					final String className = packageName
							+ classes[classIndex];
					if (PODCAST_ACTIVITY_NAME.equals(className)) {
						activityIndex = classIndex;
						break resolving;
					}
				}
			}
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.applyActionBarStyle(actionBar, true, styleHelper.getStyle(this, "list"));
			if (activityIndex >= 0) {
				ThemeHelper.setActionBarTitle(actionBar, ThemeHelper.getTitle(this, activityIndex));
			} else {
				ThemeHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
			}
		}

		this.backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast11943_background_image);
		}

		final View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// ARGB 0x7F333333, a dark grey at about half opacity laid over the background image.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		// Reads the index written by onSaveInstanceState; onStart shows it once the playlist is
		// loaded.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if ((playlist != null) && (trackIndex != -1)) {
				showTrack(trackIndex);
			}
		}

		if ((playlist != null) && (trackIndex == -1)) {
			final Intent intent = getIntent();
			if (intent != null) {
				final int newTrackIndex = intent.getIntExtra(
						"TRACK_INDEX", -1);
				playlist = Podcast11943_PlaylistManager
						.getCurrentPlaylist();
				showTrack(newTrackIndex);
			}
		}

		ActivityHelper.onCreate(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Builds the menu from the cache and playback state of the shown item. Without a cache service
	 * or a playlist, only the header title is set. Entries go through addMenuItem, so none is
	 * added twice.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if ((audioCacheService != null) && (playlist != null)) {
				final AudioItem currentItem = playlist.getItem(trackIndex);
				final boolean showDownloadItems = ((currentItem != null))
						&& (currentItem.isRemote())
						&& (!audioCacheService.isCached(getCurrentUri()));
				// A remote, uncached item gets download choices when downloadEnabled and
				// canDownload allow them, and a cancel choice while it is QUEUED or DOWNLOADING.
				if (showDownloadItems) {
					if (downloadEnabled) {
						if (canDownload(getCurrentUri())) {
							addMenuItem(menu, AUDIO_DOWNLOAD_AUTOPLAY,
									R.string.audio_context_menu_download_and_play);
							addMenuItem(menu, AUDIO_DOWNLOAD,
									R.string.audio_context_menu_download);
						}
					}
					if (isQueued(getCurrentUri())) {
						addMenuItem(menu, AUDIO_CANCEL_DOWNLOAD,
								R.string.audio_context_menu_cancel_download);
					}
				}

				if (showDownloadItems) {
					final String uri = getCurrentUri();
					if (audioCacheService != null) {
						final CacheStatus status = audioCacheService
								.getStatus(uri);
						// Streaming is offered only when the item is not already streaming,
						// downloading, downloaded, playing or paused.
						if ((status != CacheStatus.STREAMING)
								&& (status != CacheStatus.DOWNLOADING)
								&& (status != CacheStatus.DOWNLOADED)
								&& (status != CacheStatus.PLAYING)
								&& (status != CacheStatus.PAUSED)) {
							addMenuItem(menu, AUDIO_STREAM,
									R.string.audio_context_menu_stream);
						}
					}
					if (isCurrentTrackPlaying() && (audioService.isPlaying())) {
						addMenuItem(menu, AUDIO_PAUSE,
								R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackPlaying()
							&& (audioService.isPlaying() || audioService
									.isPaused())) {
						addMenuItem(menu, AUDIO_STOP,
								R.string.audio_context_menu_stop);
					}
				} else {
					// For cached or local items, play is offered unless the shown track is the one
					// playing; pause and stop are offered only for the shown track.
					if (audioService != null) {
						if ((!isCurrentTrackPlaying())
								|| (!audioService.isPlaying())) {
							addMenuItem(menu, AUDIO_PLAY,
									R.string.audio_context_menu_play);
						}
						if (isCurrentTrackPlaying() && (audioService.isPlaying())) {
							addMenuItem(menu, AUDIO_PAUSE,
									R.string.audio_context_menu_pause);
						}
						if (isCurrentTrackPlaying()
								&& (audioService.isPlaying() || audioService
										.isPaused())) {
							addMenuItem(menu, AUDIO_STOP,
									R.string.audio_context_menu_stop);
						}
					} else {
						if ((!isCurrentTrackPlaying())
								|| (!audioService.isPlaying())) {
							addMenuItem(menu, AUDIO_PLAY,
									R.string.audio_context_menu_play);
						}
					}
				}

				// Rewind appears once the seek bar has moved past 0.
				if ((seekbar != null) && (seekbar.getProgress() > 0)) {
					addMenuItem(menu, AUDIO_REWIND,
							R.string.audio_context_menu_rewind);
				}

				// Delete is offered whenever the file is cached.
				if (audioCacheService.isCached(getCurrentUri()) ) {
					addMenuItem(menu, AUDIO_DELETE,
							R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = DialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return (dialog);
	}

	/**
	 * Inflates the options menu and keeps references to the items that updateMenuItems and
	 * onPrepareOptionsMenu toggle later. With sharing enabled, the share provider gets a
	 * plain-text intent; otherwise the share item is removed.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		goToTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");

					String shareText = "";
					final String title = this.getTitle().toString();
					if (playlist != null) {
						final AudioItem audioItem = playlist
								.getItem(trackIndex);
						if (audioItem != null) {
							String mainText = audioItem.getTitle();
							final String artist = audioItem.getArtist();
							final String album = audioItem.getAlbum();
							final String date = audioItem.getDate();
							final boolean hasArtist = ((artist != null) && (artist
									.length() > 0));
							final boolean hasAlbum = ((album != null) && (album
									.length() > 0));
							final boolean hasDate = ((date != null) && (date.length() > 0));

							// Appends a parenthesised tail made of whichever of artist, album and
							// parsed date exist, separated by commas. For example, title T with
							// artist A and album B gives "T (A, B)", and the URI follows after a
							// space.
							if (hasArtist || hasAlbum || hasDate) {
								mainText += " (";
								if (hasArtist) {
									mainText += artist;
									if (hasAlbum) {
										mainText += ", " + album;
									}
									if (hasDate) {
										final Date realDate = DateParser
												.parse(date);
										if (realDate != null) {
											mainText += ", "
													+ DateUtils
															.formatDateTime(
																	this,
																	realDate
																			.getTime(),
																	DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								} else if (hasAlbum) {
									mainText += album;
									if (hasDate) {
										final Date realDate = DateParser
												.parse(date);
										if (realDate != null) {
											mainText += ", "
													+ DateUtils
															.formatDateTime(
																	this,
																	realDate
																			.getTime(),
																	DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								} else if (hasDate) {
									final Date realDate = DateParser
											.parse(date);
									if (realDate != null) {
										mainText += DateUtils
												.formatDateTime(
														this,
														realDate
																.getTime(),
														DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}

								mainText += ")";
							}
							shareText = mainText + " " + audioItem.getUri();
						}
					} else {
						// Without a playlist, the activity title is shared instead.
						shareText = title;
					}

					final Intent shareIntent = new Intent(
							Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT,
							getString(R.string.listening_to, shareText));
					shareProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ThemeHelper.inflateThemeMenu(inflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * After the helper and the superclass run, the background image's drawables and the field's
	 * reference are cleared.
	 */
	@Override
	protected void onDestroy() {
		ActivityHelper.onDestroy(this);

		super.onDestroy();

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Adopts the new intent and the manager's current playlist, keeping the old playlist if the
	 * manager returns null. The track changes only when TRACK_INDEX is present.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			final Playlist newPlaylist = Podcast11943_PlaylistManager
					.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}

			final int newTrackIndex = intent.getIntExtra(
					"TRACK_INDEX", -1);
			if (newTrackIndex != -1) {
				showTrack(newTrackIndex);
			}
		}
	}

	/**
	 * As in onContextItemSelected, download and delete fall back to intents when the cache service
	 * is unbound. Every handled id returns true, including go-to-track when it only shows a toast.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.stop: {
			if (isPlaylistPlaying()) {
				startService(new Intent("com.dalvobex.pengajiananwarzahid.audio.action.STOP", null,
						this.getApplicationContext(),
						com.dalvobex.pengajiananwarzahid.AudioService.class));
			}
			result = true;
			break;
		}
		case R.id.preferences: {
			startActivity(new Intent(this, PodcastPreferences.class));
			result = true;
			break;
		}
		case R.id.download: {
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUri(), false, false);
			} else {
				final Intent intent = new Intent(
						"com.dalvobex.pengajiananwarzahid.AudioCache.action.DOWNLOAD",
						null,
						this.getApplicationContext(),
						com.dalvobex.pengajiananwarzahid.AudioCacheService.class);
				intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI",
						getCurrentUri());
				intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.AUTOPLAY", false);
				startService(intent);
			}
			result = true;
			break;
		}
		case R.id.cancel_download: {
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUri());
			}
			result = true;
			break;
		}
		case R.id.goto_current_track: {
			if (playlist != null) {
				final int currentIndex = playlist.getCurrentIndex();
				// -1 means the playlist has no current track, which is reported by toast.
				if (currentIndex != -1) {
					showTrack(currentIndex);

					result = true;
				} else {
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
			result = true;
			break;
		}
		case R.id.rewind: {
			if (isPlaylistPlaying()) {
				audioService.seekTo(0);
				if ((audioCacheService != null) && (playlist != null)) {
					final AudioItem audioItem = playlist.getCurrentItem();
					if (audioItem != null) {
						audioCacheService.setProgress(audioItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null) {
					if (isCurrentTrackPlaying()) {
						seekbar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			result = true;
			break;
		}
		case R.id.delete: {
			if (audioCacheService != null) {
				audioCacheService.deleteCachedFile(getCurrentUri());
			} else {
				final Intent intent = new Intent(
						"com.dalvobex.pengajiananwarzahid.AudioCache.action.DELETE",
						null,
						this.getApplicationContext(),
						com.dalvobex.pengajiananwarzahid.AudioCacheService.class);
				intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI",
						getCurrentUri());
				startService(intent);
			}
			result = true;
			break;
		}
		default:
			if ((ThemeHelper.handleMenuItem(this, item))
					|| (super.onOptionsItemSelected(item))) {
				result = true;
			}
			break;
		}

		return (result);
	}

	@Override
	protected void onPause() {
		ActivityHelper.onPause(this);

		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Recomputes menu visibility each time the menu is prepared. The go-to item needs the
	 * service's item to be in this playlist and a current index that is neither -1 nor the shown
	 * track. Download entries also need downloadEnabled, and cancel shows while the item is QUEUED
	 * or DOWNLOADING.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (goToTrackItem != null) {
			if ((playlist != null) && (audioService != null)) {
				final boolean playlistIsPlaying = playlist
						.containsItem(audioService.getCurrentItemId());
				final int currentTrack = playlist.getCurrentIndex();
				final boolean visible = playlistIsPlaying
						&& (currentTrack != -1)
						&& (currentTrack != trackIndex);
				goToTrackItem.setVisible(visible);
			} else {
				goToTrackItem.setVisible(false);
			}
		}

		if ((downloadEnabled) && (audioCacheService != null)
				&& (playlist != null)) {
			final String currentUri = getCurrentUri();
			final AudioItem currentItem = playlist.getItem(trackIndex);
			final boolean showDownloadItems = ((currentItem != null)
					&& (currentItem.isRemote()) && (!audioCacheService
					.isCached(currentUri)));

			if (downloadItem != null) {
				downloadItem.setVisible(showDownloadItems
						&& canDownload(currentUri));
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem
						.setVisible(showDownloadItems && isQueued(currentUri));
			}

			if (deleteItem != null) {
				deleteItem.setVisible((currentItem != null) && currentItem.isRemote()
						&& audioCacheService.isCached(getCurrentUri()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}

		return (super.onPrepareOptionsMenu(menu));
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		ActivityHelper.onResume(this);
	}

	@Override
	@SuppressWarnings("deprecation")
	public Object onRetainNonConfigurationInstance() {
		return (super.onRetainNonConfigurationInstance());
	}

	/**
	 * Stores trackIndex under "Track", the key onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("Track", trackIndex);
	}

	/**
	 * Loads the playlist and shows the saved or requested track, then reads the play mode. It
	 * binds both services if no binding is live or pending, registers the three receivers and
	 * finally syncs the playback view. onStop releases the bindings and receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityHelper.onStart(this);

		if (this.playlist == null) {
			this.playlist = Podcast11943_PlaylistManager
					.getCurrentPlaylist();
		}

		if (playlist != null) {
			// A trackIndex already set wins over the intent's TRACK_INDEX.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				final Intent intent = getIntent();
				if (intent != null) {
					final int newTrackIndex = intent.getIntExtra(
							"TRACK_INDEX", -1);
					if (newTrackIndex != -1) {
						showTrack(newTrackIndex);
					}
				}
			}
		}

		playMode = PodcastPreferences.getDefaultPlayMode(this);

		// Setting serviceBinding before bindService stops a later onStart from binding again while
		// this connection is still pending.
		if ((!serviceBound) && (!serviceBinding)) {
			serviceBinding = true;

			// The START intent carries player type 2, the type the state receiver accepts.
			final Intent intent = new Intent("com.dalvobex.pengajiananwarzahid.audio.action.START", null,
					this.getApplicationContext(),
					com.dalvobex.pengajiananwarzahid.AudioService.class);
			intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.PLAYER_TYPE",
					2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if ((!cacheBound) && (!cacheBinding)) {
			cacheBinding = true;

			final Intent intent = new Intent("com.dalvobex.pengajiananwarzahid.AudioCache.action.START",
					null, this.getApplicationContext(),
					com.dalvobex.pengajiananwarzahid.AudioCacheService.class);
			bindService(intent, cacheServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only while its field is null, and onStop nulls
		// the field after unregistering it.
		if (audioServiceReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter(
					"com.dalvobex.pengajiananwarzahid.broadcast.STATE_CHANGED");
			intentFilter
					.addAction("com.dalvobex.pengajiananwarzahid.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast11943_Episode_AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (fileDownloaderReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter(
					"com.dalvobex.pengajiananwarzahid.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new Podcast11943_Episode_FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, intentFilter);
			}
		}

		if (audioCacheReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter(
					"com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter
					.addAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new Podcast11943_Episode_AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, intentFilter);
			}
		}

		// If the service has not connected yet, audioService is still null and this call changes
		// nothing.
		updatePlaybackView();
	}

	/**
	 * Persists the cache, drops both bindings including pending ones, unregisters the receivers
	 * and forgets the looked-up views.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// The cache is saved as Podcast11943_cache.dat, the name the cache receiver checks on
		// LOADED. Without a bound service, a SAVE_CACHE intent passes that file name to the
		// service.
		if (audioCacheService != null) {
			audioCacheService.saveCache("Podcast11943_cache.dat");
		} else {
			final Intent intent = new Intent(
					"com.dalvobex.pengajiananwarzahid.AudioCache.action.SAVE_CACHE",
					null,
					this.getApplicationContext(),
					com.dalvobex.pengajiananwarzahid.AudioCacheService.class);
			intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME",
					"Podcast11943_cache.dat");
			startService(intent);
		}

		// A bind still waiting for its connection is undone too, so onStart binds again.
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}

		if (cacheBound || cacheBinding) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
			cacheBinding = false;
			audioCacheService = null;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// Cleared so the next use looks these views up again.
		statusText = null;
		seekbar = null;

		ActivityHelper.onStop(this);
	}
}
