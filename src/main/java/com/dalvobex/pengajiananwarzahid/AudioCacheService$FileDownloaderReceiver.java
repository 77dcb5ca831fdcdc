package com.dalvobex.pengajiananwarzahid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies downloader progress to cache entries and passes matching AudioCache broadcasts on to the
 * app.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{

	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service)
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
			// Uses service.cache directly; a broadcast arriving after onDestroy set it to null
			// would throw.
			if (fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri))
			{
				String toFile = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.TO_PATH");
				service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
				service.broadcastDownloading(fromUri, toFile);
			}
		}
		// A separate if, not else-if; the actions are distinct, so at most one branch runs.
		if ("com.dalvobex.pengajiananwarzahid.FileDownloader.broadcast.DOWNLOADED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && service.cache.containsItem(fromUri))
			{
				String toFile = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.TO_PATH");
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
