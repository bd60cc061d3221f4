/*
 * Reports the outcome of billing setup to the callback as a success flag (response code 0) and the
 * manager's localized message. When the client is still not ready after a code of -1, 6, 2 or 3,
 * it posts a delayed TaskRunnable built from the manager, handler and callback. A disconnect is
 * ignored.
 */
package app.billing

import android.os.Handler
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import callbacks.BiCallback
import task.runnable.TaskRunnable

class BillingSetupListener(
    val handler: Handler,
    val callback: BiCallback<Boolean, String, *>,
    val manager: SubscriptionManager
) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val success = billingResult.responseCode == 0
        val msg = manager.responseMessage(billingResult.responseCode)
        callback.invoke(success, msg)
        // A ready client needs no further setup, and any response code not listed below also ends
        // here.
        if (manager.billingClient.isReady) return
        when (billingResult.responseCode) {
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
        handler.postDelayed(TaskRunnable(17, manager, handler, callback), 10000)
    }

    override fun onBillingServiceDisconnected() {
    }

}
