// Stand-in for the Vungle (Liftoff Monetize) SDK (not available here), written for this project
// from the app's calls only; it shows no real ads.
package com.vungle.ads;

public class VungleError extends Exception {
    public VungleError(String message) {
        super(message);
    }
}
