/*
 * Puts two ad SDKs behind one AdProvider, with variant 0 sending every call to AdColony and any
 * other value to Vungle. The initialize and init methods first check their resource id against -1
 * and report false at once when it is unset; otherwise they start the SDK request and hand the
 * caller's callback to a listener that answers later. A loaded interstitial comes back through
 * onLoaded as an opaque object and must be passed back to showInterstitial, which casts it to the
 * matching SDK type. Vungle banners carry their ad as the view tag, and cleanupBanner relies on
 * that tag.
 */
package app.ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.callbacks.ErrorCallback
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyInterstitial
import com.vungle.ads.AdConfig
import com.vungle.ads.BannerAd
import com.vungle.ads.BannerAdSize
import com.vungle.ads.BaseFullscreenAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.VungleAds

/**
 * variant picks the SDK for every call: 0 is AdColony and any other value is Vungle; because it is
 * a var, a change affects all later calls.
 */
class AdColonyOrVungleAdapter(
    appId: Int,
    bannerId: Int,
    unusedId: Int,
    interstitialId: Int,
    var variant: Int
) : AdProvider(appId, bannerId, interstitialId) {

    // type 1: Vungle, otherwise AdColony; no rewarded id
    constructor(
        appId: Int,
        bannerId: Int,
        unusedId: Int,
        type: Int
    ) : this(appId, bannerId, unusedId, -1, if (type != 1) 0 else 1)
    
    override val network: String get() = when (variant) {
        0 -> "adcolony"   // AdColony
        else -> "vungle"  // Vungle
    }

    override fun initialize(activity: Activity, onResult: (Any?) -> Unit): Unit {
        when (variant) {
            0 -> { // AdColony
                if (appId != -1) {
                    // The value that configure returns is passed on to onResult as the init
                    // result.
                    AdColony.configure(activity, null, activity.getString(appId)).run { onResult(this) }
                } else onResult(false)
            }
            else -> { // Vungle
                if (appId != -1) {
                    // RewardedAdListener turns Vungle init success into onResult(true) and failure
                    // into onResult(false).
                    VungleAds.init(
                        /* context = */ activity.applicationContext,
                        /* appId = */ activity.getString(appId),
                        /* callback = */ RewardedAdListener(onResult)
                    )
                } else onResult(false)
            }
        }
    }

    override fun initBanner(activity: Activity, bannerContainer: ViewGroup?, canShowAds: () -> Boolean, onResult: (Any?) -> Unit): Unit {
        when (variant) {
            0 -> { // AdColony
                if (bannerId != -1) {
                    // The container stays hidden here; making it visible is left to the banner
                    // listener.
                    bannerContainer?.visibility = View.GONE
                    AdColony.requestAdView(activity.getString(bannerId),
                        AdColonyBannerListener(canShowAds, bannerContainer, onResult),
                        AdColonyAdSize.BANNER, null)
                } else onResult(false)
            }
            else -> { // Vungle
                // Unlike the AdColony path, the container is cleared and hidden even when bannerId
                // is -1.
                bannerContainer?.removeAllViews()
                bannerContainer?.visibility = View.GONE
                if (bannerId != -1) {
                    val bannerAd = BannerAd(activity, activity.getString(bannerId), BannerAdSize.BANNER)
                    // The listener keeps bannerAd so it can add the banner view once loading
                    // succeeds.
                    bannerAd.adListener = VungleBannerListener(onResult, canShowAds, bannerContainer, bannerAd)
                    bannerAd.load()
                } else onResult(false)
            }
        }
    }

    override fun initInterstitial(activity: Activity, onLoaded: (Boolean, Any?) -> Unit): Unit {
        when (variant) {
            0 -> { // AdColony
                if (interstitialId != -1) {
                    InterstitialLoadListener(onLoaded)
                        .run { AdColony.requestInterstitial(activity.getString(interstitialId), this, null) }
                } else onLoaded(false, null)
            }
            else -> { // Vungle
                if (interstitialId != -1) {
                    val placementId = activity.getString(interstitialId)
                    // Loading needs a finished Vungle init; before that, the request fails at once
                    // without retrying.
                    if (VungleAds.isInitialized()) {
                        val ad = RewardedAd(activity, placementId, AdConfig())
                        ad.adListener = RewardedLoadListener(onLoaded)
                        ad.load()
                    } else onLoaded(false, null)
                } else onLoaded(false, null)
            }
        }
    }

    override fun cleanupBanner(bannerContainer: LinearLayout?): Unit {
        when (variant) {
            0 -> { // AdColony
                bannerContainer?.run {
                    // AdColony children are destroyed but not removed from the container.
                    repeat(childCount) { i ->
                        getChildAt(i).run { if (this is AdColonyAdView) this.destroy() }
                    }
                }
            }
            else -> { // Vungle
                bannerContainer?.run {
                    // Runs backwards because removeViewAt shifts later children down: with three
                    // banner children, removing index 2 first leaves indices 0 and 1 valid.
                    for (i in childCount - 1 downTo 0) {
                        val view = getChildAt(i)
                        if (view.tag is BannerAd) {
                            (view.tag as BannerAd).finishAd()
                            (view.tag as BannerAd).adListener = null
                            removeViewAt(i)
                        }
                    }
                }
            }
        }
    }

    override fun showInterstitial(activity: Activity, interstitial: Any?, onRewarded: (Any?) -> Unit, onResult: (Any?) -> Unit): Unit {
        when (variant) {
            0 -> { // AdColony
                try {
                    // The reward listener is set before show; a null or non-AdColony object fails
                    // the cast and reports false.
                    AdColony.setRewardListener(ErrorCallback(2, onRewarded))
                    (interstitial as AdColonyInterstitial).show()
                    onResult(true)
                } catch (ignore: Exception) {
                    onResult(false)
                }
            }
            else -> { // Vungle
                // onResult gets the playability before playback starts; null or a non-Vungle
                // object gives false.
                val playable = interstitial is BaseFullscreenAd && interstitial.canPlayAd()
                onResult(playable)
                if (playable) {
                    // This replaces the RewardedLoadListener set at load, so play failures no
                    // longer reach onLoaded.
                    if (interstitial is RewardedAd) interstitial.adListener = VungleRewardedListener(onRewarded)
                    (interstitial as BaseFullscreenAd).play(activity)
                }
            }
        }
    }
}
