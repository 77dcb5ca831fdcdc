/*
 * Scrolls the given ScrollView to Audio61879's scrollY, read when run executes, so a value set
 * after posting still applies; x stays 0.
 */
package com.dalvobex.pengajiananwarzahid;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Audio61879 player;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio61879 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.player.scrollY);
    }
}
