/*
 * Reacts to audio cache broadcasts on behalf of the list activity, which registers it in onStart
 * and removes it in onStop. Status changes and the loading of this podcast's cache file redraw the
 * list, and the cache load also starts the track info loader. A finished or already-cached
 * download with AUTOPLAY set plays the matching playlist track through AudioService. A deleted
 * playlist track and any non-empty error message each produce a toast.
 */
package com.dalvobex.pengajiananwarzahid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast11943_AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose playlist, service fields and list adapter this receiver reads.
	 */
	final Podcast11943 activity;

	public Podcast11943_AudioCacheServiceReceiver(Podcast11943 act) {
		this.activity = act;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if ("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// Update the play list to reflect the new status of this URI
			BaseAdapter adapter = (BaseAdapter) this.activity
					.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.DOWNLOADED"
				.equals(action)
				|| "com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.ALREADY_IN_CACHE"
						.equals(action)) {
			// The URI is mapped to an index in the activity's playlist; URIs that are not in it
			// are ignored.
			String fromUri = intent
					.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				int index = -1;
				if (this.activity.playlist != null) {
					index = this.activity.playlist.indexOfUri(fromUri);
				}
				if (index != -1) {
					boolean autoPlay = intent.getBooleanExtra(
							"com.dalvobex.pengajiananwarzahid.extra.AUTOPLAY", false);
					// AUTOPLAY comes from the download-and-play request and defaults to false.
					if (autoPlay) {
						if (this.activity.audioService != null) {
							// The service receives this playlist first, so TRACK_INDEX refers to
							// it.
							this.activity.audioService
									.setPlaylist(this.activity.playlist);
							this.activity.audioService
									.setPlayerType(2);
							this.activity.audioService
									.setAutoStart(true);
						}
						Intent playIntent = new Intent(
								"com.dalvobex.pengajiananwarzahid.audio.action.PLAY",
								null,
								this.activity,
								AudioService.class);
						playIntent
								.putExtra(
										"com.dalvobex.pengajiananwarzahid.extra.TRACK_INDEX",
										index);
						playIntent
								.putExtra(
										"com.dalvobex.pengajiananwarzahid.extra.PLAYER_TYPE",
										2);
						this.activity.startService(playIntent);
						// Binds the service if it is not yet connected; startAudioService does
						// nothing when a bind already exists.
						this.activity.startAudioService();
					}
				}
			}
		} else if ("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.DELETED"
				.equals(action)) {
			String fromUri = intent
					.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (this.activity.playlist != null
						&& this.activity.playlist.indexOfUri(fromUri) != -1) {
					Toast.makeText(
							this.activity,
							R.string.downloaded_file_deleted,
							Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.LOADED"
				.equals(action)) {
			String cacheFileName = intent
					.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME");
			// Only this podcast's cache file starts the track info loader and redraws the list.
			if (cacheFileName != null
					&& cacheFileName
							.equals("Podcast11943_cache.dat")) {
				Podcast11943.startTrackInfoLoader(this.activity);
				// Update the play list to reflect the loaded cache
				BaseAdapter adapter = (BaseAdapter) this.activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.CANCELLED"
				.equals(action)) {
			// Nothing to do when a download is cancelled.
		} else if ("com.dalvobex.pengajiananwarzahid.AudioCache.broadcast.ERROR"
				.equals(action)) {
			String errorMessage = intent
					.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.ERROR_MESSAGE");
			// Null or empty error messages are ignored.
			if (errorMessage != null && errorMessage.length() > 0) {
				Toast.makeText(this.activity, errorMessage,
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
