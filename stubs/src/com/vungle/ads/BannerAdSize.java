// Stand-in for the Vungle (Liftoff Monetize) SDK (not available here), written for this project
// from the app's calls only; it shows no real ads.
package com.vungle.ads;

public enum BannerAdSize {
    BANNER
}
