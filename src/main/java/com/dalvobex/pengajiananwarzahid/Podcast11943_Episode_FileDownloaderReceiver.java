/*
 * Receives FileDownloader broadcasts for the episode screen and acts only for the URI currently
 * shown. Progress becomes a status message and a progress bar, while cancellation or an error
 * becomes a status with the bar hidden. The menu entries are refreshed each time.
 */
package com.dalvobex.pengajiananwarzahid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast11943_Episode_FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * Activity whose status, progress bar and menus each broadcast updates.
	 */
	final com.dalvobex.pengajiananwarzahid.Podcast11943_Episode episode;

	public Podcast11943_Episode_FileDownloaderReceiver(
			com.dalvobex.pengajiananwarzahid.Podcast11943_Episode podcast) {
		episode = podcast;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		if ("com.dalvobex.pengajiananwarzahid.FileDownloader.broadcast.PROGRESS".equals(action)) {
			final String uri = intent
					.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0)
					&& (uri.equals(episode.getCurrentUri()))) {
				final long progress = intent
						.getLongExtra(
								"com.dalvobex.pengajiananwarzahid.extra.PROGRESS_BYTES",
								0);
				final long total = intent
						.getLongExtra(
								"com.dalvobex.pengajiananwarzahid.extra.TOTAL_BYTES",
								0);
				// With a known total, both the text and the bar show progress, and both byte
				// counts go through toProgressUnits so the int-based ProgressBar gets values on
				// one scale. With an unknown total of 0, only the byte count is shown and the bar
				// is left as it was.
				if (total > 0) {
					episode
							.setStatusMessage(TimeFormatter
									.formatProgress(
											context,
											progress,
											total,
											context
													.getString(R.string.downloading_x_of_y_bytesize)));
					episode.updateDownloadProgress(TimeFormatter
							.toProgressUnits(progress), TimeFormatter.toProgressUnits(total));
				} else {
					episode
							.setStatusMessage(TimeFormatter
									.formatSize(
											context,
											progress,
											context
													.getString(R.string.downloading_x_bytesize)));
				}

				episode.updateMenuItems();
			}
		} else if ("com.dalvobex.pengajiananwarzahid.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String uri = intent
					.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0)
					&& (uri.equals(episode.getCurrentUri()))) {
				episode.showStatus(CacheStatus.CANCELLED);
				episode.hideDownloadProgress();
				episode.updateMenuItems();
			}
		} else if ("com.dalvobex.pengajiananwarzahid.FileDownloader.broadcast.ERROR".equals(action)) {
			final String uri = intent
					.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI");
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
				// The bar is hidden on errors, just as on cancellation.
				episode.hideDownloadProgress();
				episode.updateMenuItems();
			}
		}
	}
}
