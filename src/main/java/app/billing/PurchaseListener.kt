/*
 * Routes Play Billing purchase events to SubscriptionManager. Purchase updates are handed to a new
 * thread running a TaskRunnable, so the listener returns at once. A query response is processed
 * only with code 0, and the shared state is then set from it.
 */
package app.billing

import android.util.Log
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import task.runnable.TaskRunnable

class PurchaseListener(val manager: SubscriptionManager) : PurchasesUpdatedListener, PurchasesResponseListener {

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        Thread(TaskRunnable(16, manager, billingResult, purchases)).start()
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
        val responseOK = billingResult.responseCode == 0
        if (responseOK) {
            manager.processPurchases(billingResult, purchases)
        }
        // queryPurchases sends one query for in-app products and one for subscriptions, so this
        // runs twice per query. Moving the state off QUERYING lets the next query start.
        val state = if (responseOK) PurchaseState.QUERIED else PurchaseState.ERROR_RESPONSE_NOT_OK
        Log.d("SubInv", "+++ PBL, loadIabPurchases, set=$state")
        manager.setState(state)
    }

}
