package purchase

import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.billing.BillingSetupListener
import app.billing.SubscriptionManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import net.garnovan.android.dynamicwallpapers.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PurchaseDialogFragmentTest {

    /** Job: the purchase dialog, with the real client and no store on the device. */
    @Test
    fun dialogShowsTheStoresAnswerAndGrantsNothing() {
        val app = RuntimeEnvironment.getApplication()
        SubscriptionManager.context = app
        SubscriptionManager.purchasesByKey.value = HashMap()
        val client = BillingClient.newBuilder(app)
            .setListener(SubscriptionManager.listener)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        SubscriptionManager.billingClient = client
        client.startConnection(BillingSetupListener(Handler(Looper.getMainLooper()), { _: Boolean, _: String -> }, SubscriptionManager))

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = PurchaseDialogFragment.newInstance("Support", R.array.purchase_skus, null)
        dialog.show(activity.supportFragmentManager, "purchase")
        shadowOf(Looper.getMainLooper()).idle()

        // The store is missing, so the client is not ready and the dialog says so.
        assertEquals(
            app.getString(R.string.billing_response_msg_feature_not_supported),
            dialog.binding!!.layoutMask.textViewMaskMessage.text.toString()
        )
        assertEquals(0, dialog.binding!!.skuGroup.childCount)
        assertFalse(SubscriptionManager.hasPurchased())
    }
}
