package com.dalvobex.pengajiananwarzahid;

import android.view.View;

/**
 * Plays the shown episode in the default play mode, as the context menu's Play does.
 */
final class PlayClickListener implements View.OnClickListener {
    final Podcast11943_Episode episode;

    PlayClickListener(Podcast11943_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        // playMode is read at click time, so a later change of the default applies.
        this.episode.startPlayback(this.episode.playMode);
    }
}
