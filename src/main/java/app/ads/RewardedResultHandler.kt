package app.ads

import android.app.Activity
import ads.AdLoader
import kotlin.jvm.internal.Ref
import rewarded.RewardedAd
import rewards.RewardCallback

/**
 * Receives what happens to the rewarded ad in [adRef]: its reward goes to [rewardCallback]; once
 * shown (or not) the ad is used up, the next one is loaded from the same network and the dialog's
 * video section is reset. [handlerRef] holds this handler.
 */
class RewardedResultHandler(
    val adRef: Ref.ObjectRef<RewardedAd?>,
    val loader: AdLoader,
    val activity: Activity,
    val handlerRef: Ref.ObjectRef<RewardedResultHandler>,
    val rewardCallback: RewardCallback
) {
    /**
     * This runs during construction, so the caller hears onFinished(false) before it can attach or
     * show anything.
     */
    init {
        // With no loaded ad nothing is shown, so the attempt ends here.
        if (adRef.element == null) rewardCallback.onFinished(false)
    }

    /** The video was watched to its end. */
    fun onRewarded(item: Any?) {
        rewardCallback.onRewarded(item)
    }

    /** Whether the ad could be shown. */
    fun onResult(shown: Any?) {
        // The ad is used up whether or not it was shown, so it is removed and a replacement is
        // requested from the same network.
        adRef.element?.let { ad ->
            loader.remove(ad)
            loader.load(activity, ad.provider)
        }
        // Only a Boolean true counts as shown; null or any other value reports false.
        rewardCallback.onFinished(shown == true)
    }
}
