/*
 * Sends several SDK callbacks into one function. Vungle init success sends true and failure sends
 * false. A Yandex reward sends an AdRewardedItem with an empty name. Other Yandex show events are
 * ignored.
 */
package app.ads

import androidx.concurrent.futures.CallbackToFutureAdapter

import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleError
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener

// One callback receives both the Vungle initialisation and the Yandex reward
class RewardedAdListener(
    val onRewarded: (Any?) -> Any?
) : InitializationListener, RewardedAdEventListener, CallbackToFutureAdapter.Resolver<Any?> {
    /**
     * Hands the completer to onRewarded and returns its result; the future stays pending until
     * onRewarded completes it, since nothing here does.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? = onRewarded.invoke(completer)
    override fun onAdShown(): Unit = Unit
    override fun onAdDismissed(): Unit = Unit
    override fun onAdClicked(): Unit = Unit
    override fun onAdImpression(data: ImpressionData?): Unit = Unit
    override fun onAdFailedToShow(error: AdError): Unit = Unit
    override fun onRewarded(reward: Reward) {
        onRewarded.invoke(AdRewardedItem("", reward.amount))
    }
    override fun onSuccess() {
        onRewarded.invoke(true)
    }
    override fun onError(vungleError: VungleError) {
        onRewarded.invoke(false)
    }
}
