// Stand-in for the AdColony SDK (not available here), written for this project from the app's
// calls only; it shows no real ads.
package com.adcolony.sdk;

import android.app.Activity;
import android.content.Context;

public final class AdColony {
    private static Context context;
    private static AdColonyRewardListener rewardListener;
    private static AdColonyInterstitial testInterstitial;

    private AdColony() {
    }

    /** Configuration always succeeds. */
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId) {
        context = activity.getApplicationContext();
        return true;
    }

    /** Once configured, a banner request is filled with a placeholder banner. */
    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize adSize,
            AdColonyAdOptions adOptions) {
        if (context == null) {
            listener.onRequestNotFilled(new AdColonyZone(zoneId));
            return false;
        }
        // Fills at once, in this call; the real SDK answers asynchronously after a network
        // request.
        listener.onRequestFilled(new AdColonyAdView(context));
        return true;
    }

    /** Requests are not filled, unless a test's own call to supplyInterstitialForTest() gave an ad. */
    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener,
            AdColonyAdOptions adOptions) {
        AdColonyInterstitial ad = testInterstitial;
        testInterstitial = null;
        if (ad != null) {
            listener.onRequestFilled(ad);
        } else {
            listener.onRequestNotFilled(new AdColonyZone(zoneId));
        }
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    /** Test hook: the next interstitial request is filled with ad. */
    public static void supplyInterstitialForTest(AdColonyInterstitial ad) {
        testInterstitial = ad;
    }

    static AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }
}
