package comparators

import com.android.billingclient.api.ProductDetails

/**
 * Orders products by their one-time price, cheapest first; products without one (subscriptions)
 * come last.
 */
class ProductComparator(val kind: Int) : Comparator<ProductDetails> {
    override fun compare(a: ProductDetails, b: ProductDetails): Int =
        price(a).compareTo(price(b))

    private fun price(product: ProductDetails): Long =
        product.oneTimePurchaseOfferDetails?.priceAmountMicros ?: Long.MAX_VALUE
}
