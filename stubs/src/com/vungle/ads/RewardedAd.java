// Stand-in for the Vungle (Liftoff Monetize) SDK (not available here), written for this project
// from the app's calls only; it shows no real ads.
package com.vungle.ads;

import android.content.Context;

/**
 * Loads find no ad, unless a test's own call to supplyAdForTest() asked that the next load fills.
 */
public class RewardedAd extends BaseFullscreenAd {
    private static boolean fillNextLoad;

    /**
     * placementId and adConfig are ignored here, unlike the real SDK.
     */
    public RewardedAd(Context context, String placementId, AdConfig adConfig) {
    }

    /** Test hook: the next load, of any rewarded ad, finds an ad. */
    public static void supplyAdForTest() {
        fillNextLoad = true;
    }

    @Override
    public void load() {
        loaded = fillNextLoad;
        fillNextLoad = false;
        if (getAdListener() == null) {
            return;
        }
        if (loaded) {
            getAdListener().onAdLoaded(this);
        } else {
            getAdListener().onAdFailedToLoad(this, new VungleError("No ad"));
        }
    }
}
