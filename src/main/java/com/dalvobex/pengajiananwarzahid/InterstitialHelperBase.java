package com.dalvobex.pengajiananwarzahid;

import android.content.Context;

/**
 * Stand-in for the interstitial state of an ad network that is not rebuilt. It keeps the audio
 * hand-over InterstitialAdListener relies on: while an interstitial shows, it holds the context
 * that showed it and whether audio was paused for it; when the ad closes, the listener sends
 * PLAY_IF_PAUSED with the paused item to AudioService, so the audio starts again.
 */
final class InterstitialHelperBase {
    /** The context that showed the interstitial; the listener clears it when the ad closes. */
    static Context adContext;
    /** Audio was playing when the interstitial opened and is to be started again on close. */
    static boolean shouldResumeAudio;
    /** The item that was playing when the audio was paused for the interstitial. */
    static AudioItem pendingAudioItem;
    /** The audio service was paused for the interstitial. */
    static boolean audioPausedForAd;

    /**
     * Holds only static state shared by the listener, so it is never instantiated.
     */
    private InterstitialHelperBase() {
    }

    /**
     * The interstitial has closed: the hand-over happens once, so a second close does not start
     * the audio again.
     */
    static void onAdDismissed(Context context) {
        // Only this flag is cleared; adContext, the paused item and audioPausedForAd keep their
        // values, and the context argument is not used.
        shouldResumeAudio = false;
    }
}
