package com.dalvobex.pengajiananwarzahid;

/**
 * Posted by the episode screen after a delete: replaces the "deleted" message by the label of the
 * item's current status.
 */
final class DeletedStatusReset implements Runnable {
    final Podcast11943_Episode_AudioCacheServiceReceiver receiver;

    DeletedStatusReset(Podcast11943_Episode_AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        Podcast11943_Episode episode = receiver.episode;
        // The current track is read when this runs, not when it was posted, so a track change in
        // between is picked up.
        episode.refreshStatus(episode.getCurrentUri());
    }
}
