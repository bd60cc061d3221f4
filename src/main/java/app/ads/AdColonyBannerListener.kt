/*
 * Reports an AdColony banner request to onResult. A filled request reports true and replaces the
 * container's views only while canShowAds() holds; otherwise nothing is reported. An unfilled
 * request reports false.
 */
package app.ads

import android.view.View
import android.view.ViewGroup
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyZone

class AdColonyBannerListener(
    val canShowAds: () -> Boolean,
    val container: ViewGroup?,
    val onResult: (Any?) -> Unit
) : AdColonyAdViewListener() {
    override fun onRequestFilled(adView: AdColonyAdView) {
        if (canShowAds()) {
            onResult(true)
            container?.removeAllViews()
            container?.addView(adView)
            container?.visibility = View.VISIBLE
        }
    }

    override fun onRequestNotFilled(zone: AdColonyZone) = onResult(false)
}
