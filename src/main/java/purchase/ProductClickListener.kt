package purchase

import android.view.View
import com.android.billingclient.api.ProductDetails

/**
 * The price button of a product card: starts the purchase of [sku].
 */
class ProductClickListener(
    val fragment: PurchaseDialogFragment,
    val sku: ProductDetails,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Every click starts a new purchase flow for the same product.
        fragment.launchPurchase(sku)
    }
}
