/*
 * Handles the PlaylistManager service's replies for the list activity. A loaded or expanded
 * playlist is taken from the manager's static slot, given repeat OFF and the current shuffle
 * order, handed to the service and the list, and followed by an options menu refresh. A failed
 * load triggers an expansion, and an ERROR_EXPANDING status hides the refresh spinner.
 */
package com.dalvobex.pengajiananwarzahid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast11943_PlaylistManagerReceiver extends BroadcastReceiver {
  /**
   * The activity whose playlist this receiver replaces.
   */
  final Podcast11943 activity;

  public Podcast11943_PlaylistManagerReceiver(Podcast11943 act) {
    this.activity = act;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Computed before the playlist is replaced; it is true when the service has no playlist or
      // holds one matching the old playlist, in which case the service gets the new one
      // afterwards.
      boolean wasPlaying = this.activity.audioService != null
          && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist()
              .matches(this.activity.playlist));
      RepeatMode repeatMode = RepeatMode.OFF;
      PlayOrder shuffleMode = this.activity.getShuffleMode();
      // The manager service leaves its result in this static slot.
      Playlist newPlaylist = Podcast11943_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        this.activity.playlist = newPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayOrder(shuffleMode);

        // Moves the service's current track and playback state into the new playlist before the
        // list redraws.
        Podcast11943.updateNewAudioServicePlaylist(this.activity, this.activity.playlist);

        this.activity.updateList(this.activity.getListView());

        // Saving the loaded playlist again keeps its expansion time, so the file still ages from
        // when the feed was fetched.
        this.activity.savePlaylist();

        if (wasPlaying) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.setPlayerType(2);
        }

        // Rebuilds the options menu so goto_current_track's visibility is worked out again.
        this.activity.invalidateOptionsMenu();
      }
    } else if ("com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      // Didn't load the playlist, need to expand it.
      this.activity.expandPlaylist();
    } else if ("com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {
      boolean wasPlaying = this.activity.audioService != null
          && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist()
              .matches(this.activity.playlist));
      RepeatMode repeatMode = RepeatMode.OFF;
      PlayOrder shuffleMode = this.activity.getShuffleMode();

      Playlist newPlaylist = Podcast11943_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        this.activity.playlist = newPlaylist;

        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayOrder(shuffleMode);

        Podcast11943.updateNewAudioServicePlaylist(this.activity, this.activity.playlist);

        this.activity.updateList(this.activity.getListView());

        if (wasPlaying) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.setPlayerType(2);
        }

        this.activity.invalidateOptionsMenu();
      }
      // The spinner is hidden even when no playlist was produced.
      this.activity.hideRefreshProgress();
    } else if ("com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager.broadcast.PLAYLIST_SAVED"
        .equals(action)) {
      // Nothing to do once the playlist is saved.
    } else if ("com.dalvobex.pengajiananwarzahid.Podcast11943.PlaylistManager.broadcast.ERROR"
        .equals(action)) {
      String status = intent.getStringExtra("com.dalvobex.pengajiananwarzahid.PlaylistManager.extra.STATUS");
      if (status != null) {
        // valueOf throws IllegalArgumentException for a name that is not an ErrorType constant.
        ErrorType errorType = ErrorType.valueOf(status);
        switch (errorType) {
          case ERROR_EXPANDING:
            this.activity.hideRefreshProgress();
            break;
          default:
            break;
        }
      }
    }
  }
}
