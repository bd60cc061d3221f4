package callbacks

import android.util.Log
import app.billing.SubscriptionManager

/**
 * Told the result of each billing connection attempt; once connected, the purchases are loaded.
 */
object ConnectionCallback : BiCallback<Boolean, String, Unit> {
    override fun invoke(success: Boolean, message: String) {
        Log.d("SubInv", "+++ PBL, startConnection, success=$success, msg=$message")
        // A failed connection is only logged; nothing here retries it.
        if (success) SubscriptionManager.queryPurchases()
    }
}
