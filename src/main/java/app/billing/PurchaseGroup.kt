package app.billing

import com.android.billingclient.api.Purchase
import net.garnovan.android.dynamicwallpapers.models.SubscriptionType

/**
 * The purchases filed under one key: a product id for store purchases, "reward" for the reward of a
 * watched video.
 */
class PurchaseGroup(val source: SubscriptionType, val key: String) {
    /**
     * Starts empty; one key may gather several purchases.
     */
    val purchases: MutableList<Purchase> = ArrayList()
}
