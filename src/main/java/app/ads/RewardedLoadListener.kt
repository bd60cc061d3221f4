/*
 * Reports rewarded ad loads from both Vungle and Yandex to one onLoaded callback: true with the ad
 * object on load, false with null on any failure; other Vungle events are ignored.
 */
package app.ads

import com.vungle.ads.BaseAd
import com.vungle.ads.VungleError
import com.vungle.ads.BaseAdListener
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener

class RewardedLoadListener(
    val onLoaded: (Boolean, Any?) -> Unit
) : BaseAdListener, RewardedAdLoadListener {
    override fun onAdLoaded(baseAd: BaseAd) = onLoaded(true, baseAd)
    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) = onLoaded(false, null)
    /**
     * A play failure reaches onLoaded too, so it may fire again after a load unless another
     * listener has replaced this one.
     */
    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) = onLoaded(false, null)
    override fun onAdStart(baseAd: BaseAd) {}
    override fun onAdImpression(baseAd: BaseAd) {}
    override fun onAdEnd(baseAd: BaseAd) {}
    override fun onAdClicked(baseAd: BaseAd) {}
    override fun onAdLeftApplication(baseAd: BaseAd) {}
    override fun onAdLoaded(rewardedAd: RewardedAd): Unit = onLoaded(true, rewardedAd)
    override fun onAdFailedToLoad(error: AdRequestError): Unit = onLoaded(false, null)
}
