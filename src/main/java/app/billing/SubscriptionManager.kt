/*
 * Holds app-wide billing state in a singleton: a LiveData of the query state and a LiveData map
 * from product key to PurchaseGroup. The map is filled by query responses and purchase updates
 * through processPurchases, and by rewards through addReward. billingClient must be assigned
 * before isReady, queryPurchases or processPurchases is used. Changes reach observers through
 * setState and notifyObservers, which work from any thread. hasPurchased and hasPurchasedSku only
 * read the cached map.
 */
package app.billing

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.QueryPurchasesParams
import net.garnovan.android.dynamicwallpapers.R
import net.garnovan.android.dynamicwallpapers.models.SubscriptionType

object SubscriptionManager {

    var context: Context? = null

    var prefs: SharedPreferences? = null

    /**
     * Reading this before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var billingClient: BillingClient

    /**
     * When false, queryPurchases returns early and processPurchases ignores every result.
     */
    var withIabSubscription: Boolean = true

    var connecting = false

    /**
     * Holds the latest RewardExpiry thread, so that addReward can interrupt the previous one
     * before starting another.
     */
    var retryThread: Thread? = null

    val activeState = MutableLiveData<PurchaseState>().apply { value = PurchaseState.NONE }

    /**
     * The map is changed in place, so observers learn of a change only when notifyObservers
     * re-sets the LiveData.
     */
    val purchasesByKey = MutableLiveData<MutableMap<String, PurchaseGroup>>().apply { value = HashMap() }

    val listener = PurchaseListener(this)

    /**
     * Set at start from GoogleApiAvailability; purchases are only queried when it is true.
     */
    var isPlayServicesAvailable = false

    val isReady: Boolean get() = billingClient.isReady

    /**
     * Puts a REWARDED group holding one entry for the value into the map, replacing any group
     * under the same key. If starting the new expiry thread throws, the exception is swallowed and
     * retryThread keeps its old value.
     */
    fun addReward(value: Long, forceRefresh: Boolean) {
        val purchase = PurchaseGroup(SubscriptionType.REWARDED, "reward")
        purchase.purchases.add(PurchaseEntry(value.toString()))
        purchasesByKey.value?.put(purchase.key, purchase)
        if (forceRefresh) notifyObservers(purchasesByKey)
        try {
            retryThread?.interrupt()
            val thread = Thread(RewardExpiry(value, this))
            thread.start()
            retryThread = thread
        } catch (ignored: Exception) { }
    }

    /**
     * Maps a billing response code to a localized string. Unlisted codes, such as 5 or 6, get the
     * generic error message. Without a context, or if the lookup throws, the result is an empty
     * string.
     */
    fun responseMessage(responseCode: Int): String {
        var msg = ""
        try {
            context?.let {
                val resId = when (responseCode) {
                    -3 -> R.string.billing_response_msg_service_timeout
                    -2 -> R.string.billing_response_msg_feature_not_supported
                    -1 -> R.string.billing_response_msg_service_disconnected
                    0 -> R.string.billing_response_msg_ok
                    1 -> R.string.billing_response_msg_user_canceled
                    2 -> R.string.billing_response_msg_service_unavailable
                    3 -> R.string.billing_response_msg_billing_unavailable
                    4 -> R.string.billing_response_msg_item_unavailable
                    7 -> R.string.billing_response_msg_item_already_own
                    8 -> R.string.billing_response_msg_item_not_owned
                    12 -> R.string.billing_response_msg_network_error
                    else -> R.string.billing_response_msg_error
                }
                msg = it.getString(resId) ?: ""
            }
        } catch (ignored: Exception) { }
        return msg
    }

    fun setState(state: PurchaseState) {
        val liveData = activeState
        // An equal value is skipped so observers don't fire again. Off the main thread postValue
        // is used, because setting value directly is allowed only on the main thread.
        if (liveData.value != state) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                liveData.postValue(state)
            } else {
                liveData.value = state
            }
        }
    }

    /**
     * Sets a LiveData to its own value so observers run again; from a background thread the value
     * is posted to the main thread.
     */
    fun <T> notifyObservers(liveData: MutableLiveData<T>) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            liveData.postValue(liveData.value)
        } else {
            liveData.value = liveData.value
        }
    }

    /**
     * The store's response code with its message, as shown to the user.
     */
    fun toBillingError(responseCode: Int): BillingResult =
        BillingResult.newBuilder()
            .setResponseCode(responseCode)
            .setDebugMessage(responseMessage(responseCode))
            .build()

    /**
     * Loads the owned in-app products and subscriptions; each answer goes to
     * PurchaseListener.onQueryPurchasesResponse. Skipped while a query runs or without Play services.
     */
    fun queryPurchases() {
        val message: String
        if (!withIabSubscription) {
            message = "+++ PBL, loadIabPurchases, don't support IAB, return"
        } else if (activeState.value == PurchaseState.QUERYING) {
            message = "+++ PBL, loadIabPurchases, querying, return"
        } else if (!isPlayServicesAvailable) {
            message = "+++ PBL, loadIabPurchases, no play services, return"
        } else {
            setState(PurchaseState.QUERYING)
            Log.d("SubInv", "+++ PBL, loadIabPurchases, run")
            Thread {
                // The two product types are queried separately, and each answers the listener on
                // its own.
                for (type in listOf(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS)) {
                    billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(type).build(), listener
                    )
                }
            }.start()
            return
        }
        Log.d("SubInv", message)
    }

    fun processPurchases(
        billingResult: BillingResult,
        purchases: List<Purchase>?) {
        Log.d("SubInv", "+++ PBL, withIabSubscription: $withIabSubscription, processPurchases: ${billingResult.responseCode}")
        // Any non-zero response code leaves the cache unchanged and notifies no observer.
        if (withIabSubscription && (billingResult.responseCode == 0)) {
            val cache = purchasesByKey
            purchases?.forEach { entity ->
                Log.d("SubInv", "+++ PBL, processPurchases, purchase state [${entity.purchaseToken}]=${entity.purchaseState}")
                when (entity.purchaseState) {
                    // State 1 is Purchase.PurchaseState.PURCHASED.
                    1 -> {
                        // Acknowledge purchase if not done already
                        if (!entity.isAcknowledged) {
                            billingClient.acknowledgePurchase(
                                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(entity.purchaseToken).build()
                            ) { result -> Log.d("SubInv", "+++ PBL, acknowledgePurchase: ${result.responseCode}") }
                        }
                        entity.products.forEach { key ->
                            var group = cache.value?.get(key)
                            if (group != null) {
                                val list = group.purchases
                                // Deduplicates by purchase token, so a repeated query doesn't add
                                // the same purchase twice to a product's group.
                                if (!list.any { it.purchaseToken == entity.purchaseToken }) {
                                    list.add(entity)
                                }
                            } else {
                                group = PurchaseGroup(SubscriptionType.IAP, key)
                                group.purchases.add(entity)
                                cache.value?.set(key, group)
                            }
                        }
                    }
                    // States 0 (unspecified) and 2 (pending) remove the purchase. Removal is tried
                    // only when an entry with the same token exists, and it is never done for keys
                    // that have no group.
                    0, 2 -> {
                        entity.products.forEach { key ->
                            var group = cache.value?.get(key)
                            if (group != null) {
                                val list = group.purchases
                                if (list.any { it.purchaseToken == entity.purchaseToken }) {
                                    list.remove(entity)
                                }
                            }
                        }
                    }
                }
            }
            // Observers are notified once per batch, even when the purchase list is null or empty.
            notifyObservers(cache)
        }
    }

    /**
     * Returns true if any group has an entry in state 1. return@forEach ends only the current
     * group's lambda, so every group is still visited, and the flag stays true once set.
     */
    fun hasPurchased(): Boolean {
        var purchased = false
        purchasesByKey.value?.values?.forEach { group ->
            if (group.purchases.find { it.purchaseState == 1 } != null) {
                purchased = true
                return@forEach
            }
        }
        return purchased
    }

    /**
     * Like hasPurchased, but the entry in state 1 must also list this sku among its products.
     */
    fun hasPurchasedSku(sku: String): Boolean {
        var purchased = false
        purchasesByKey.value?.values?.forEach { group ->
            if (group.purchases.find { p ->
                    p.purchaseState == 1 && p.products.find { it == sku } != null
                } != null) {
                purchased = true
                return@forEach
            }
        }
        return purchased
    }
}
