package rewards

import android.view.View
import app.billing.SubscriptionManager
import callbacks.BooleanSupplier
import java.util.Calendar
import java.util.concurrent.TimeUnit
import net.garnovan.android.dynamicwallpapers.R
import purchase.PurchaseDialogFragment

/**
 * The purchase dialog's side of a rewarded video: a reward removes the ads until a date, kept in
 * Pref.RewardUntil, then [onReward] runs; when the attempt ends the video section is reset, and
 * hidden if no ad could be shown.
 */
class RewardCallback(val kind: Int, val fragment: PurchaseDialogFragment, val onReward: BooleanSupplier) {

    fun onRewarded(item: Any?) {
        // Counted from now, not from an earlier reward's end: a video watched now removes ads for
        // 86,400,000 ms, one day.
        val until = Calendar.getInstance().timeInMillis + REWARD_DURATION_MS
        SubscriptionManager.addReward(until, true)
        // With prefs unset the ?. chain skips the write, so only addReward records the reward.
        SubscriptionManager.prefs?.edit()?.putLong("Pref.RewardUntil", until)?.apply()
        onReward()
    }

    fun onFinished(shown: Boolean) {
        // A dialog whose view is gone has no binding, and the reset is skipped.
        fragment.binding?.apply {
            progressBarRewardLoading.visibility = View.GONE
            buttonWatchVideo.isEnabled = true
            buttonWatchVideo.setText(R.string.watch_video)
            // Only an attempt that showed nothing hides the section; after a shown ad it stays.
            if (!shown) viewGroupRewardVideo.visibility = View.GONE
        }
    }

    companion object {
        /** How long a watched video removes the ads. */
        val REWARD_DURATION_MS = TimeUnit.DAYS.toMillis(1)
    }
}
