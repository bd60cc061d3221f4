// Stand-in for the Yandex Mobile Ads SDK (not available here), written for this project from the
// app's calls only; it shows no real ads.
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;

/**
 * A rewarded ad without a video: show() only marks it shown. Only a test's own call to
 * finishForTest() plays a shown ad to its end, which gives the reward.
 */
public class RewardedAd {
    private RewardedAdEventListener listener;
    private boolean shown;

    public void setAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, nothing plays and onAdImpression is never sent.
     */
    public void show(Activity activity) {
        shown = true;
        if (listener != null) {
            listener.onAdShown();
        }
    }

    /** Test hook: the shown ad was watched to its end (a reward of amount), then closed. */
    public void finishForTest(int amount) {
        if (!shown || listener == null) {
            return;
        }
        listener.onRewarded(new Reward(amount));
        listener.onAdDismissed();
    }
}
