/*
 * Replaces the Play Billing client in tests with one that is always ready and connected. It
 * answers acknowledgements and purchase queries at once on the caller's thread and throws for
 * every other call. Tests hand it to SubscriptionManager, feed it store purchases built by the
 * companion's purchase and result helpers, and then read acknowledgedTokens to see which tokens
 * were acknowledged. Any billing call outside the ones it answers fails with
 * UnsupportedOperationException, so a test breaks instead of getting a made-up answer.
 */
package app.billing

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfigResponseListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ExternalOfferAvailabilityListener
import com.android.billingclient.api.ExternalOfferInformationDialogListener
import com.android.billingclient.api.ExternalOfferReportingDetailsListener
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import org.json.JSONObject

/**
 * Test-only store: a connected client that records acknowledgements and answers them OK; it owns
 * nothing when asked for purchases.
 */
class FakeBillingClient : BillingClient() {
    /**
     * Holds tokens in the order acknowledgePurchase received them. Duplicates are kept, so a token
     * acknowledged twice appears twice. Writes lock on the list because the acknowledgement can
     * come from a thread other than the test's.
     */
    val acknowledgedTokens = ArrayList<String>()

    /**
     * Always ready and connected; startConnection throws, so code under test that still tries to
     * connect makes the test fail.
     */
    override fun isReady() = true
    override fun getConnectionState() = ConnectionState.CONNECTED
    /**
     * Records the token before answering OK on the same thread, so a listener that reads
     * acknowledgedTokens already sees it.
     */
    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        synchronized(acknowledgedTokens) { acknowledgedTokens.add(params.purchaseToken) }
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK))
    }

    /**
     * Every override from here on either throws at once or, for queryPurchasesAsync with params,
     * answers synchronously.
     */
    override fun isFeatureSupported(feature: String): BillingResult = unsupported()
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult = unsupported()
    override fun showAlternativeBillingOnlyInformationDialog(activity: Activity, listener: AlternativeBillingOnlyInformationDialogListener): BillingResult = unsupported()
    override fun showExternalOfferInformationDialog(activity: Activity, listener: ExternalOfferInformationDialogListener): BillingResult = unsupported()
    override fun showInAppMessages(activity: Activity, params: InAppMessageParams, listener: InAppMessageResponseListener): BillingResult = unsupported()
    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) = unsupported()
    override fun createAlternativeBillingOnlyReportingDetailsAsync(listener: AlternativeBillingOnlyReportingDetailsListener) = unsupported()
    override fun createExternalOfferReportingDetailsAsync(listener: ExternalOfferReportingDetailsListener) = unsupported()
    override fun endConnection() = unsupported()
    override fun getBillingConfigAsync(params: GetBillingConfigParams, listener: BillingConfigResponseListener) = unsupported()
    override fun isAlternativeBillingOnlyAvailableAsync(listener: AlternativeBillingOnlyAvailabilityListener) = unsupported()
    override fun isExternalOfferAvailableAsync(listener: ExternalOfferAvailabilityListener) = unsupported()
    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) = unsupported()
    override fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener) = unsupported()
    override fun queryPurchaseHistoryAsync(type: String, listener: PurchaseHistoryResponseListener) = unsupported()
    /**
     * The store owns nothing: the answer is OK with an empty list. The older String-typed overload
     * below throws.
     */
    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), emptyList())
    override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) = unsupported()
    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) = unsupported()
    override fun startConnection(listener: BillingClientStateListener) = unsupported()

    /**
     * Returning Nothing lets this one helper serve as the body of overrides that return
     * BillingResult and of those that return Unit.
     */
    private fun unsupported(): Nothing = throw UnsupportedOperationException()

    /**
     * Helpers shared by tests. purchase builds the order id from the token, so purchase("premium",
     * "tok-1") has orderId order-tok-1.
     */
    companion object {
        // Only the response code is set; the debug message stays as the builder leaves it.
        fun result(code: Int): BillingResult = BillingResult.newBuilder().setResponseCode(code).build()

        /** A store purchase as the store sends it: purchaseState 0 is purchased, 4 pending. */
        fun purchase(product: String, token: String, pending: Boolean = false, acknowledged: Boolean = false) = Purchase(
            JSONObject()
                .put("orderId", "order-$token")
                .put("productId", product)
                .put("purchaseToken", token)
                .put("purchaseState", if (pending) 4 else 0)
                .put("acknowledged", acknowledged)
                .toString(),
            "signature"
        )
    }
}
