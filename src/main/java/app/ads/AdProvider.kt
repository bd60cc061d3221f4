package app.ads

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * One ad network: its resource ids (-1 when a format is not configured), its initialisation, a
 * banner loaded into a container, and a rewarded ad loaded and shown in the "interstitial" slot.
 */
abstract class AdProvider(
    val appId: Int,
    val bannerId: Int,
    val interstitialId: Int
) {
    /**
     * Each subclass supplies its own value; nothing in this base class reads it.
     */
    abstract val network: String

    /** Starts the network's SDK; onResult gets true once it is ready, false otherwise. */
    abstract fun initialize(activity: Activity, onResult: (Any?) -> Unit)

    /**
     * Loads one banner into bannerContainer; onResult gets whether it loaded. The banner is only
     * attached while canShowAds() is true.
     */
    abstract fun initBanner(activity: Activity, bannerContainer: ViewGroup?, canShowAds: () -> Boolean, onResult: (Any?) -> Unit)

    /** Loads one rewarded ad; onLoaded gets (true, ad) or (false, null). */
    abstract fun initInterstitial(activity: Activity, onLoaded: (Boolean, Any?) -> Unit)

    /** Releases the banners of this network found in bannerContainer. */
    abstract fun cleanupBanner(bannerContainer: LinearLayout?)

    /**
     * Shows a loaded ad; onResult gets whether it could be shown, onRewarded gets the reward once
     * the video was watched to its end.
     */
    abstract fun showInterstitial(activity: Activity, interstitial: Any?, onRewarded: (Any?) -> Unit, onResult: (Any?) -> Unit)
}
