// Stand-in for the AdColony SDK (not available here), written for this project from the app's
// calls only; it shows no real ads.
package com.adcolony.sdk;

public class AdColonyReward {
    private final boolean success;
    private final String rewardName;
    private final int rewardAmount;

    AdColonyReward(boolean success, String rewardName, int rewardAmount) {
        this.success = success;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public boolean success() {
        return success;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
