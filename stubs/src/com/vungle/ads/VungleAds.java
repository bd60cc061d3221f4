// Stand-in for the Vungle (Liftoff Monetize) SDK (not available here), written for this project
// from the app's calls only; it shows no real ads.
package com.vungle.ads;

import android.content.Context;

public final class VungleAds {
    private static boolean initialized;

    private VungleAds() {
    }

    /** Initialisation always succeeds, at once. */
    public static void init(Context context, String appId, InitializationListener callback) {
        initialized = true;
        // Called at once here; the real SDK calls back asynchronously.
        callback.onSuccess();
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
