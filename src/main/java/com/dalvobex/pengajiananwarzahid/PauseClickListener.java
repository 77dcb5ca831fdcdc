package com.dalvobex.pengajiananwarzahid;

import android.view.View;

/**
 * Pauses the shown episode if it is the one playing.
 */
final class PauseClickListener implements View.OnClickListener {
    final Podcast11943_Episode episode;

    PauseClickListener(Podcast11943_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        // pausePlayback decides whether the shown episode is the one playing.
        this.episode.pausePlayback();
    }
}
