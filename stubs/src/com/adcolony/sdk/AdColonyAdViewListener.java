// Stand-in for the AdColony SDK (not available here), written for this project from the app's
// calls only; it shows no real ads.
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener {
    public abstract void onRequestFilled(AdColonyAdView adView);

    public void onRequestNotFilled(AdColonyZone zone) {
    }
}
