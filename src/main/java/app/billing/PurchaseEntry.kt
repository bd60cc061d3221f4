package app.billing

import com.android.billingclient.api.Purchase
import org.json.JSONObject

/**
 * The reward of a watched video, held like a purchase of the product "reward" until [until]
 * (milliseconds, as a string). It reports the purchased state while it is held.
 */
class PurchaseEntry(val until: String) : Purchase(
    JSONObject()
        .put("productId", "reward")
        .put("purchaseToken", "reward")
        .toString(),
    ""
)
