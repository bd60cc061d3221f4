/*
 * Attached by showInterstitial to a Vungle rewarded ad about to play; only a granted reward
 * reaches onRewarded, as an item named vungle_rewarded with amount 1, and every other event,
 * failures included, is dropped.
 */
package app.ads

import com.vungle.ads.BaseAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleError

class VungleRewardedListener(
    val onRewarded: (Any?) -> Unit
) : RewardedAdListener {
    override fun onAdRewarded(baseAd: BaseAd) = onRewarded(AdRewardedItem("vungle_rewarded", 1))
    override fun onAdLoaded(baseAd: BaseAd) {}
    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {}
    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {}
    override fun onAdStart(baseAd: BaseAd) {}
    override fun onAdImpression(baseAd: BaseAd) {}
    override fun onAdEnd(baseAd: BaseAd) {}
    override fun onAdClicked(baseAd: BaseAd) {}
    override fun onAdLeftApplication(baseAd: BaseAd) {}
}
