// Stand-in for the Yandex Mobile Ads SDK (not available here), written for this project from the
// app's calls only; it shows no real ads.
package com.yandex.mobile.ads.rewarded;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;

/**
 * Loads find no ad, unless a test's own call to supplyAdForTest() gave one for the next load.
 */
public class RewardedAdLoader {
    private static RewardedAd testAd;
    private RewardedAdLoadListener listener;

    public RewardedAdLoader(Context context) {
    }

    /** Test hook: the next load, by any loader, delivers ad. */
    public static void supplyAdForTest(RewardedAd ad) {
        testAd = ad;
    }

    public void setAdLoadListener(RewardedAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequestConfiguration configuration) {
        if (listener == null) {
            return;
        }
        RewardedAd ad = testAd;
        testAd = null;
        if (ad != null) {
            listener.onAdLoaded(ad);
        } else {
            // The failure arrives inside loadAd, with no request, while the SDK answers later.
            listener.onAdFailedToLoad(new AdRequestError());
        }
    }
}
