/*
 * Serves Yandex ads through AdProvider with fixed resource ids, where the interstitial slot holds
 * a rewarded ad unit. The banner is sized to the container width in dp and placed by
 * YandexBannerListener. Rewarded ads are loaded by one reused loader whose listener passes the ad
 * to onLoaded. That ad must be handed back to showInterstitial, which casts it to RewardedAd and
 * attaches a reward listener before showing it.
 */
package app.ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.callbacks.ErrorCallback
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdLoader
import net.garnovan.android.dynamicwallpapers.R

class YandexAdNetwork : AdProvider(
    appId = R.string.ad_yandex_app_id,
    bannerId = R.string.ad_yandex_banner_id,
    interstitialId = R.string.ad_yandex_rewarded_id
) {
    
    override val network: String get() = "yandex"
    /**
     * Created on the first load and reused afterwards; null until then.
     */
    var rewardedAdLoader: RewardedAdLoader? = null

    override fun initialize(activity: Activity, onResult: (Any?) -> Unit) {
        MobileAds.initialize(activity.applicationContext, ErrorCallback(3, onResult))
    }

    override fun initBanner(
        activity: Activity,
        bannerContainer: ViewGroup?,
        canShowAds: () -> Boolean,
        onResult: (Any?) -> Unit
    ) {
        // Hidden until YandexBannerListener shows it after a load that canShowAds allows.
        bannerContainer?.visibility = View.GONE
        if (bannerId != -1) {
            val adView = BannerAdView(activity)
            adView.setAdUnitId(activity.getString(bannerId))
            // Works out the width from the container's size when possible
            val widthDp: Int = try {
                val metrics = activity.resources.displayMetrics
                // A 1080 px container at density 2.625 gives 411 dp; a container not yet laid out
                // has width 0, so the screen width is used instead.
                val containerWidth = bannerContainer?.width ?: 0
                if (containerWidth > 0) {
                    (containerWidth / metrics.density).toInt()
                } else {
                    (metrics.widthPixels.toFloat() / metrics.density).toInt()
                }
            } catch (_: Exception) {
                300 // fallback safe width
            }

            adView.setAdSize(BannerAdSize.stickySize(activity, widthDp))
            adView.setBannerAdEventListener(YandexBannerListener(canShowAds, onResult, bannerContainer, adView))
            adView.loadAd(AdRequest.Builder().build())
        } else {
            onResult(false)
        }
    }

    override fun initInterstitial(activity: Activity, onLoaded: (Boolean, Any?) -> Unit) {
        if (interstitialId != -1) {
            val adUnitId = activity.getString(interstitialId)
            val loader = rewardedAdLoader ?: RewardedAdLoader(activity).also { rewardedAdLoader = it }
            // Each load answers its own caller, so the listener is set on every load.
            loader.setAdLoadListener(RewardedLoadListener(onLoaded))
            loader.loadAd(
                AdRequestConfiguration.Builder(adUnitId)
                    .setAge("18")
                    .build()
            )
        } else {
            onLoaded(false, null)
        }
    }

    /**
     * Nothing is released here; Yandex banner views stay in the container until the next
     * successful load replaces them.
     */
    override fun cleanupBanner(bannerContainer: LinearLayout?) = Unit

    override fun showInterstitial(
        activity: Activity,
        interstitial: Any?,
        onRewarded: (Any?) -> Unit,
        onResult: (Any?) -> Unit
    ) {
        try {
            (interstitial as RewardedAd).run {
                // onResult(true) follows as soon as show returns; any exception, including a
                // failed cast of null or a non-RewardedAd, reports false.
                setAdEventListener(RewardedAdListener(onRewarded))
                show(activity)
            }
            onResult(true)
        } catch (ignore: Exception) {
            onResult(false)
        }
    }
}
