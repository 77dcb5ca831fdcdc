/*
 * Receives AudioService broadcasts for the episode screen. State changes update the buttons, timer
 * and status, and position updates move the seek bar and save the position in the cache. Track
 * changes show the new track, and errors show the error status.
 */
package com.dalvobex.pengajiananwarzahid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast11943_Episode_AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity updated by each broadcast.
	 */
	final com.dalvobex.pengajiananwarzahid.Podcast11943_Episode episode;

	public Podcast11943_Episode_AudioServiceReceiver(
			com.dalvobex.pengajiananwarzahid.Podcast11943_Episode podcast) {
		episode = podcast;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		if ("com.dalvobex.pengajiananwarzahid.broadcast.STATE_CHANGED".equals(action)) {
			final String state = intent
					.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.STATE");
			final int playerType = intent.getIntExtra(
					"com.dalvobex.pengajiananwarzahid.extra.PLAYER_TYPE",
					0);
			final com.dalvobex.pengajiananwarzahid.AudioItem currentItem = (AudioItem) intent
					.getParcelableExtra("com.dalvobex.pengajiananwarzahid.extra.CURRENT_ITEM");
			// The state is applied only for player type 2, when the playlist's current index is
			// the shown track and the broadcast item matches the playlist's current item. Any
			// other state change, such as one for another episode, resets the seek bar, shows the
			// play button and starts the timer.
			if ((playerType == 2)
					&& (episode.playlist != null)
					&& (currentItem != null)
					&& (episode.playlist.getCurrentIndex() == episode.trackIndex)
					&& (currentItem.isSameAs(episode.playlist.getCurrentItem()))) {
				// STATE must name a PlaybackState constant, since valueOf throws otherwise.
				episode.onPlayerStateChanged(PlaybackState.valueOf(state));
				if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
					episode.updateGoToTrackItem();
				}
			} else {
				episode.resetSeekBar();
				episode.setPlaybackButtons(false);
				episode.startTimer();
			}
		} else if ("com.dalvobex.pengajiananwarzahid.broadcast.POSITION_CHANGED".equals(action)) {
			final String uri = intent
					.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FILE");
			// Positions for other URIs are ignored, and a missing SEEK_POSITION counts as 0.
			if (episode.isCurrentUri(uri)) {

				final int position = intent
						.getIntExtra(
								"com.dalvobex.pengajiananwarzahid.extra.SEEK_POSITION",
								0);
				if (episode.getSeekBar() != null) {
					episode.seekbar.setProgress(position);
					episode.setCurrentTime(TimeFormatter.formatTime(position));
				}
				if (episode.audioCacheService != null) {
					episode.audioCacheService.setProgress(uri, position);
				}
			}
		} else if ("com.dalvobex.pengajiananwarzahid.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action)) {
			// Now-playing text is not shown on this screen.
		} else if ("com.dalvobex.pengajiananwarzahid.broadcast.TRACK_CHANGED".equals(action)) {
			final int newTrack = intent.getIntExtra(
					"com.dalvobex.pengajiananwarzahid.extra.TRACK_INDEX", -1);
			// A missing TRACK_INDEX gives -1.
			if (newTrack != episode.trackIndex) {
				episode.showTrack(newTrack);
			}
		} else if ("com.dalvobex.pengajiananwarzahid.broadcast.ERROR"
				.equals(action)) {
			// Errors are shown only while the service is bound.
			if (episode.audioService != null) {
				episode.showStatus(CacheStatus.ERROR);
			}
		}
	}
}
