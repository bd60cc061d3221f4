// Stand-in for the Vungle (Liftoff Monetize) SDK (not available here), written for this project
// from the app's calls only; it shows no real ads.
package com.vungle.ads;

public abstract class BaseAd {
    private BaseAdListener adListener;
    boolean loaded;

    public BaseAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(BaseAdListener adListener) {
        this.adListener = adListener;
    }

    public boolean canPlayAd() {
        return loaded;
    }

    public abstract void load();
}
