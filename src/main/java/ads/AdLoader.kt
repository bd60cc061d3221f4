package ads

import android.app.Activity
import app.ads.AdProvider
import rewarded.RewardedAd

/**
 * The app's ad manager: the ad networks in the order they are tried, whether the banner was
 * requested, and the rewarded ads loaded and not yet shown.
 */
class AdLoader(val providerList: List<AdProvider>) {

    /** Set once the banner was requested, so it is requested only once. */
    var bannerRequested = false

    private val ads = ArrayList<RewardedAd>()

    fun providers(): List<AdProvider> = providerList

    /**
     * Returns a copy, so callers can iterate while new loads add ads.
     */
    fun loadedAds(): List<RewardedAd> = ArrayList(ads)

    /**
     * Asks provider for one rewarded ad; a loaded ad is kept until it is shown.
     */
    fun load(activity: Activity, provider: AdProvider) {
        // A failed load adds nothing; repeated calls for the same provider can keep several ads.
        provider.initInterstitial(activity) { loaded, ad ->
            if (loaded && ad != null) ads.add(RewardedAd(provider, ad))
        }
    }

    fun remove(ad: RewardedAd) {
        // An ad that is not in the list is ignored.
        ads.remove(ad)
    }
}
