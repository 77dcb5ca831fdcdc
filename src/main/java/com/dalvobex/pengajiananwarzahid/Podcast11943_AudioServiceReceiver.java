/*
 * Reflects playback broadcasts in the list activity, but only while the service plays that
 * activity's playlist. A state change redraws the list, a position change moves the seek bar and
 * time label, and an error becomes the status text. Now-playing-text and track-changed broadcasts,
 * though registered, have no effect here.
 */
package com.dalvobex.pengajiananwarzahid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast11943_AudioServiceReceiver extends BroadcastReceiver {
  /**
   * The activity whose views and playlist match decide what this receiver updates.
   */
  final Podcast11943 activity;

  public Podcast11943_AudioServiceReceiver(Podcast11943 act) {
    this.activity = act;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Broadcasts about any other playlist are dropped.
    if (this.activity.isPlayingPlaylist()) {
      if ("com.dalvobex.pengajiananwarzahid.broadcast.STATE_CHANGED".equals(action)) {
        intent.getStringExtra("com.dalvobex.pengajiananwarzahid.extra.STATE");
        intent.getIntExtra("com.dalvobex.pengajiananwarzahid.extra.PLAYER_TYPE", 0);
        // Redraws the rows so each one shows the new playback state.
        BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.dalvobex.pengajiananwarzahid.broadcast.POSITION_CHANGED".equals(action)) {
        // While the seek bar is null, after onStop or before it is set, neither the bar nor the
        // time label is updated.
        if (this.activity.seekBar != null) {
          int position = intent.getIntExtra("com.dalvobex.pengajiananwarzahid.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(position);
          Podcast11943.showCurrentTime(this.activity, TimeFormatter.formatTime(position));
        }
      } else if ("com.dalvobex.pengajiananwarzahid.broadcast.ERROR".equals(action)) {
        String errorMessage = intent
            .getStringExtra("com.dalvobex.pengajiananwarzahid.extra.ERROR_MESSAGE");
        // Shown in the title line through setStatusText, which also keeps it for recreation.
        if (errorMessage != null) {
          this.activity.setStatusText(errorMessage);
        }
      }
    }
  }
}
