package purchase

import android.widget.Button
import app.billing.SubscriptionManager
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import net.garnovan.android.dynamicwallpapers.R

/**
 * The purchase dialog's callbacks, picked by [kind]: 2 the launch failed, 3 the products were
 * loaded, 4 loading them failed, 5 the purchases changed.
 */
class PurchaseCallback(val fragment: PurchaseDialogFragment, val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // value's type follows kind: a BillingResult for 2 and 4, a ProductDetails list for 3. A
        // mismatch throws ClassCastException.
        when (kind) {
            // The store's answer is shown over the dialog.
            2, 4 -> fragment.showMessage((value as BillingResult).debugMessage)
            3 -> {
                @Suppress("UNCHECKED_CAST")
                PurchaseDialogFragment.populateSkus(fragment, value as List<ProductDetails>)
            }
            // Each card is tagged with its product: a product now owned shows "purchased" with its
            // button disabled, as populateSkus does.
            else -> fragment.skuContainer?.let { container ->
                for (i in 0 until container.childCount) {
                    val card = container.getChildAt(i)
                    // Children not tagged with ProductDetails are skipped.
                    val sku = card.tag as? ProductDetails ?: continue
                    if (SubscriptionManager.hasPurchasedSku(sku.productId)) {
                        val priceButton = card.findViewById<Button>(R.id.item_purchase_sku_price)
                        priceButton.text = fragment.getString(R.string.purchased)
                        priceButton.isEnabled = false
                    }
                }
            }
        }
    }
}
