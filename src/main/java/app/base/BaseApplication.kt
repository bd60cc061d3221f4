/*
 * Attaches the base context through ContextInstaller and, on creation, sets up SubscriptionManager
 * only while it has no context yet. Billing is configured only in the main app process: it records
 * Play services availability, restores or drops the stored reward, notifies observers and starts a
 * BillingClient connection whose setup is reported through BillingSetupListener on the calling
 * thread's handler. AppLifecycleObserver is registered at the end in every process.
 */
package app.base

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceManager
import app.billing.BillingSetupListener
import app.billing.SubscriptionManager
import callbacks.ConnectionCallback
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import install.ContextInstaller
import java.util.Calendar
import loggers.LoggerFactory
import market.Market
import net.garnovan.android.dynamicwallpapers.MainApplication

abstract class BaseApplication : Application() {

    lateinit var market: Market

    fun initBaseContext(base: Context) {
        // Attaches the base context first, so ContextInstaller runs against an attached context.
        super.attachBaseContext(base)
        ContextInstaller.install(this)
    }

    final override fun attachBaseContext(base: Context) {
        initBaseContext(base)
        ContextInstaller.install(this)
        LoggerFactory.getLogger(this.javaClass.simpleName).d("attachBaseContext")
    }


    override fun onCreate() {
        super.onCreate()
        LoggerFactory.getLogger(this.javaClass.simpleName).d("onCreate")
        market = Market()
        // Throws ClassCastException unless the concrete application is MainApplication.
        val application = this as MainApplication
        val inventory = SubscriptionManager
        // A non-null context means setup has already run, so this whole block is skipped.
        if (inventory.context == null) {
            inventory.withIabSubscription = true
            val processName: String? = if (Build.VERSION.SDK_INT >= 28) {
                Application.getProcessName()
            } else {
                try {
                    Class.forName("android.app.ActivityThread")
                        .getDeclaredMethod("currentProcessName").invoke(null) as String?
                } catch (e: Exception) {
                    null
                }
            }
            // Billing is set up only in the main app process
            if ("net.garnovan.android.dynamicwallpapers" != processName) {
                Log.d("SubInv", "+++ PBL, init, ignored process=$processName")
            } else {
                Log.d("SubInv", "+++ PBL, init, process=$processName")
                inventory.context = application
                inventory.prefs = PreferenceManager.getDefaultSharedPreferences(application)
                val availability = GoogleApiAvailability.getInstance()
                val status = availability.isGooglePlayServicesAvailable(application)
                // Updating, outdated and disabled services count as available as well, not only
                // SUCCESS.
                inventory.isPlayServicesAvailable = status == ConnectionResult.SUCCESS
                        || status == ConnectionResult.SERVICE_UPDATING
                        || status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                        || status == ConnectionResult.SERVICE_DISABLED
                val now = Calendar.getInstance().timeInMillis
                // A missing key defaults to now, so the reward is treated as expired. For example,
                // stored 5000 with now 1000 restores the reward until 5000, while stored 1000 with
                // now 5000 removes the "reward" entry.
                val rewardUntil = inventory.prefs?.getLong("Pref.RewardUntil", now) ?: now
                val purchases = inventory.purchasesByKey
                if (rewardUntil > now) {
                    inventory.addReward(rewardUntil, false)
                } else {
                    purchases.value?.remove("reward")
                }
                inventory.notifyObservers(purchases)
                inventory.billingClient = BillingClient.newBuilder(application)
                    .setListener(inventory.listener)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build()
                // Throws if the calling thread has no Looper; in onCreate this is the main
                // thread's Looper.
                val handler = Handler(Looper.myLooper()!!)
                // withIabSubscription is set true just above, so the connection always starts here.
                if (inventory.withIabSubscription) {
                    inventory.billingClient.startConnection(
                        BillingSetupListener(handler, ConnectionCallback, inventory)
                    )
                }
            }
        }
        // Registered in every process, including those where billing setup was skipped.
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver(this))
    }
}
