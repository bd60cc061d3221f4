/*
 * Turns AdColony interstitial requests into onLoaded calls: a filled request gives true with the
 * ad, and an unfilled one gives false with null.
 */
package app.ads

import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyZone

class InterstitialLoadListener(
    val onLoaded: (Boolean, Any?) -> Unit
) : AdColonyInterstitialListener() {

    /**
     * Set on the first unfilled report and never reset; onRequestFilled neither reads nor sets it.
     */
    var notified = false

    // No ad available: reported only once
    override fun onRequestNotFilled(zone: AdColonyZone?) {
        if (!notified) {
            notified = true
            onLoaded(false, null)
        }
    }

    override fun onExpiring(ad: AdColonyInterstitial?) {}

    // Ad loaded
    override fun onRequestFilled(ad: AdColonyInterstitial) {
        onLoaded(true, ad)
    }
}
