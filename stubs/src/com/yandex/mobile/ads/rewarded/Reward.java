// Stand-in for the Yandex Mobile Ads SDK (not available here), written for this project from the
// app's calls only; it shows no real ads.
package com.yandex.mobile.ads.rewarded;

public class Reward {
    private final int amount;

    public Reward(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
