/*
 * Shows a purchase dialog that offers in-app products, an optional rewarded video and an optional
 * link to a paid app. newInstance packs the arguments, and onCreateView reads them to build the
 * toolbar and the optional sections. It then starts a ProductDetailsQuery on a worker thread whose
 * results return through PurchaseCallback objects, and populateSkus turns the returned
 * ProductDetails into price cards. launchPurchase starts the Play Billing flow through
 * SubscriptionManager's shared billing client. The cancelSignal LiveData ties the query to the
 * view, since onDestroyView posts to it.
 */
package purchase

import app.base.BaseActivity
import ads.AdLoader
import android.app.Activity
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import comparators.ProductComparator
import config.DefaultConfig
import kotlin.jvm.internal.Ref
import listeners.DelegatingClickListener
import net.garnovan.android.dynamicwallpapers.R
import net.garnovan.android.dynamicwallpapers.databinding.SupportFragmentDialogPurchaseBinding
import app.wallpaper.ui.FunctionObserverAdapter
import predicates.ErrorPredicate
import rewarded.RewardedAd
import app.ads.RewardedResultHandler
import rewards.RewardCallback
import app.billing.SubscriptionManager
import utils.JobUtils
import java.text.SimpleDateFormat

/**
 * Extends BaseBillingFragment, which supplies maskView and showMessage used below.
 */
class PurchaseDialogFragment : BaseBillingFragment(){

    companion object {
        const val ZERO_VALUE = 0

        /**
         * The dialog with its arguments. [skuArrayResId] is a string array of product ids (-1 for
         * none); [adLoader] holds the loaded rewarded ads, and the "watch a video" section shows only
         * while one is loaded. The paid-app button shows only when [paidAppId] is given.
         */
        @JvmStatic
        fun newInstance(
            title: String,
            skuArrayResId: Int,
            adLoader: AdLoader?,
            paidAppId: String? = null,
            paidAppText: String? = null
        ): PurchaseDialogFragment = PurchaseDialogFragment().apply {
            arguments = Bundle().apply {
                putString("Key.Title", title)
                putInt("Key.SkuArrayResId", skuArrayResId)
                // Only this flag goes into the bundle; the loader itself is kept in the skuSource
                // field, and onCreateView shows the reward section only when both the flag and
                // skuSource are set.
                putBoolean("Key.HasRewardedAd", adLoader != null && adLoader.loadedAds().isNotEmpty())
                putString("Key.PaidAppId", paidAppId)
                putString("Key.PaidAppText", paidAppText)
            }
            skuSource = adLoader
        }

        /**
         * Needs onCreateView to have run first, since inflater and skuContainer are dereferenced
         * with !!. It hides the mask, then adds one card per product in the order set by
         * ProductComparator(1).
         */
        fun populateSkus(f: PurchaseDialogFragment, skuArray: List<ProductDetails>) {
            f.maskView?.visibility = View.GONE
            Log.d("Purchase", "product num: ${skuArray.size}")

            // Add product cards.
            val skus = skuArray.sortedWith(ProductComparator(1))
            // An empty list shows the no-items message, but a non-empty list in which no product
            // has a one-time offer adds no cards and shows no message.
            if (skus.isNotEmpty()) {
                for (sku in skus) {
                    Log.d("Purchase", "product: $sku")
                    val product = sku.oneTimePurchaseOfferDetails
                    // Products without a one-time purchase offer, such as subscriptions, get no
                    // card.
                    if (product != null) {
                        val id = sku.productId
                        val title = sku.title
                        val description = sku.description
                        val price = product.formattedPrice
                        // Inflated with attachToRoot false so the container's layout params apply;
                        // the card is attached only at the addView call below.
                        val layout = f.inflater!!.inflate(
                            R.layout.item_purchase_sku, f.skuContainer, false
                        )
                        // The card carries its ProductDetails as a tag so the product can be read
                        // back from the view.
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
                        val isOwned = SubscriptionManager.hasPurchasedSku(id)
                        Log.d("Purchase", "+++ Add view, owned=$isOwned, id=$id")
                        var priceText = price
                        // An owned product shows the purchased text instead of its price, on a
                        // disabled button that does not deliver clicks.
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
    /**
     * The ad loader from newInstance; it is not part of the arguments, so it is null for a
     * fragment created any other way.
     */
    var skuSource: AdLoader? = null
    lateinit var title: String
    /**
     * Set only when onCreateView creates a product query; onDestroyView uses it to stop that
     * query.
     */
    var cancelSignal: MutableLiveData<Boolean>? = null
    var pendingValue: Any? = null
    /**
     * Product ids from the string array resource, or empty when the resource id is -1.
     */
    lateinit var skuList: List<String>
    var defaultSuccessAction: BooleanCallback = ErrorPredicate.SUCCESS_ACTION
    /**
     * Run by onDismiss after the base dismiss handling.
     */
    var onDismissCallback: BooleanSupplier = DefaultConfig.DISMISS_ACTION
    /**
     * binding, inflater and skuContainer are set in onCreateView; the !! uses elsewhere assume the
     * view exists.
     */
    var binding: SupportFragmentDialogPurchaseBinding? = null
    var inflater: LayoutInflater? = null
    var skuContainer: LinearLayout? = null

    /**
     * Puts the watch button into a disabled loading state, then shows the first ad the loader
     * holds, routing the outcome to a RewardCallback built with onReward. With no loaded ad, show
     * is never called.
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
            // The handler needs a reference to itself, so its holder is created first and filled
            // right after construction.
            val handlerRef = Ref.ObjectRef<RewardedResultHandler>()
            val resultHandler = RewardedResultHandler(adRef, loader, activity, handlerRef, rewardCallback)
            handlerRef.element = resultHandler
            adRef.element?.show(activity, resultHandler)
        }
    }

    /**
     * A launch response code of 0, BillingResponseCode.OK, runs the launched action; any other
     * code is mapped by toBillingError and passed to the error callback. A manager that is not
     * ready reports the fixed code -2 without calling the billing client.
     */
    fun launchPurchase(productDetails: ProductDetails) {
        val manager = SubscriptionManager
        val activity: Activity = requireActivity()
        val onSuccess = DefaultConfig.PURCHASE_LAUNCHED_ACTION
        val onError = PurchaseCallback(this, 2)
        if (manager.isReady) {
            // Product details and billing flow parameters, then the launch.
            val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build()
            val flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(listOf(productParams))
                .build()
            val result: BillingResult = manager.billingClient.launchBillingFlow(activity, flowParams)
            val responseCode = result.responseCode
            if (responseCode == 0) {
                onSuccess.invoke()
            } else {
                onError.invoke(manager.toBillingError(responseCode))
            }
        } else {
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

        // A context-based inflater is stored for populateSkus, which inflates the product cards
        // later.
        this.inflater = LayoutInflater.from(requireContext())
        this.skuContainer = binding!!.skuGroup

        // Get arguments.
        requireArguments().getString("Key.Title").also {
            title = it ?: ""
        }
        requireArguments().getBoolean("Key.HasRewardedAd", false).also {
            hasRewardedAd = it
        }

        // Get sku list.
        val skuArrayId = requireArguments().getInt("Key.SkuArrayResId")
        // -1 means no products; otherwise the array is copied into a list.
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
            // The mask starts hidden; populateSkus hides it again when products arrive.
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
            // The paid-app section appears only inside a BaseActivity; in any other activity the
            // id is ignored.
            if (requireActivity() is BaseActivity) {
                binding!!.viewGroupGetPaidVersion.visibility = View.VISIBLE
                val message = requireArguments().getString("Key.PaidAppText", null)
                // Without custom text the button keeps its text from the layout.
                if (message != null) {
                    binding!!.buttonGetPaidVersion.text = message
                }
                binding!!.buttonGetPaidVersion.setOnClickListener(DelegatingClickListener(4, this, paidAppId))
            }
        }

        // If rewarded ads available.
        if (hasRewardedAd && skuSource != null) {
            // This branch calls showRewardedAd right away with the preload action, so the watch
            // button starts disabled and in its loading state.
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
            // The handler is bound to the calling thread's looper, the main thread for
            // onCreateView, so the worker can post its callbacks back; myLooper must not be null
            // here.
            val handler = Handler(Looper.myLooper()!!)
            val queryTask = ProductDetailsQuery(cancel, manager, handler, productIds, onLoadSuccess, onLoadError)
            val thread = Thread(queryTask)
            // When the manager is not ready the thread is never started and the load-error
            // callback gets code -2, but cancelSignal is still stored.
            if (manager.isReady) {
                thread.start()
            } else {
                onLoadError.invoke(manager.toBillingError(-2))
            }
            cancelSignal = cancel
            // Observing with viewLifecycleOwner stops the purchases observer once the view is
            // destroyed.
            manager.purchasesByKey.observe(viewLifecycleOwner, FunctionObserverAdapter(1, PurchaseCallback(this, 5)))
        } else {
            // No product ids means the whole product section is hidden and no query runs.
            binding!!.viewGroupSkuList.visibility = View.GONE
        }

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // postValue delivers true on the main thread later rather than at once; a null signal
        // means no query was set up.
        cancelSignal?.apply {
            this.postValue(true)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback()
    }
}
