package purchase

import app.base.BaseActivity
import ads.AdLoader
import android.app.Activity
import android.app.PendingIntent
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import callbacks.BooleanCallback
import callbacks.BooleanSupplier
import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.c0_2
import com.android.billingclient.api.h_2
import com.android.billingclient.api.j_2
import com.android.billingclient.api.m_2
import com.android.billingclient.api.y_2
import com.android.billingclient.api.z_2
import com.google.android.gms.internal.play_billing.zzaa
import com.google.android.gms.internal.play_billing.zzai
import com.google.android.gms.internal.play_billing.zzan
import com.google.android.gms.internal.play_billing.zzb
import comparators.ProductComparator
import config.DefaultConfig
import kotlin.jvm.internal.Ref
import listeners.DelegatingClickListener
import net.garnovan.android.dynamicwallpapers.R
import net.garnovan.android.dynamicwallpapers.databinding.SupportFragmentDialogPurchaseBinding
import app.wallpaper.ui.FunctionObserverAdapter
import org.json.JSONObject
import params.UpdateParams
import predicates.ErrorPredicate
import rewarded.RewardedAd
import app.ads.RewardedResultHandler
import rewards.RewardCallback
import app.billing.SubscriptionManager
import utils.JobUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class PurchaseDialogFragment : BaseBillingFragment(){

    companion object {
        const val ZERO_VALUE = 0

        /**
         * Hides the loading mask and adds one card per product, sorted with ProductComparator(1).
         * Products whose a() is null are skipped. If every product is skipped, the container stays
         * empty and no "no items" message is shown.
         */
        fun populateSkus(f: PurchaseDialogFragment, skuArray: List<m_2>) {
            f.maskView?.visibility = View.GONE
            Log.d("Purchase", "product num: ${skuArray.size}")

            // Add product cards.
            val skus = skuArray.sortedWith(ProductComparator(1))
            if (skus.isNotEmpty()) {
                for (sku in skus) {
                    Log.d("Purchase", "product: $sku")
                    val product = sku.a()
                    if (product != null) {
                        val id = sku.c
                        val title = sku.e
                        val description = sku.f
                        val price = product.a
                        val layout = f.inflater!!.inflate(
                            R.layout.item_purchase_sku, f.skuContainer, false
                        )
                        // Tagging the card with its product lets later updates find the matching
                        // card.
                        layout.tag = sku

                        Log.d(
                            "Purchase",
                            "sku: $id, p: $price, t: $title"
                        )

                        val titleView = layout.findViewById<TextView>(R.id.item_purchase_sku_title)
                        titleView.text = title

                        val descriptionView =
                            layout.findViewById<TextView>(R.id.item_purchase_sku_description)
                        descriptionView.text = description

                        val priceButton = layout.findViewById<Button>(R.id.item_purchase_sku_price)
                        // An owned SKU shows "purchased" with its button disabled. The click
                        // listener is still attached, but a disabled button does not fire it.
                        val isOwned = SubscriptionManager.hasPurchasedSku(id)
                        Log.d("Purchase", "+++ Add view, owned=$isOwned, id=$id")
                        var priceText = price
                        if (isOwned) {
                            priceText = f.getString(R.string.purchased)
                            priceButton.isEnabled = false
                        }
                        priceButton.text = priceText
                        priceButton.setOnClickListener(ProductClickListener(f, sku, 1))
                        f.skuContainer!!.addView(layout)
                    }
                }
            } else {
                f.showMessage(R.string.no_items)
            }
        }
    }

    // Variables.
    var hasRewardedAd = false
    var skuSource: AdLoader? = null
    lateinit var title: String
    var cancelSignal: MutableLiveData<Boolean>? = null
    var pendingValue: Any? = null
    lateinit var skuList: List<String>
    var defaultSuccessAction: BooleanCallback = ErrorPredicate.SUCCESS_ACTION
    var onDismissCallback: BooleanSupplier = DefaultConfig.DISMISS_ACTION
    var binding: SupportFragmentDialogPurchaseBinding? = null
    var inflater: LayoutInflater? = null
    var skuContainer: LinearLayout? = null

    /**
     * Shows the loading state, then shows the first already-loaded ad. If no ad is loaded, show is
     * skipped and the handler only keeps its references.
     */
    fun showRewardedAd(onReward: BooleanSupplier) {
        binding!!.progressBarRewardLoading.visibility = View.VISIBLE
        binding!!.buttonWatchVideo.isEnabled = false
        binding!!.buttonWatchVideo.text = getString(R.string.loading)
        val loader = skuSource
        if (loader != null) {
            val activity = requireActivity()
            val rewardCallback = RewardCallback(4, this, onReward)
            // The result handler keeps references to the ad and to itself.
            val adRef = Ref.ObjectRef<RewardedAd?>()
            adRef.element = loader.loadedAds().firstOrNull()
            // The handler needs a reference to itself, so it is created first and then stored into
            // handlerRef.
            val handlerRef = Ref.ObjectRef<RewardedResultHandler>()
            val resultHandler = RewardedResultHandler(adRef, loader, activity, handlerRef, rewardCallback)
            handlerRef.element = resultHandler
            adRef.element?.show(activity, resultHandler)
        }
    }

    fun launchPurchase(productDetails: m_2) {
        val manager = SubscriptionManager
        val activity: Activity = requireActivity()
        val onSuccess = DefaultConfig.PURCHASE_LAUNCHED_ACTION
        val onError = PurchaseCallback(this, 2)
        if (manager.isReady) {
            // Product details parameters.
            val paramsBuilder = androidx.appcompat.widget.e0_2()
            paramsBuilder.c = productDetails
            if (productDetails.a() != null) {
                val offerToken = productDetails.a()!!.b
                if (offerToken != null) {
                    paramsBuilder.d = offerToken
                }
            }
            // Product details are always required. An offer token is also required when details
            // field i is non-null, and the preceding lines take it from the first offer, if
            // present.
            zzaa.zzc(paramsBuilder.c as m_2?, "ProductDetails is required for constructing ProductDetailsParams.")
            if ((paramsBuilder.c as m_2).i != null) {
                zzaa.zzc(
                    paramsBuilder.d as String?,
                    "offerToken is required for constructing ProductDetailsParams for subscriptions."
                )
            }
            val productParams = ArrayList(listOf(com.android.billingclient.api.e_2(paramsBuilder)))
            val hasProducts = !productParams.isEmpty()
            if (!hasProducts) {
                throw IllegalArgumentException("Details of the products must be provided.")
            }
            val firstParams = productParams[0]
            // Index 0 is the reference entry and is not compared with itself. A play_pass_subs
            // product may differ in type from the first entry.
            for (index in 0 until productParams.size) {
                val params: com.android.billingclient.api.e_2? = productParams[index]
                if (params == null) {
                    throw IllegalArgumentException("ProductDetailsParams cannot be null.")
                }
                if (index != 0) {
                    val details = params.a
                    if (details.d != firstParams.a.d && details.d != "play_pass_subs") {
                        throw IllegalArgumentException("All products should have same ProductType.")
                    }
                }
            }
            val packageName = firstParams.a.b.optString("packageName")
            // The package-name match is skipped whenever either the first product or this one is
            // play_pass_subs.
            for (params in productParams) {
                if (firstParams.a.d != "play_pass_subs" && params.a.d != "play_pass_subs"
                    && packageName != params.a.b.optString("packageName")
                ) {
                    throw IllegalArgumentException("All products must have the same package name.")
                }
            }

            // Billing flow parameters.
            val flowParams = com.android.billingclient.api.f_2()
            // True only when the first product carries a non-empty package name. Any true value
            // here counts as an extra param further down.
            flowParams.a = hasProducts && !productParams[0].a.b.optString("packageName").isEmpty()
            flowParams.b = null
            flowParams.c = null
            // Both arguments are null literals, so this is always 0 and the next flag is always
            // false. The "not both" check below therefore never throws.
            val hasOldPurchase = if (TextUtils.isEmpty(null) && TextUtils.isEmpty(null)) 0 else 1
            val hasExternalTransaction = !TextUtils.isEmpty(null)
            if (hasOldPurchase != 0 && hasExternalTransaction) {
                throw IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.")
            }
            val updateParams = UpdateParams()
            updateParams.purchaseToken = null
            updateParams.prorationMode = 0
            updateParams.externalTransactionId = null
            flowParams.d = updateParams
            flowParams.f = ArrayList()
            flowParams.g = false
            flowParams.e = zzai.zzj(productParams)

            // Launch the billing flow.
            val billingClient = manager.billingClient
            val result: h_2 = run launch@{
                // A connection with a bound service is required before any capability checks run.
                if (billingClient.d != null && billingClient.d.b != null) {
                    if (!billingClient.b()) {
                        val notReady = com.android.billingclient.api.e0_2.l
                        billingClient.k(c0_2.a(2, 2, notReady))
                        billingClient.g(notReady)
                        return@launch notReady
                    }
                    val skuDetailsList = ArrayList<SkuDetails>()
                    skuDetailsList.addAll(flowParams.f)
                    val productParamsList = flowParams.e
                    val skuDetails = zzan.zza(skuDetailsList, null) as SkuDetails?
                    val firstProductParams = zzan.zza(productParamsList, null) as com.android.billingclient.api.e_2?
                    val productType: String
                    val productId: String
                    if (skuDetails != null) {
                        productId = skuDetails.g()
                        productType = skuDetails.i()
                    } else {
                        val details = firstProductParams!!.a
                        productId = details.c
                        productType = details.d
                    }
                    if (productType == "subs" && !billingClient.i) {
                        zzb.zzk("BillingClient", "Current client doesn't support subscriptions.")
                        val unsupported = com.android.billingclient.api.e0_2.n
                        billingClient.k(c0_2.a(9, 2, unsupported))
                        billingClient.g(unsupported)
                        return@launch unsupported
                    }
                    val currentUpdateParams = flowParams.d
                    // Any one of these fields set forces the extra-params path. That path needs
                    // billingClient.k, and without it the launch ends as unsupported before any
                    // request is made.
                    val hasExtraParams =
                        if (flowParams.b == null && flowParams.c == null
                            && (currentUpdateParams.externalTransactionId as String?) == null
                            && currentUpdateParams.prorationMode == 0 && !flowParams.a && !flowParams.g
                        ) 0 else 1
                    if (hasExtraParams != 0 && !billingClient.k) {
                        zzb.zzk("BillingClient", "Current client doesn't support extra params for buy intent.")
                        val unsupported = com.android.billingclient.api.e0_2.h
                        billingClient.k(c0_2.a(18, 2, unsupported))
                        billingClient.g(unsupported)
                        return@launch unsupported
                    } else if (skuDetailsList.size > 1 && !billingClient.p) {
                        zzb.zzk("BillingClient", "Current client doesn't support multi-item purchases.")
                        val unsupported = com.android.billingclient.api.e0_2.p
                        billingClient.k(c0_2.a(19, 2, unsupported))
                        billingClient.g(unsupported)
                        return@launch unsupported
                    } else if (!productParamsList.isEmpty() && !billingClient.q) {
                        zzb.zzk("BillingClient", "Current client doesn't support purchases with ProductDetails.")
                        val unsupported = com.android.billingclient.api.e0_2.r
                        billingClient.k(c0_2.a(20, 2, unsupported))
                        billingClient.g(unsupported)
                        return@launch unsupported
                    }
                    val future: Future<*>?
                    val failureCode: Int
                    if (billingClient.k) {
                        val pendingPurchasesEnabled = billingClient.l
                        val subscriptionPendingEnabled = billingClient.r
                        val pendingParams: j_2 = billingClient.u
                        val oneTimePending = pendingParams.a
                        val prepaidPending = pendingParams.b
                        val alternativeBilling = billingClient.v
                        val libraryVersion = billingClient.b
                        val bundle = Bundle()
                        bundle.putString("playBillingLibraryVersion", libraryVersion)
                        val prorationMode = flowParams.d.prorationMode
                        if (prorationMode != 0) {
                            bundle.putInt("prorationMode", prorationMode)
                        }
                        if (!TextUtils.isEmpty(flowParams.b)) {
                            bundle.putString("accountId", flowParams.b)
                        }
                        if (!TextUtils.isEmpty(flowParams.c)) {
                            bundle.putString("obfuscatedProfileId", flowParams.c)
                        }
                        if (flowParams.g) {
                            bundle.putBoolean("isOfferPersonalizedByDeveloper", true)
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putStringArrayList(
                                "skusToReplace",
                                ArrayList(Arrays.asList(*arrayOf<String?>(null)))
                            )
                        }
                        if (!TextUtils.isEmpty(flowParams.d.purchaseToken as String?)) {
                            bundle.putString("oldSkuPurchaseToken", flowParams.d.purchaseToken as String?)
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("oldSkuPurchaseId", null)
                        }
                        if (!TextUtils.isEmpty(flowParams.d.externalTransactionId as String?)) {
                            bundle.putString(
                                "originalExternalTransactionId",
                                flowParams.d.externalTransactionId as String?
                            )
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("paymentsPurchaseParams", null)
                        }
                        if (pendingPurchasesEnabled && oneTimePending) {
                            bundle.putBoolean("enablePendingPurchases", true)
                        }
                        if (subscriptionPendingEnabled && prepaidPending) {
                            bundle.putBoolean("enablePendingPurchaseForSubscriptions", true)
                        }
                        if (alternativeBilling) {
                            bundle.putBoolean("enableAlternativeBilling", true)
                        }
                        // The offer lists are index-aligned with skuDetailsList. Every SKU appends
                        // an entry, empty or not, and each list is sent only if at least one entry
                        // is non-empty.
                        if (!skuDetailsList.isEmpty()) {
                            val skuDetailsTokens = ArrayList<String>()
                            val offerIdTokens = ArrayList<String>()
                            val offerIds = ArrayList<String>()
                            val offerTypes = ArrayList<Int>()
                            val serializedDocIds = ArrayList<String>()
                            var hasOfferIdToken = false
                            var hasOfferId = false
                            var hasOfferType = 0
                            var hasSerializedDocId = false
                            for (sku in skuDetailsList) {
                                if (!sku.b.optString("skuDetailsToken").isEmpty()) {
                                    skuDetailsTokens.add(sku.b.optString("skuDetailsToken"))
                                }
                                val json: JSONObject = sku.b
                                // Falls back to the snake_case key when the camelCase one is
                                // absent or empty.
                                var offerIdToken = json.optString("offerIdToken")
                                if (offerIdToken.isEmpty()) {
                                    offerIdToken = json.optString("offer_id_token")
                                }
                                val offerId = sku.b.optString("offer_id")
                                val offerType = sku.b.optInt("offer_type")
                                val serializedDocId = sku.b.optString("serializedDocid")
                                offerIdTokens.add(offerIdToken)
                                hasOfferIdToken = hasOfferIdToken or !TextUtils.isEmpty(offerIdToken)
                                offerIds.add(offerId)
                                hasOfferId = hasOfferId or !TextUtils.isEmpty(offerId)
                                offerTypes.add(offerType)
                                hasOfferType = hasOfferType or (if (offerType != 0) 1 else 0)
                                hasSerializedDocId = hasSerializedDocId or !TextUtils.isEmpty(serializedDocId)
                                serializedDocIds.add(serializedDocId)
                            }
                            if (!skuDetailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens)
                            }
                            if (hasOfferIdToken) {
                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens)
                            }
                            if (hasOfferId) {
                                bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds)
                            }
                            if (hasOfferType != 0) {
                                bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes)
                            }
                            if (hasSerializedDocId) {
                                bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds)
                            }
                            if (skuDetailsList.size > 1) {
                                val additionalSkus = ArrayList<String>(skuDetailsList.size - 1)
                                val additionalSkuTypes = ArrayList<String>(skuDetailsList.size - 1)
                                for (skuIndex in 1 until skuDetailsList.size) {
                                    additionalSkus.add(skuDetailsList[skuIndex].g())
                                    additionalSkuTypes.add(skuDetailsList[skuIndex].i())
                                }
                                bundle.putStringArrayList("additionalSkus", additionalSkus)
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes)
                            }
                        } else {
                            // The capacity is size - 1. This is only reached with an empty SKU
                            // list, and launchPurchase always puts exactly one product params
                            // entry in the list, so the capacity is 0 and never negative.
                            val additionalSkus = ArrayList<String>(productParamsList.size - 1)
                            val additionalSkuTypes = ArrayList<String>(productParamsList.size - 1)
                            val skuDetailsTokens = ArrayList<String>()
                            val offerTokens = ArrayList<String>()
                            val serializedDocIds = ArrayList<String>()
                            for (productIndex in 0 until productParamsList.size) {
                                val params = productParamsList[productIndex] as com.android.billingclient.api.e_2
                                val details = params.a
                                if (!details.g.isEmpty()) {
                                    skuDetailsTokens.add(details.g)
                                }
                                offerTokens.add(params.b)
                                if (!TextUtils.isEmpty(details.h)) {
                                    serializedDocIds.add(details.h)
                                }
                                // The first product is sent as the main item. Only products from
                                // index 1 on go into the additional lists.
                                if (productIndex > 0) {
                                    additionalSkus.add((productParamsList[productIndex] as com.android.billingclient.api.e_2).a.c)
                                    additionalSkuTypes.add((productParamsList[productIndex] as com.android.billingclient.api.e_2).a.d)
                                }
                            }
                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens)
                            if (!skuDetailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens)
                            }
                            if (!serializedDocIds.isEmpty()) {
                                bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds)
                            }
                            if (!additionalSkus.isEmpty()) {
                                bundle.putStringArrayList("additionalSkus", additionalSkus)
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes)
                            }
                        }
                        // Offer tokens are always added on the product-details path. Without
                        // support for them (n), that path is refused here.
                        if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.n) {
                            val unsupported = com.android.billingclient.api.e0_2.q
                            billingClient.k(c0_2.a(21, 2, unsupported))
                            billingClient.g(unsupported)
                            return@launch unsupported
                        }
                        val hasSkuPackage: Int
                        // Prefers the SKU's package name, then the first product's. The result
                        // decides whether API level 15 is eligible.
                        if (skuDetails != null && !TextUtils.isEmpty(skuDetails.b.optString("packageName"))) {
                            bundle.putString("skuPackageName", skuDetails.b.optString("packageName"))
                            hasSkuPackage = 1
                        } else if (firstProductParams == null || TextUtils.isEmpty(firstProductParams.a.b.optString("packageName"))) {
                            hasSkuPackage = 0
                        } else {
                            bundle.putString("skuPackageName", firstProductParams.a.b.optString("packageName"))
                            hasSkuPackage = 1
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("accountName", null)
                        }
                        // If the hosting activity was started with a proxy package, its name and
                        // version go into the request. An uninstalled package is reported as
                        // "package not found" and does not fail the launch.
                        val activityIntent = activity.intent
                        if (activityIntent == null) {
                            zzb.zzk("BillingClient", "Activity's intent is null.")
                        } else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
                            val proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE")
                            bundle.putString("proxyPackage", proxyPackage)
                            try {
                                bundle.putString(
                                    "proxyPackageVersion",
                                    billingClient.e.packageManager.getPackageInfo(proxyPackage!!, 0).versionName
                                )
                            } catch (e: PackageManager.NameNotFoundException) {
                                bundle.putString("proxyPackageVersion", "package not found")
                            }
                        }
                        // Picks the highest API level the client reports support for.
                        // Product-details purchases use 17, then a known package name uses 15,
                        // then pending-purchase support uses 9, and 6 is the floor.
                        val apiVersion =
                            if (billingClient.q && !productParamsList.isEmpty()) 17
                            else if (billingClient.o && hasSkuPackage != 0) 15
                            else if (billingClient.l) 9
                            else 6
                        // The request is queued with a 5000 ms timeout. The wait below allows
                        // another 5000 ms, so a stalled service surfaces as a TimeoutException
                        // rather than blocking the caller indefinitely.
                        future = billingClient.j(
                            z_2(billingClient, apiVersion, productId, productType, flowParams, bundle),
                            5000L, null, billingClient.c
                        )
                        failureCode = 78
                    } else {
                        future = billingClient.j(y_2(billingClient, productId, productType, 3), 5000L, null, billingClient.c)
                        failureCode = 80
                    }
                    try {
                        if (future == null) {
                            val failed = com.android.billingclient.api.e0_2.l
                            billingClient.k(c0_2.a(25, 2, failed))
                            billingClient.g(failed)
                            return@launch failed
                        }
                        // Either kind of timeout, a TimeoutException or a CancellationException,
                        // maps to the same result so that callers see a single outcome.
                        val response = future.get(5000L, TimeUnit.MILLISECONDS) as Bundle?
                        val responseCode = zzb.zzb(response, "BillingClient")
                        val debugMessage = zzb.zzg(response, "BillingClient")
                        if (responseCode != 0) {
                            zzb.zzk("BillingClient", "Unable to buy item, Error response code: $responseCode")
                            val failed = com.android.billingclient.api.e0_2.a(responseCode, debugMessage)
                            // When a response bundle exists, the logged code is 23. When it is
                            // null, the code is the one chosen for the request path: 78 for the
                            // extras path and 80 for the plain path.
                            billingClient.k(c0_2.a(if (response != null) 23 else failureCode, 2, failed))
                            billingClient.g(failed)
                            return@launch failed
                        }
                        val buyIntent = Intent(activity, ProxyBillingActivity::class.java)
                        // This assumes a zero response code always comes with a non-null bundle. A
                        // null bundle here would throw, and the generic Exception handler would
                        // report it.
                        buyIntent.putExtra("BUY_INTENT", response!!.getParcelable<PendingIntent>("BUY_INTENT"))
                        activity.startActivity(buyIntent)
                    } catch (e: TimeoutException) {
                        zzb.zzl("BillingClient", "Time out while launching billing flow. Try to reconnect", e)
                        val failed = com.android.billingclient.api.e0_2.m
                        billingClient.k(c0_2.a(4, 2, failed))
                        billingClient.g(failed)
                        return@launch failed
                    } catch (e: CancellationException) {
                        zzb.zzl("BillingClient", "Time out while launching billing flow. Try to reconnect", e)
                        val failed = com.android.billingclient.api.e0_2.m
                        billingClient.k(c0_2.a(4, 2, failed))
                        billingClient.g(failed)
                        return@launch failed
                    } catch (e: Exception) {
                        zzb.zzl("BillingClient", "Exception while launching billing flow. Try to reconnect", e)
                        val failed = com.android.billingclient.api.e0_2.l
                        billingClient.k(c0_2.a(5, 2, failed))
                        billingClient.g(failed)
                        return@launch failed
                    }
                    // Reaching this line means the buy intent was started. A zero code in the
                    // result triggers onSuccess, not completion of the purchase.
                    return@launch com.android.billingclient.api.e0_2.k
                } else {
                    // Without a service connection nothing is attempted, and this result is only
                    // logged through k, not g.
                    val notConnected = com.android.billingclient.api.e0_2.t
                    billingClient.k(c0_2.a(12, 2, notConnected))
                    return@launch notConnected
                }
            }
            val responseCode = result.a
            if (responseCode == 0) {
                onSuccess.invoke()
            } else {
                onError.invoke(manager.toBillingError(responseCode))
            }
        } else {
            // -2 is passed when the manager is not ready, and nothing is launched in that case.
            onError.invoke(manager.toBillingError(-2))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Get view references.
        binding = SupportFragmentDialogPurchaseBinding.inflate(
            inflater,
            container,
            false
        )

        this.inflater = LayoutInflater.from(requireContext())
        this.skuContainer = binding!!.skuGroup

        // Get arguments.
        requireArguments().getString("Key.Title").also {
            // A missing title becomes an empty string, so the lateinit property is always set.
            title = it ?: ""
        }
        requireArguments().getBoolean("Key.HasRewardedAd", false).also {
            hasRewardedAd = it
        }

        // Get sku list.
        val skuArrayId = requireArguments().getInt("Key.SkuArrayResId")
        // An array resource id of -1 means there are no SKUs. The SKU section is hidden further
        // down when the list is empty.
        skuList =
            if (skuArrayId != -1) {
                val array = resources.getStringArray(skuArrayId)
                listOf(*array)
            } else emptyList()

        // Formatter.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            JobUtils.firstLocale(resources.configuration.locales)
        else
            resources.configuration.locale
        val formatterDateTime = SimpleDateFormat(
            "MMM dd, yyyy",
            locale
        )

        // Layout items.
        maskView = binding!!.layoutMask.root.apply {
            visibility = View.GONE
            setOnClickListener(null)
        }
        binding!!.fragmentDialogPurchaseToolbar.apply {
            this.title = this@PurchaseDialogFragment.title
            setNavigationOnClickListener(PurchaseDialogClickListener(this@PurchaseDialogFragment, 0))
        }

        // If another paid app is recommended.
        val paidAppId =
            requireArguments().getString("Key.PaidAppId", null)
        if (paidAppId != null) {
            // The paid-version button is only shown when the host is a BaseActivity.
            if (requireActivity() is BaseActivity) {
                binding!!.viewGroupGetPaidVersion.visibility = View.VISIBLE
                val message = requireArguments().getString("Key.PaidAppText", null)
                if (message != null) {
                    binding!!.buttonGetPaidVersion.text = message
                }
                binding!!.buttonGetPaidVersion.setOnClickListener(DelegatingClickListener(4, this, paidAppId))
            }
        }

        // If rewarded ads available.
        if (hasRewardedAd && skuSource != null) {
            binding!!.viewGroupRewardVideo.visibility = View.VISIBLE
            binding!!.buttonWatchVideo.setOnClickListener(PurchaseDialogClickListener(this, 1))
            showRewardedAd(DefaultConfig.REWARD_PRELOAD_ACTION)
        } else {
            binding!!.viewGroupRewardVideo.visibility = View.GONE
        }

        // Load sku info.
        if (skuList.isNotEmpty()) {
            showMessage(R.string.loading)
            val manager = SubscriptionManager
            val productIds = skuList
            val onLoadSuccess = PurchaseCallback(this, 3)
            val onLoadError = PurchaseCallback(this, 4)
            // Posting true stops the running query.
            val cancel = MutableLiveData<Boolean>()
            // onCreateView runs on the main thread, so myLooper is non-null and the results are
            // posted back to the UI thread.
            val handler = Handler(Looper.myLooper()!!)
            val queryTask = com.vungle.ads.internal.ui.m_2(cancel, manager, handler, productIds, onLoadSuccess, onLoadError)
            val thread = Thread(queryTask)
            // The query thread only starts when billing is ready. Otherwise the error callback
            // runs immediately, and the cancel signal is still stored.
            if (manager.isReady) {
                thread.start()
            } else {
                onLoadError.invoke(manager.toBillingError(-2))
            }
            cancelSignal = cancel
            // Purchase changes are observed for the view's lifetime, so owned states can refresh
            // while the dialog is open.
            manager.purchasesByKey.observe(viewLifecycleOwner, FunctionObserverAdapter(1, PurchaseCallback(this, 5)))
        } else {
            binding!!.viewGroupSkuList.visibility = View.GONE
        }

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Posting true stops a query still running after the view is gone, so it does not touch
        // the destroyed binding.
        cancelSignal?.apply {
            this.postValue(true)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs the dismiss callback after the base class has finished dismissing.
        onDismissCallback()
    }
}
