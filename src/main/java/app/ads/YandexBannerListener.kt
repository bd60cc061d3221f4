/*
 * Shows a loaded Yandex banner only if canShowAds() still allows it, replacing whatever the
 * container held, and reports false on failure. When ads are not allowed, a successful load
 * reports nothing, so onResult may never be called for that banner.
 */
package app.ads

import android.view.View
import android.view.ViewGroup
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

class YandexBannerListener(
    val canShowAds: () -> Boolean,
    val onResult: (Any?) -> Unit,
    val container: ViewGroup?,
    val bannerView: BannerAdView
) : BannerAdEventListener {
    override fun onAdLoaded() {
        if (canShowAds()) {
            onResult(true)
            container?.removeAllViews()
            container?.addView(bannerView)
            container?.visibility = View.VISIBLE
        }
    }
    override fun onAdFailedToLoad(error: AdRequestError) = onResult(false)
    override fun onAdClicked() {}
    override fun onLeftApplication() {}
    override fun onReturnedToApplication() {}
    override fun onImpression(data: ImpressionData?) {}
}
