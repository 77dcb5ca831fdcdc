/*
 * Keeps up to fifteen ad network objects in static slots, creating each only when first needed. It
 * forwards the activity's destroy, pause and resume events to whichever slots are filled. As the
 * AdCallback it also picks a next fallback network and shows it in a placeholder view inside the
 * parent. The static fallbackIndex is the state it shares between calls: loadNextFallbackNetwork
 * advances it and resetFallbackIndex sets it back to 0. Within this class, adNetwork7 is the only
 * slot that is ever assigned, and only inside a branch guarded by leadBoltEnabled.
 */
package com.dalvobex.pengajiananwarzahid;

import android.app.Activity;
import android.view.View;

/**
 * An ad network fallback management.
 *
 */
public final class AdFallbackManager implements AdCallback {
    // highest index that is tried when looking for the next fallback network
    private static final int fallbackLimit = Math.max((AdFallbackManager.leadBoltEnabled ? 1 : 0), 3*3);

    /**
     * A compile-time constant, so fallbackLimit can read it even though it is declared later; with
     * false, fallbackLimit is max(0, 9) = 9 and the creating branch in loadNextFallbackNetwork is
     * not entered.
     */
    private static final boolean leadBoltEnabled = false;
    
    private static final boolean debugEnabled = false;

    /**
     * Every slot starts null, and the notify methods skip null slots, so a network that was never
     * created gets no lifecycle calls.
     */
    private static FirstAdNetwork adNetwork1 = null;
    
    private static SecondAdNetwork adNetwork2 = null;
    private static ThirdAdNetwork adNetwork3 = null;
    private static FourthAdNetwork adNetwork4 = null;
    private static DisabledBannerAd adNetwork5 = null;
    
    private static SixthAdNetwork adNetwork6 = null;
    /**
     * The only slot assigned anywhere in this class, lazily in loadNextFallbackNetwork.
     */
    private static LeadBoltAdNetwork adNetwork7 = null;
    private static EighthAdNetwork adNetwork8 = null;
    private static DisabledRewardedAd adNetwork9 = null;
    
    private static TenthAdNetwork adNetwork10 = null;
    /**
     * NullAdNetwork returns false from every show method and 0 for its size, so a network in this
     * slot would display nothing.
     */
    private static NullAdNetwork adNetwork11 = null;
    private static TwelfthAdNetwork adNetwork12 = null;
    private static DisabledNativeAd adNetwork13 = null;
    
    private static DisabledInterstitialAd adNetwork14 = null;
    private static FifteenthAdNetwork adNetwork15 = null;
    
    private static int networkIndex1 = -1;
    private static int networkIndex2 = -1;
    private static int networkIndex3 = -1;
    private static int networkIndex4 = -1;
    private static int networkIndex5 = -1;
    private static int networkIndex6 = -1;
    private static int networkIndex7 = 0;
    private static int networkIndex8 = -1;
    private static int networkIndex9 = -1;
    private static int networkIndex10 = -1;
    private static int networkIndex11 = -1;
    private static int networkIndex12 = -1;
    private static int networkIndex13 = -1;
    private static int networkIndex14 = -1;
    private static int networkIndex15 = -1;
    private static int networkIndex16 = -1;
    private static int networkIndex17 = -1;
    private static int networkIndex18 = -1;
    private static int networkIndex19 = -1;
    private static int networkIndex20 = -1;
    private static int networkIndex21 = -1;
    private static int networkIndex22 = -1;
    private static int networkIndex23 = -1;
    private static int networkIndex24 = -1;
    private static int networkIndex25 = -1;
    private static int networkIndex26 = -1;
    private static int networkIndex27 = -1;
    private static int networkIndex28 = -1;
    private static int networkIndex29 = -1;
    private static int networkIndex30 = -1;
    /**
     * Index of the last fallback tried; 0 after a reset, so the next scan begins at 1.
     */
    private static int fallbackIndex = 0;
    private static boolean fallbackReady = false;

    /*package*/static void reset() {
    }

    /*package*/static void inspectNetworks() {
    }
    
    /**
     * Load next available fallback network into the placeholder view of the parent.
     * @param activity activity that shows the ad
     * @param parent view that contains the predefined ad banners
     */
    @Override
    public final void loadNextFallbackNetwork(final Activity activity, final View parent) {              
        // With a null parent the whole call does nothing, including the increment of fallbackIndex
        // inside this block.
        if (parent != null) {
            AdNetwork nextNetwork = null;
            // The pre-increment moves fallbackIndex forward on every call, even when no network
            // matches. For example, from 0 the scan covers 1 through 9 and leaves fallbackIndex at
            // 1. Once fallbackIndex reaches 9, the next call raises it to 10, which is past
            // fallbackLimit, so the loop body does not run.
            for (int i = ++AdFallbackManager.fallbackIndex; i <= fallbackLimit; ++i) {
                // Because leadBoltEnabled is false, this test fails for every i and the loop ends
                // with nextNetwork still null. On a match, fallbackIndex is set to that index
                // before leaving the loop.
                if (AdFallbackManager.leadBoltEnabled && (i == -1)) {
                    AdFallbackManager.fallbackIndex = i;
                    // Created once and reused on later calls; once set, it also receives the
                    // destroy, pause and resume notifications.
                    if (AdFallbackManager.adNetwork7 == null) {
                        AdFallbackManager.adNetwork7 = new LeadBoltAdNetwork();
                    }
                    nextNetwork = AdFallbackManager.adNetwork7;
                    break;
                }
            }
            
            // Registering this manager as the network's callback lets the network reach
            // loadNextFallbackNetwork and resetFallbackIndex. The parameter flag is switched on
            // before the network is shown.
            if (nextNetwork != null) {
                nextNetwork.callback = this;
                nextNetwork.parameterEnabled = true;
            }
            
            // The placeholder is chosen by the network's height, so the network's ad size decides
            // which predefined banner slot in the parent is used. Without a network the lookup is
            // skipped.
            final View adViewPlaceholder;
            if (nextNetwork != null) {
                adViewPlaceholder = AdViewUtil.findAdView(parent, nextNetwork.getHeight());
            } else {
                adViewPlaceholder = null;
            }
            
            // Both must exist. If the placeholder is missing, nothing is shown for this index,
            // though fallbackIndex has already moved on.
            if ((adViewPlaceholder != null) && (nextNetwork != null)) {
                nextNetwork.showInView(activity, adViewPlaceholder);
            }
        }
    }

    /**
     * Reset the banner fallback index.
     */
    @Override
    public final void resetFallbackIndex() {
        // After this, the next loadNextFallbackNetwork call starts its scan again at index 1.
        AdFallbackManager.fallbackIndex = 0;
    }
    
    /*package*/static void notifyDestroy(Activity activity){
        // Slots are notified in order from 1 to 15, skipping null ones; the same order is used for
        // pause and resume.
        if (AdFallbackManager.adNetwork1 != null) {
            AdFallbackManager.adNetwork1.onDestroy(activity);
        }
        if (AdFallbackManager.adNetwork2 != null) {
            AdFallbackManager.adNetwork2.onDestroy(activity);
        }
        if (AdFallbackManager.adNetwork3 != null) {
            AdFallbackManager.adNetwork3.onDestroy(activity);
        }
        if (AdFallbackManager.adNetwork4 != null) {
            AdFallbackManager.adNetwork4.onDestroy(activity);
        }
        if (AdFallbackManager.adNetwork5 != null) {
            AdFallbackManager.adNetwork5.onDestroy(activity);
        }
        if (AdFallbackManager.adNetwork6 != null) {
            AdFallbackManager.adNetwork6.onDestroy(activity);
        }
        if (AdFallbackManager.adNetwork7 != null) {
            AdFallbackManager.adNetwork7.onDestroy(activity);
        }
        if (AdFallbackManager.adNetwork8 != null) {
            AdFallbackManager.adNetwork8.onDestroy(activity);
        }
        if (AdFallbackManager.adNetwork9 != null) {
            AdFallbackManager.adNetwork9.onDestroy(activity);
        }
        if (AdFallbackManager.adNetwork10 != null) {
            AdFallbackManager.adNetwork10.onDestroy(activity);
        }
        if (AdFallbackManager.adNetwork11 != null) {
            AdFallbackManager.adNetwork11.onDestroy(activity);
        }
        if (AdFallbackManager.adNetwork12 != null) {
            AdFallbackManager.adNetwork12.onDestroy(activity);
        }
        if (AdFallbackManager.adNetwork13 != null) {
            AdFallbackManager.adNetwork13.onDestroy(activity);
        }
        if (AdFallbackManager.adNetwork14 != null) {
            AdFallbackManager.adNetwork14.onDestroy(activity);
        }
        if (AdFallbackManager.adNetwork15 != null) {
            AdFallbackManager.adNetwork15.onDestroy(activity);
        }
    }

    /*package*/static void notifyPause(Activity activity){
        // Same fan-out as notifyDestroy, passing the pause on to each created network.
        if (AdFallbackManager.adNetwork1 != null) {
            AdFallbackManager.adNetwork1.onPause(activity);
        }
        if (AdFallbackManager.adNetwork2 != null) {
            AdFallbackManager.adNetwork2.onPause(activity);
        }
        if (AdFallbackManager.adNetwork3 != null) {
            AdFallbackManager.adNetwork3.onPause(activity);
        }
        if (AdFallbackManager.adNetwork4 != null) {
            AdFallbackManager.adNetwork4.onPause(activity);
        }
        if (AdFallbackManager.adNetwork5 != null) {
            AdFallbackManager.adNetwork5.onPause(activity);
        }
        if (AdFallbackManager.adNetwork6 != null) {
            AdFallbackManager.adNetwork6.onPause(activity);
        }
        if (AdFallbackManager.adNetwork7 != null) {
            AdFallbackManager.adNetwork7.onPause(activity);
        }
        if (AdFallbackManager.adNetwork8 != null) {
            AdFallbackManager.adNetwork8.onPause(activity);
        }
        if (AdFallbackManager.adNetwork9 != null) {
            AdFallbackManager.adNetwork9.onPause(activity);
        }
        if (AdFallbackManager.adNetwork10 != null) {
            AdFallbackManager.adNetwork10.onPause(activity);
        }
        if (AdFallbackManager.adNetwork11 != null) {
            AdFallbackManager.adNetwork11.onPause(activity);
        }
        if (AdFallbackManager.adNetwork12 != null) {
            AdFallbackManager.adNetwork12.onPause(activity);
        }
        if (AdFallbackManager.adNetwork13 != null) {
            AdFallbackManager.adNetwork13.onPause(activity);
        }
        if (AdFallbackManager.adNetwork14 != null) {
            AdFallbackManager.adNetwork14.onPause(activity);
        }
        if (AdFallbackManager.adNetwork15 != null) {
            AdFallbackManager.adNetwork15.onPause(activity);
        }
    }
    
    /*package*/static void inspectNetworksResume() {
    }
    
    /*package*/static void notifyResume(Activity activity){
        // Same fan-out as notifyDestroy, passing the resume on to each created network.
        if (AdFallbackManager.adNetwork1 != null) {
            AdFallbackManager.adNetwork1.onResume(activity);
        }
        if (AdFallbackManager.adNetwork2 != null) {
            AdFallbackManager.adNetwork2.onResume(activity);
        }
        if (AdFallbackManager.adNetwork3 != null) {
            AdFallbackManager.adNetwork3.onResume(activity);
        }
        if (AdFallbackManager.adNetwork4 != null) {
            AdFallbackManager.adNetwork4.onResume(activity);
        }
        if (AdFallbackManager.adNetwork5 != null) {
            AdFallbackManager.adNetwork5.onResume(activity);
        }
        if (AdFallbackManager.adNetwork6 != null) {
            AdFallbackManager.adNetwork6.onResume(activity);
        }
        if (AdFallbackManager.adNetwork7 != null) {
            AdFallbackManager.adNetwork7.onResume(activity);
        }
        if (AdFallbackManager.adNetwork8 != null) {
            AdFallbackManager.adNetwork8.onResume(activity);
        }
        if (AdFallbackManager.adNetwork9 != null) {
            AdFallbackManager.adNetwork9.onResume(activity);
        }
        if (AdFallbackManager.adNetwork10 != null) {
            AdFallbackManager.adNetwork10.onResume(activity);
        }
        if (AdFallbackManager.adNetwork11 != null) {
            AdFallbackManager.adNetwork11.onResume(activity);
        }
        if (AdFallbackManager.adNetwork12 != null) {
            AdFallbackManager.adNetwork12.onResume(activity);
        }
        if (AdFallbackManager.adNetwork13 != null) {
            AdFallbackManager.adNetwork13.onResume(activity);
        }
        if (AdFallbackManager.adNetwork14 != null) {
            AdFallbackManager.adNetwork14.onResume(activity);
        }
        if (AdFallbackManager.adNetwork15 != null) {
            AdFallbackManager.adNetwork15.onResume(activity);
        }
    }
}
