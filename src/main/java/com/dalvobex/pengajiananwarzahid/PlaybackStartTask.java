package com.dalvobex.pengajiananwarzahid;

/**
 * Starts the playback from the provided item.
 * 
 *
 */
final class PlaybackStartTask implements Runnable {
    final Audio61879 audio;
    /** <code>Item</code> from which the playback is started */
    final AudioItem item;
    final MediaSource playlist;

    /**
     * Initializes the worker.
     * @param outer
     * @param startItem
     * @param playList
     */
    PlaybackStartTask(Audio61879 outer, AudioItem startItem,
            MediaSource playList) {
        this.audio = outer;
        this.item = startItem;
        this.playlist = playList;
    }

    /**
     * Replaces the start dialog by the info dialog and starts the playback.
     */
    @Override
    public final void run() {
        // The start dialog is removed before the info dialog is shown. infoDialogShown is set
        // first, so state is consistent when dialog 2 is created.
        audio.removeDialog(3);
        
        // The playlist is filled before binding, so onServiceConnected finds audio.playlist set.
        audio.fillPlaylist(item, playlist);
        audio.bindAudioService();
        audio.infoDialogShown = true;
        audio.showDialog(2);
        
        audio.updateInfo(item.getTitle());
    }
}
