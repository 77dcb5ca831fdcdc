package com.dalvobex.pengajiananwarzahid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ends the save in progress and, on any outcome, starts the pending load so a file switch is never
 * left waiting.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{

	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.dalvobex.pengajiananwarzahid.AudioCacheSaver.broadcast.SAVED".equals(action))
		{
			String fileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME");
			// Only the save this service started is handled; other names are ignored.
			if (fileName != null && fileName.equals(service.savingFileName))
			{
				service.broadcastSaved(fileName);
				service.saving = false;
				// savingFileName is cleared before loadCache so a later save of the same name is
				// not blocked.
				service.savingFileName = "";
				if (service.pendingFileName != null && service.pendingFileName.length() > 0)
				{
					service.loadCache(service.pendingFileName);
					// loadCache has already cleared the pending name; this also clears it when
					// loadCache skipped the request.
					service.pendingFileName = "";
				}
			}
		} else if ("com.dalvobex.pengajiananwarzahid.AudioCacheSaver.broadcast.CANCELLED".equals(action))
		{
			String fileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME");
			if (fileName != null && fileName.equals(service.savingFileName))
			{
				service.broadcastCancelled(fileName);
				service.saving = false;
				service.savingFileName = "";
				// A cancelled save still allows the switch, so the current cache may not have been
				// written.
				if (service.pendingFileName != null && service.pendingFileName.length() > 0)
				{
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		} else if ("com.dalvobex.pengajiananwarzahid.AudioCacheSaver.broadcast.ERROR".equals(action))
		{
			String fileName = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.FILENAME");
			if (fileName != null && fileName.equals(service.savingFileName))
			{
				service.broadcastError();
				service.saving = false;
				service.savingFileName = "";
				if (service.pendingFileName != null && service.pendingFileName.length() > 0)
				{
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		}
	}
}
