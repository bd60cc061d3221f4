package app.billing

import android.os.Handler
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import callbacks.BiCallback
import tasks.DeferredTask

class BillingSetupListener(
    val handler: Handler,
    val callback: BiCallback<Boolean, String, *>,
    val manager: SubscriptionManager
) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val success = billingResult.a == 0
        val msg = manager.responseMessage(billingResult.a)
        callback.invoke(success, msg)
        if (manager.billingClient.b()) return
        when (billingResult.a) {
            -1 -> { // service disconnected
            }
            6 -> { // error
            }
            2 -> { // service unavailable
            }
            3 -> { // billing_unavailable
            }
            else -> return
        }
        // retry after ten seconds
        handler.postDelayed(DeferredTask(17, manager, handler, callback), 10000)
    }

    override fun onBillingServiceDisconnected() {
    }

}
