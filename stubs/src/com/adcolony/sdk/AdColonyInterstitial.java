// Stand-in for the AdColony SDK (not available here), written for this project from the app's
// calls only; it shows no real ads.
package com.adcolony.sdk;

/**
 * An interstitial without a video: show() only marks it shown. Only a test's own call to
 * finishForTest() plays a shown ad to its end, which gives the reward.
 */
public class AdColonyInterstitial {
    private boolean shown;

    public boolean show() {
        shown = true;
        return true;
    }

    /** Test hook: the shown ad was watched to its end; the reward listener gets a successful reward. */
    public void finishForTest(String rewardName, int rewardAmount) {
        AdColonyRewardListener listener = AdColony.getRewardListener();
        if (shown && listener != null) {
            listener.onReward(new AdColonyReward(true, rewardName, rewardAmount));
        }
        shown = false;
    }
}
