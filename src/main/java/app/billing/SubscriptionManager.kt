package app.billing

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.widget.k_2
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.b_2
import com.android.billingclient.api.c0_2
import com.android.billingclient.api.e0_2
import com.android.billingclient.api.y_2
import com.google.android.gms.internal.play_billing.zzb
import com.google.android.material.datepicker.h_2
import kotlin.jvm.internal.t_2
import listeners.AcknowledgeListener
import net.garnovan.android.dynamicwallpapers.R
import org.json.JSONObject
import params.TokenParams

object SubscriptionManager {

    var context: Context? = null

    var prefs: SharedPreferences? = null

    lateinit var billingClient: b_2

    var withIabSubscription: Boolean = true

    var connecting = false

    var retryThread: Thread? = null

    val activeState = MutableLiveData<PurchaseState>().apply { value = PurchaseState.NONE }

    val purchasesByKey = MutableLiveData<MutableMap<String, PurchaseGroup>>().apply { value = HashMap() }

    val listener = PurchaseListener(this)

    fun addReward(value: Long, forceRefresh: Boolean) {
        val purchase = PurchaseGroup(PurchaseSource.REWARDED, "reward")
        purchase.purchases.add(PurchaseEntry(value.toString()))
        purchasesByKey.value?.put(purchase.key, purchase)
        if (forceRefresh) t_2.t1(purchasesByKey)
        try {
            retryThread?.interrupt()
            val thread = Thread(h_2(value, this, 4))
            thread.start()
            retryThread = thread
        } catch (ignored: Exception) { }
    }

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
        if (liveData.value != state) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                liveData.postValue(state)
            } else {
                liveData.value = state
            }
        }
    }

    fun processPurchases(
        billingResult: BillingResult,
        purchases: List<Purchase>?) {
        Log.d("SubInv", "+++ PBL, withIabSubscription: $withIabSubscription, processPurchases: ${billingResult.a}")
        if (withIabSubscription && (billingResult.a == 0)) {
            val cache = purchasesByKey
            purchases?.forEach { entity ->
                Log.d("SubInv", "+++ PBL, processPurchases, purchase state [${entity.a()}]=${entity.c()}")
                when (entity.c()) {
                    1 -> {
                        val json: JSONObject = entity.c
                        // Acknowledge purchase if not done already
                        if (!json.optBoolean("acknowledged", true)) {
                            val token: String? = json.optString("token", json.optString("purchaseToken"))
                            val client = billingClient
                            if (token == null) {
                                throw IllegalArgumentException("Purchase token must be set")
                            }
                            val params = TokenParams(0)
                            params.purchaseToken = token
                            val ackListener = AcknowledgeListener(8)
                            if (!client.b()) {
                                val result = e0_2.l
                                client.k(c0_2.a(2, 3, result))
                                AcknowledgeListener.onAcknowledged(result)
                            } else if (TextUtils.isEmpty(params.purchaseToken)) {
                                zzb.zzk("BillingClient", "Please provide a valid purchase token.")
                                val result = e0_2.i
                                client.k(c0_2.a(26, 3, result))
                                AcknowledgeListener.onAcknowledged(result)
                            } else if (!client.l) {
                                val result = e0_2.b
                                client.k(c0_2.a(27, 3, result))
                                AcknowledgeListener.onAcknowledged(result)
                            } else if (client.j(
                                    y_2(client, params, ackListener, 4),
                                    30000L,
                                    k_2(client, ackListener, 16),
                                    client.f()
                                ) == null) {
                                val result = client.h()
                                client.k(c0_2.a(25, 3, result))
                                AcknowledgeListener.onAcknowledged(result)
                            }
                        }
                        entity.f().forEach { key ->
                            var group = cache.value?.get(key)
                            if (group != null) {
                                val list = group.purchases
                                if (!list.any { it.a() == entity.a() }) {
                                    list.add(entity)
                                }
                            } else {
                                group = PurchaseGroup(PurchaseSource.IAP, key)
                                group.purchases.add(entity)
                                cache.value?.set(key, group)
                            }
                        }
                    }
                    0, 2 -> {
                        entity.f().forEach { key ->
                            var group = cache.value?.get(key)
                            if (group != null) {
                                val list = group.purchases
                                if (list.any { it.a() == entity.a() }) {
                                    list.remove(entity)
                                }
                            }
                        }
                    }
                }
            }
            t_2.t1(cache)
        }
    }

    fun hasPurchased(): Boolean {
        var purchased = false
        purchasesByKey.value?.values?.forEach { group ->
            if (group.purchases.find { it.c() == 1 } != null) {
                purchased = true
                return@forEach
            }
        }
        return purchased
    }

    fun hasPurchasedSku(sku: String): Boolean {
        var purchased = false
        purchasesByKey.value?.values?.forEach { group ->
            if (group.purchases.find { p ->
                    p.c() == 1 && p.f().find { it == sku } != null
                } != null) {
                purchased = true
                return@forEach
            }
        }
        return purchased
    }
}
