package com.dalvobex.pengajiananwarzahid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies results from the loader service only when they match the load this service is waiting
 * for.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{

	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.dalvobex.pengajiananwarzahid.AudioCacheLoader.broadcast.LOADED".equals(action))
		{
			String fileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME");
			// Results for any other file are stale or not ours and are ignored.
			if (fileName != null && fileName.equals(service.loadingFileName))
			{
				service.cacheFileName = fileName;
				// The loaded map replaces the current cache outright; the old map's listener is
				// not cleared here.
				service.cache = (AudioCacheMap)intent.getParcelableExtra("com.dalvobex.pengajiananwarzahid.extra.AUDIO_CACHE");
				if (fileName.equals(service.pendingFileName))
				{
					service.pendingFileName = "";
				}
				// The new map gets a LoadedCallback listener rather than the ServiceCacheListener
				// set in onCreate.
				service.cache.setListener(new LoadedCallback(this));
				service.broadcastLoaded(fileName);
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.dalvobex.pengajiananwarzahid.AudioCacheLoader.broadcast.CANCELLED".equals(action))
		{
			String fileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME");
			if (fileName != null && fileName.equals(service.loadingFileName))
			{
				service.broadcastCancelled(fileName);
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.dalvobex.pengajiananwarzahid.AudioCacheLoader.broadcast.ERROR".equals(action))
		{
			String fileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME");
			if (fileName != null && fileName.equals(service.loadingFileName))
			{
				service.broadcastError();
				service.loading = false;
				service.loadingFileName = "";
			}
		}
	}
}
