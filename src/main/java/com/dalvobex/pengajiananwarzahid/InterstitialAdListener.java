/*
 * Forwards AdMob interstitial events to an InterstitialAdManager, and on close restarts audio that
 * was paused for the ad. A load success and a load failure both call onLoaded first; a failure
 * then clears the manager's ad and calls onLoadFailed. A close clears the ad, resumes audio from
 * static InterstitialHelperBase state, clears the stored context, and then calls onClosed.
 */
package com.dalvobex.pengajiananwarzahid;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final InterstitialAdManager helper;

    InterstitialAdListener(InterstitialAdManager interstitialAdManager) {
        this.helper = interstitialAdManager;
    }

    @Override
    public final void onAdLoaded() {
        this.helper.onLoaded();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        // onLoaded runs even on failure, before the ad is dropped and the failure is reported.
        this.helper.onLoaded();
        this.helper.ad = null;
        this.helper.onLoadFailed();
    }

    @Override
    public final void onAdClosed() {
        this.helper.ad = null;
        // The context is read into a local, because the static field is set to null further down.
        Context context = InterstitialHelperBase.adContext;
        // Resume the audio that was interrupted by the ad, if any
        if (context != null && InterstitialHelperBase.shouldResumeAudio) {
            InterstitialHelperBase.onAdDismissed(context);
            // A pending item is sent to AudioService, which plays it if paused. The item is then
            // cleared so a later close won't resend it.
            if (InterstitialHelperBase.pendingAudioItem != null) {
                Intent intent = new Intent("com.dalvobex.pengajiananwarzahid.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.AUDIO_ITEM", InterstitialHelperBase.pendingAudioItem);
                context.startService(intent);
                InterstitialHelperBase.pendingAudioItem = null;
            } else {
                // With no pending item, only the paused flag is reset.
                InterstitialHelperBase.audioPausedForAd = false;
            }
        }
        // The context is cleared whether or not audio resumed, so a later close needs a fresh
        // context before it resumes.
        InterstitialHelperBase.adContext = null;
        this.helper.onClosed();
    }
}
