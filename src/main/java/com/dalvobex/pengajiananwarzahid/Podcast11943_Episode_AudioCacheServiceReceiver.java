/*
 * Receives AudioCacheService broadcasts for the episode screen and acts only when the broadcast's
 * URI is the episode's current one, except LOADED, which is matched by cache file name. It updates
 * the status line, the download progress and the menu entries through the activity's methods. When
 * a finished download carries the AUTOPLAY flag, it hands the playlist to the audio service and
 * starts playback of the shown track.
 */
package com.dalvobex.pengajiananwarzahid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast11943_Episode_AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose fields and methods every branch reads and updates.
	 */
	final com.dalvobex.pengajiananwarzahid.Podcast11943_Episode episode;

	public Podcast11943_Episode_AudioCacheServiceReceiver(
			com.dalvobex.pengajiananwarzahid.Podcast11943_Episode podcast) {
		episode = podcast;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		// Only the episode screen's own cache file counts, the same name onStop saves under.
		if ("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.LOADED"
				.equals(action)) {
			final String filename = intent
					.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME");
			if ((filename != null) && (filename.equals("Podcast11943_cache.dat"))) {
				episode.updateMenuItems();
			}
		} else if ("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.DOWNLOADING"
				.equals(action)) {
			final String uri = intent
					.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0)
					&& (uri.equals(episode.getCurrentUri()))) {
				episode.updateMenuItems();
			}
		} else if ("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.DOWNLOADED"
				.equals(action)
				|| "com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.ALREADY_IN_CACHE"
						.equals(action)) {
			final String uri = intent
					.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI");
			// A finished or already cached file hides the progress bar and refreshes the menus,
			// then either starts playback or shows DOWNLOADED, depending on AUTOPLAY.
			if ((uri != null) && (uri.length() > 0)
					&& (uri.equals(episode.getCurrentUri()))) {

				episode.hideDownloadProgress();
				episode.updateMenuItems();

				if (intent
						.getBooleanExtra(
								"com.dalvobex.pengajiananwarzahid.extra.AUTOPLAY",
								false)) {
					final Intent playIntent = new Intent(
							"com.dalvobex.pengajiananwarzahid.audio.action.PLAY",
							null,
							episode.getApplicationContext(),
							com.dalvobex.pengajiananwarzahid.AudioService.class);
					// TRACK_INDEX points into this playlist; the player may hold another list.
					if (episode.audioService != null) {
						episode.audioService.setPlaylist(episode.playlist);
						episode.audioService.setPlayerType(2);
						episode.audioService.setAutoStart(true);
					}
					// Status is shown and stored as PLAYING before the play intent goes out.
					episode.showStatus(CacheStatus.PLAYING);
					episode.updateCacheStatus(uri, CacheStatus.PLAYING);

					playIntent.putExtra(
							"com.dalvobex.pengajiananwarzahid.extra.TRACK_INDEX",
							episode.trackIndex);
					playIntent.putExtra(
							"com.dalvobex.pengajiananwarzahid.extra.PLAYER_TYPE",
							2);
					// startAudioService also binds when the activity is not bound yet.
					episode.startAudioService(playIntent);
				} else {
					episode.showStatus(CacheStatus.DOWNLOADED);
					episode.updateCacheStatus(uri, CacheStatus.DOWNLOADED);
				}
			}
		} else if ("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.DELETED"
				.equals(action)) {
			final String uri = intent
					.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0)
					&& (uri.equals(episode.getCurrentUri()))) {
				episode.setStatusMessage(context
						.getString(R.string.status_deleted));
				// The deleted message is shown now, and a DeletedStatusReset is scheduled on the
				// activity's handler to run after 4500 ms.
				if (episode.handler != null) {
					episode.handler.postDelayed(new DeletedStatusReset(this),
							4500);
				}

				Toast.makeText(episode,
						context.getString(R.string.downloaded_file_deleted),
						Toast.LENGTH_LONG).show();
			}
		} else if ("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.CANCELLED"
				.equals(action)) {
			final String uri = intent
					.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0)
					&& (uri.equals(episode.getCurrentUri()))) {
				episode.showStatus(CacheStatus.CANCELLED);
				episode.updateMenuItems();
			}
		} else if ("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.ERROR"
				.equals(action)) {
			// The service names the item in FILE (broadcastErrorMessage), not FROM_URI.
			final String uri = intent
					.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FILE");
			if ((uri != null) && (uri.length() > 0)
					&& (uri.equals(episode.getCurrentUri()))) {
				final String error = intent
						.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.ERROR_MESSAGE");
				// A non-empty ERROR_MESSAGE is inserted into the error string; otherwise the
				// generic ERROR label is shown.
				if ((error != null) && (error.length() > 0)) {
					episode.setStatusMessage(context.getString(
							R.string.error_message, error));
				} else {
					episode.showStatus(CacheStatus.ERROR);
				}
				episode.updateMenuItems();
			}
		} else if ("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.STATUS_CHANGE"
				.equals(action)) {
			final String uri = intent
					.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FILE");
			if ((uri != null) && (uri.length() > 0)
					&& (uri.equals(episode.getCurrentUri()))) {
				// STATUS must name a CacheStatus constant, since valueOf throws
				// IllegalArgumentException otherwise. A missing extra is ignored.
				final String sourceStatus = intent
						.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.STATUS");
				if (sourceStatus != null) {
					final CacheStatus status = CacheStatus
							.valueOf(sourceStatus);
					episode.showStatus(status);
					episode.updateMenuItems();
				}
			}
		}
	}
}
