package conditions

import app.billing.SubscriptionManager

/**
 * Whether ads may be shown: only while nothing is purchased (a store purchase or a video reward).
 */
class FlagCheck(val manager: SubscriptionManager) : () -> Boolean {
    /**
     * Evaluated on each call, so it follows purchases made later.
     */
    override fun invoke(): Boolean = !manager.hasPurchased()
}
