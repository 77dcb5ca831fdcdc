package com.dalvobex.pengajiananwarzahid;

/**
 * Shows the track info of the provided item in dialog 2, in place of dialog 3.
 * 
 *
 */
final class PlaybackStartTask implements Runnable {
    final Audio61879 audio;
    /** <code>Item</code> whose info is shown */
    final AudioItem item;
    final StreamMetadata playlist;

    /**
     * Initializes the worker.
     * @param outer
     * @param startItem
     * @param playList
     */
    PlaybackStartTask(Audio61879 outer, AudioItem startItem,
            StreamMetadata playList) {
        this.audio = outer;
        this.item = startItem;
        this.playlist = playList;
    }

    /**
     * Replaces the progress dialog by the info dialog, filled from the item and the stream
     * metadata.
     */
    @Override
    public final void run() {
        // The progress dialog is removed before the info dialog is shown. showingTrackInfo is set
        // first, so state is consistent when dialog 2 is prepared.
        audio.removeDialog(3);
        
        // The info fields are filled and the scroll offset reset before the dialog opens.
        audio.setTrackInfo(item, playlist);
        audio.scrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
