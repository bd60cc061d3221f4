package rewarded

import android.app.Activity
import app.ads.AdProvider
import app.ads.RewardedResultHandler

/**
 * A rewarded ad loaded by [provider]; [ad] is the network's own ad object.
 */
class RewardedAd(val provider: AdProvider, val ad: Any?) {
    fun show(activity: Activity, handler: RewardedResultHandler) {
        // The handler's two callbacks go in apart: one for the reward, one for the attempt's end.
        provider.showInterstitial(activity, ad, handler::onRewarded, handler::onResult)
    }
}
