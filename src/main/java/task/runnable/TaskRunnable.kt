/*
 * Runs a deferred billing step chosen by an integer code, either passing a billing result and
 * purchases to the subscription manager or starting a billing connection.
 */
package task.runnable

import android.os.Handler
import app.billing.BillingSetupListener
import app.billing.SubscriptionManager
import callbacks.BiCallback
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

/**
 * Runs one of several deferred actions, picked by [kind], on up to three captured arguments.
 */
class TaskRunnable(
    @JvmField val kind: Int,
    @JvmField val arg1: Any?,
    @JvmField val arg2: Any?,
    @JvmField val arg3: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            // Code 16 passes the billing result and a possibly null purchase list; arguments of
            // the wrong type fail here with a ClassCastException.
            16 -> (arg1 as SubscriptionManager).processPurchases(arg2 as BillingResult, arg3 as List<Purchase>?)
            else -> {
                val manager = arg1 as SubscriptionManager
                val handler = arg2 as Handler
                val biCallback = arg3 as BiCallback<Boolean, String, *>
                // Any other code connects only when subscriptions are enabled; otherwise this
                // runnable never touches the handler or callback.
                if (manager.withIabSubscription) {
                    manager.billingClient.startConnection(BillingSetupListener(handler, biCallback, manager))
                }
            }
        }
    }
}
