// Moved out of src/main/java/purchase/PurchaseDialogFragment.kt (launchPurchase): the Play Billing
// library code that R8 inlined there (BillingFlowParams.ProductDetailsParams.Builder.setProductDetails/build,
// BillingFlowParams.Builder.build, BillingClient.launchBillingFlow), kept unchanged and out of the build.
// In the app these lines are now the public calls ProductDetailsParams.newBuilder().setProductDetails(..).build(),
// BillingFlowParams.newBuilder().setProductDetailsParamsList(..).build() and
// billingClient.launchBillingFlow(activity, params).
// Imports used only by these lines:
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.c0_2
import com.android.billingclient.api.j_2
import com.android.billingclient.api.y_2
import com.android.billingclient.api.z_2
import com.google.android.gms.internal.play_billing.zzaa
import com.google.android.gms.internal.play_billing.zzai
import com.google.android.gms.internal.play_billing.zzan
import com.google.android.gms.internal.play_billing.zzb
import org.json.JSONObject
import params.UpdateParams
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

// Lines 168-574 of launchPurchase:
            // Product details parameters.
            val paramsBuilder = androidx.appcompat.widget.e0_2()
            /**
             * The builder field c takes the product details unconditionally, while d is only set
             * when productDetails.a() is non-null and its b value is non-null. Otherwise d keeps
             * whatever the new e0_2 instance starts with.
             */
            paramsBuilder.c = productDetails
            if (productDetails.a() != null) {
                val offerToken = productDetails.a()!!.b
                if (offerToken != null) {
                    paramsBuilder.d = offerToken
                }
            }
            /**
             * Both zzaa.zzc calls run on the builder before it is wrapped at 49. The second call
             * is reached only when (c as m_2).i is non-null, so details with a null i never have
             * their d value passed to the check.
             */
            zzaa.zzc(paramsBuilder.c as m_2?, "ProductDetails is required for constructing ProductDetailsParams.")
            if ((paramsBuilder.c as m_2).i != null) {
                zzaa.zzc(
                    paramsBuilder.d as String?,
                    "offerToken is required for constructing ProductDetailsParams for subscriptions."
                )
            }
            /**
             * The list always holds exactly one wrapped e_2 built from paramsBuilder. The
             * emptiness, null, type and package checks below therefore run over that single entry,
             * but they are written for any length.
             */
            val productParams = ArrayList(listOf(com.android.billingclient.api.e_2(paramsBuilder)))
            val hasProducts = !productParams.isEmpty()
            if (!hasProducts) {
                throw IllegalArgumentException("Details of the products must be provided.")
            }
            val firstParams = productParams[0]
            /**
             * Every entry after index 0 must share the d value of the first entry, which is read
             * as the product type further down. The one exception is an entry whose d is
             * "play_pass_subs". For example, first "inapp" and second "subs" throws, while first
             * "inapp" and second "play_pass_subs" passes.
             */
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
            /**
             * The package name is the "packageName" field of the first entry's JSON, read with
             * optString. That call yields an empty string when the key is absent, so two entries
             * both missing the key count as matching.
             */
            val packageName = firstParams.a.b.optString("packageName")
            for (params in productParams) {
                // The package comparison is skipped whenever either the first entry or the current
                // entry has type "play_pass_subs". Index 0 is also compared with itself, which
                // always matches.
                if (firstParams.a.d != "play_pass_subs" && params.a.d != "play_pass_subs"
                    && packageName != params.a.b.optString("packageName")
                ) {
                    throw IllegalArgumentException("All products must have the same package name.")
                }
            }

            // Billing flow parameters.
            val flowParams = com.android.billingclient.api.f_2()
            /**
             * a becomes true only when the first product's JSON has a non-empty "packageName".
             * Because a is one of the inputs to hasExtraParams at 128, a typical product with a
             * package name makes the launch require billingClient.k to be true.
             */
            flowParams.a = hasProducts && !productParams[0].a.b.optString("packageName").isEmpty()
            flowParams.b = null
            flowParams.c = null
            val hasOldPurchase = if (TextUtils.isEmpty(null) && TextUtils.isEmpty(null)) 0 else 1
            val hasExternalTransaction = !TextUtils.isEmpty(null)
            if (hasOldPurchase != 0 && hasExternalTransaction) {
                throw IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.")
            }
            /**
             * With prorationMode 0 and purchaseToken and externalTransactionId null, the bundle
             * built later gets no "prorationMode", "oldSkuPurchaseToken" or
             * "originalExternalTransactionId" entries, because each is written only when non-zero
             * or non-empty.
             */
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
            /**
             * The labelled run block yields its value through return@launch. Each branch ends in
             * one, so result is always one of the e0_2 values returned inside.
             */
            val result: h_2 = run launch@{
                // Launching proceeds only when both billingClient.d and its b are non-null.
                // Otherwise control jumps to the else branch at 384.
                if (billingClient.d != null && billingClient.d.b != null) {
                    // When billingClient.b() is false, the block returns e0_2.l after calling k
                    // and g. This is the same reporting pattern every rejection below follows,
                    // each with its own first number for c0_2.a (here 2).
                    if (!billingClient.b()) {
                        val notReady = com.android.billingclient.api.e0_2.l
                        billingClient.k(c0_2.a(2, 2, notReady))
                        billingClient.g(notReady)
                        return@launch notReady
                    }
                    // skuDetailsList is a copy of f, taken before its first element is read.
                    val skuDetailsList = ArrayList<SkuDetails>()
                    skuDetailsList.addAll(flowParams.f)
                    val productParamsList = flowParams.e
                    val skuDetails = zzan.zza(skuDetailsList, null) as SkuDetails?
                    val firstProductParams = zzan.zza(productParamsList, null) as com.android.billingclient.api.e_2?
                    val productType: String
                    val productId: String
                    // productId and productType come from the first SkuDetails when one is
                    // present. Otherwise they come from c and d of the first product's details.
                    // These two values are what y_2 or z_2 receive, and productType is the value
                    // tested against "subs" at 120.
                    if (skuDetails != null) {
                        productId = skuDetails.g()
                        productType = skuDetails.i()
                    } else {
                        val details = firstProductParams!!.a
                        productId = details.c
                        productType = details.d
                    }
                    // A "subs" product is refused with code 9 and e0_2.n when billingClient.i is
                    // false. Other types pass this check whatever i holds.
                    if (productType == "subs" && !billingClient.i) {
                        zzb.zzk("BillingClient", "Current client doesn't support subscriptions.")
                        val unsupported = com.android.billingclient.api.e0_2.n
                        billingClient.k(c0_2.a(9, 2, unsupported))
                        billingClient.g(unsupported)
                        return@launch unsupported
                    }
                    val currentUpdateParams = flowParams.d
                    // hasExtraParams is 0 only if all of these hold: b, c and
                    // externalTransactionId are null, prorationMode is 0, and both a and g are
                    // false. For example, a product whose JSON has packageName "x" sets a at 78,
                    // which makes hasExtraParams 1.
                    val hasExtraParams =
                        if (flowParams.b == null && flowParams.c == null
                            && (currentUpdateParams.externalTransactionId as String?) == null
                            && currentUpdateParams.prorationMode == 0 && !flowParams.a && !flowParams.g
                        ) 0 else 1
                    // The three capability checks run in order, and only the first failing one
                    // reports. A missing k gives code 18, more than one SkuDetails without p gives
                    // code 19, and a non-empty product list without q gives code 20.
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
                    // The k branch builds a bundle of purchase options and hands z_2 to
                    // billingClient.j. The else branch hands over y_2 with the fixed argument 3
                    // and no bundle. Each branch also records its own failureCode for later use at
                    // 357.
                    if (billingClient.k) {
                        val pendingPurchasesEnabled = billingClient.l
                        val subscriptionPendingEnabled = billingClient.r
                        // The two pending options are written to the bundle only when the client
                        // flag and the matching part of u are both true: l with u.a, and r with
                        // u.b.
                        val pendingParams: j_2 = billingClient.u
                        val oneTimePending = pendingParams.a
                        val prepaidPending = pendingParams.b
                        val alternativeBilling = billingClient.v
                        val libraryVersion = billingClient.b
                        val bundle = Bundle()
                        bundle.putString("playBillingLibraryVersion", libraryVersion)
                        // Only a non-zero prorationMode gets a bundle key, so 0 stands for absent.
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
                        // The SkuDetails branch and the ProductDetails branch fill the same bundle
                        // keys from different sources. The ProductDetails branch is used whenever
                        // skuDetailsList is empty.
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
                            // Every SkuDetails adds exactly one element, possibly an empty string
                            // or 0, to each of offerIdTokens, offerIds, offerTypes and
                            // serializedDocIds. This keeps those four lists aligned by index with
                            // skuDetailsList, unlike skuDetailsTokens, which skips empty values.
                            for (sku in skuDetailsList) {
                                if (!sku.b.optString("skuDetailsToken").isEmpty()) {
                                    skuDetailsTokens.add(sku.b.optString("skuDetailsToken"))
                                }
                                val json: JSONObject = sku.b
                                // "offerIdToken" takes precedence, and "offer_id_token" is read
                                // only when the first key is empty or missing.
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
                            // A list goes into the bundle only if at least one element was
                            // non-empty, or non-zero for offer types. Once included, it carries
                            // all its elements, empty ones too.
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
                            // The first SkuDetails travels as productId and productType. Only
                            // indexes 1 and up become additionalSkus and additionalSkuTypes, so
                            // three SKUs yield two additional entries.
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
                            // Both lists are sized for every product except the first, which
                            // travels as productId and productType instead.
                            val additionalSkus = ArrayList<String>(productParamsList.size - 1)
                            val additionalSkuTypes = ArrayList<String>(productParamsList.size - 1)
                            val skuDetailsTokens = ArrayList<String>()
                            val offerTokens = ArrayList<String>()
                            val serializedDocIds = ArrayList<String>()
                            // offerTokens takes b from each entry, so it stays aligned by index
                            // with the product list. skuDetailsTokens and serializedDocIds take
                            // only non-empty values, so their positions may not match product
                            // positions.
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
                                // With three products, additionalSkus gets the c values of entries
                                // 1 and 2, and additionalSkuTypes gets their d values.
                                if (productIndex > 0) {
                                    additionalSkus.add((productParamsList[productIndex] as com.android.billingclient.api.e_2).a.c)
                                    additionalSkuTypes.add((productParamsList[productIndex] as com.android.billingclient.api.e_2).a.d)
                                }
                            }
                            // This branch always puts SKU_OFFER_ID_TOKEN_LIST, so any
                            // ProductDetails launch reaching 296 needs billingClient.n to be true
                            // or it returns code 21.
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
                        // The check runs after the bundle is built, so it covers both the
                        // SkuDetails and the ProductDetails branches.
                        if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.n) {
                            val unsupported = com.android.billingclient.api.e0_2.q
                            billingClient.k(c0_2.a(21, 2, unsupported))
                            billingClient.g(unsupported)
                            return@launch unsupported
                        }
                        // skuPackageName comes from the SkuDetails JSON first, then from the first
                        // product's JSON, and is left out when both are empty. hasSkuPackage
                        // records whether it was set, for the apiVersion choice at 330.
                        val hasSkuPackage: Int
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
                        val activityIntent = activity.intent
                        // A null activity intent is only logged, and the purchase continues
                        // without proxy fields.
                        if (activityIntent == null) {
                            zzb.zzk("BillingClient", "Activity's intent is null.")
                        } else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
                            val proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE")
                            bundle.putString("proxyPackage", proxyPackage)
                            // The version is looked up through the package manager of
                            // billingClient.e. An uninstalled proxy package produces the literal
                            // "package not found" instead of an exception.
                            try {
                                bundle.putString(
                                    "proxyPackageVersion",
                                    billingClient.e.packageManager.getPackageInfo(proxyPackage!!, 0).versionName
                                )
                            } catch (e: PackageManager.NameNotFoundException) {
                                bundle.putString("proxyPackageVersion", "package not found")
                            }
                        }
                        // The first matching rule wins: q with products gives 17, o with a package
                        // name gives 15, l gives 9, and 6 otherwise. A non-empty product list
                        // reaching here has already passed the q check at 145, so product launches
                        // always use 17.
                        val apiVersion =
                            if (billingClient.q && !productParamsList.isEmpty()) 17
                            else if (billingClient.o && hasSkuPackage != 0) 15
                            else if (billingClient.l) 9
                            else 6
                        // billingClient.j receives the z_2 task, the value 5000L, null and
                        // billingClient.c. What it returns is treated as a Future that may be
                        // null.
                        future = billingClient.j(
                            z_2(billingClient, apiVersion, productId, productType, flowParams, bundle),
                            5000L, null, billingClient.c
                        )
                        // 78 is used at 357 only when the response bundle is null. A non-null
                        // bundle with an error reports 23 instead.
                        failureCode = 78
                    } else {
                        // This branch records 80 as its failure code for a null response at 357.
                        future = billingClient.j(y_2(billingClient, productId, productType, 3), 5000L, null, billingClient.c)
                        failureCode = 80
                    }
                    try {
                        // A null Future is reported with code 25 and e0_2.l without waiting.
                        if (future == null) {
                            val failed = com.android.billingclient.api.e0_2.l
                            billingClient.k(c0_2.a(25, 2, failed))
                            billingClient.g(failed)
                            return@launch failed
                        }
                        // The wait is capped at 5000 ms. Exceeding it throws TimeoutException,
                        // which is caught at 364.
                        val response = future.get(5000L, TimeUnit.MILLISECONDS) as Bundle?
                        val responseCode = zzb.zzb(response, "BillingClient")
                        val debugMessage = zzb.zzg(response, "BillingClient")
                        // Any non-zero code from zzb.zzb counts as failure. The result handed back
                        // is built from that code and the debug message read from the same bundle.
                        if (responseCode != 0) {
                            zzb.zzk("BillingClient", "Unable to buy item, Error response code: $responseCode")
                            val failed = com.android.billingclient.api.e0_2.a(responseCode, debugMessage)
                            // For example, a null response on the k branch reports 78, on the
                            // other branch 80, and any non-null error bundle reports 23.
                            billingClient.k(c0_2.a(if (response != null) 23 else failureCode, 2, failed))
                            billingClient.g(failed)
                            return@launch failed
                        }
                        // The PendingIntent under "BUY_INTENT" is passed on to
                        // ProxyBillingActivity, which this activity starts. Returning e0_2.k at
                        // 383 happens after startActivity, not after the purchase completes.
                        val buyIntent = Intent(activity, ProxyBillingActivity::class.java)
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
                    return@launch com.android.billingclient.api.e0_2.k
                } else {
                    // Unlike every other failure path here, this one calls only billingClient.k
                    // with code 12 and does not call billingClient.g before returning e0_2.t.
                    val notConnected = com.android.billingclient.api.e0_2.t
                    billingClient.k(c0_2.a(12, 2, notConnected))
                    return@launch notConnected
                }
            }
