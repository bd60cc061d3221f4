/*
 * Places a loaded Vungle banner in the container. It reports whether the ad can play. Only if it
 * can, and canShowAds() allows it, does it swap the container's views for the banner view and show
 * it. Failures report false.
 */
package app.ads

import android.view.View
import android.view.ViewGroup
import com.vungle.ads.BannerAd
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleError

class VungleBannerListener(
    val onLoadResult: (Any?) -> Unit,
    val canShowAds: () -> Boolean,
    val container: ViewGroup?,
    val bannerAd: BannerAd
) : BannerAdListener {
    override fun onAdLoaded(baseAd: BaseAd) {
        val ok = baseAd.canPlayAd()
        onLoadResult(ok)
        if (ok && canShowAds()) {
            container?.removeAllViews()
            bannerAd.getBannerView()?.run {
                // Tagging the view with the ad lets cleanupBanner find and finish it later.
                tag = baseAd
                container?.addView(this)
                container?.visibility = View.VISIBLE
            }
        }
    }
    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) = onLoadResult(false)
    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) = onLoadResult(false)
    override fun onAdEnd(baseAd: BaseAd) {}
    override fun onAdClicked(baseAd: BaseAd) {}
    override fun onAdLeftApplication(baseAd: BaseAd) {}
    override fun onAdStart(baseAd: BaseAd) {}
    override fun onAdImpression(baseAd: BaseAd) {}
}
