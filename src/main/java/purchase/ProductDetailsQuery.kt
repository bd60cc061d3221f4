package purchase

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import app.billing.SubscriptionManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryProductDetailsParams

/**
 * Asks the store for the details of the in-app products [productIds]. The answer is posted to
 * [handler]: the product list to [onSuccess], or the store's error to [onError]. Once [cancel] holds
 * true (the dialog's view is gone) nothing is delivered.
 */
class ProductDetailsQuery(
    val cancel: MutableLiveData<Boolean>,
    val manager: SubscriptionManager,
    val handler: Handler,
    val productIds: List<String>,
    val onSuccess: (Any?) -> Unit,
    val onError: (Any?) -> Unit
) : Runnable {
    override fun run() {
        val products = productIds.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        manager.billingClient.queryProductDetailsAsync(params) { result, details ->
            handler.post {
                // Checked at delivery, so a dialog closed mid-query gets nothing. Null counts as
                // not cancelled.
                if (cancel.value != true) {
                    // 0 is BillingResponseCode.OK.
                    if (result.responseCode == 0) {
                        onSuccess(details)
                    } else {
                        onError(manager.toBillingError(result.responseCode))
                    }
                }
            }
        }
    }
}
