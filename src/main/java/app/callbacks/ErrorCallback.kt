package app.callbacks

import app.ads.AdRewardedItem
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyRewardListener
import com.yandex.mobile.ads.common.InitializationListener

/**
 * Ad SDK callbacks, picked by [kind]: 2 the AdColony reward listener (a successful reward goes to
 * [callback]), 3 the Yandex initialisation listener (callback gets true once it is done).
 */
class ErrorCallback(val kind: Int, val callback: (Any?) -> Unit) : AdColonyRewardListener, InitializationListener {

    override fun onReward(reward: AdColonyReward) {
        // A failed reward is dropped; the callback only ever sees successes.
        if (reward.success()) callback(AdRewardedItem(reward.rewardName, reward.rewardAmount))
    }

    override fun onInitializationCompleted() {
        // Always true: this listener has no failure path.
        callback(true)
    }
}
