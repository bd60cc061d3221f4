// Stand-in for the Vungle (Liftoff Monetize) SDK (not available here), written for this project
// from the app's calls only; it shows no real ads.
package com.vungle.ads;

import android.content.Context;

/**
 * A full-screen ad without a video: play() only starts it. Only a test's own call to
 * finishForTest() plays a started ad to its end.
 */
public abstract class BaseFullscreenAd extends BaseAd {
    private boolean playing;

    public void play(Context context) {
        if (!loaded) {
            return;
        }
        loaded = false;
        playing = true;
        if (getAdListener() != null) {
            getAdListener().onAdStart(this);
        }
    }

    /** Test hook: the started ad was watched to its end. */
    public void finishForTest() {
        if (!playing) {
            return;
        }
        playing = false;
        BaseAdListener listener = getAdListener();
        if (listener instanceof RewardedAdListener) {
            ((RewardedAdListener) listener).onAdRewarded(this);
        }
        if (listener != null) {
            listener.onAdEnd(this);
        }
    }
}
