/*
 * Base application that runs AppInstaller when the base context is attached, then in onCreate
 * builds the market, sets up billing and registers an observer whose callback a starts a purchase
 * query. Subclasses supply createMarket and setup.
 */
package net.garnovan.android.support

import android.content.Context
import android.util.Log

import androidx.lifecycle.c_2
import androidx.lifecycle.m_2
import androidx.lifecycle.w_2
import androidx.work.j_2

import app.AppInstaller
import app.CoreApplication

import billing.BillingManager
import log.Logger
import market.Market

abstract class BaseApplication: CoreApplication() {

    /**
     * Set in onCreate from createMarket, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var market: Market

    /**
     * Final, so subclasses cannot skip the AppInstaller step. The super call runs first so the
     * base context is attached before install receives this.
     */
    final override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        AppInstaller.install(this)
        Logger.tag(javaClass.simpleName).d("attachBaseContext")
    }

    /**
     * Open for overrides. The default turns off automatic purchase acknowledgement and turns on
     * subscription updates.
     */
    open fun initBilling() {
        BillingManager.instance
            .apply {
                initialize(
                    application = this@BaseApplication,
                    autoAcknowledgePurchases = false,
                    subscribeToSubsUpdates = true
                )
            }
    }

    override fun onCreate() {
        super.onCreate()
        Logger.tag(javaClass.simpleName).d("onCreate")
        // Assigned before initBilling, so an overriding initBilling can already read market.
        market = createMarket()
        initBilling()
        w_2.j.g.a(object : c_2{
            // Loads in-app purchases unless billing is unsupported, already querying or lacks Play services
            override fun a(owner: m_2) {
                val billing = BillingManager.instance
                val message: String
                if (!billing.isIabSupported) {
                    message = "+++ PBL, loadIabPurchases, don't support IAB, return"
                } else {
                    val state = billing.state
                    if (state.value == BillingManager.State.QUERYING) {
                        message = "+++ PBL, loadIabPurchases, querying, return"
                    } else if (state.value != BillingManager.State.ERROR_NO_PLAY_SERVICES) {
                        // QUERYING is set before the thread starts, so a repeated call to a during
                        // the query returns early instead of starting a second query.
                        billing.setState(BillingManager.State.QUERYING)
                        Log.d("SubInv", "+++ PBL, loadIabPurchases, run")
                        Thread { billing.queryPurchases() }.start()
                        return
                    } else {
                        message = "+++ PBL, loadIabPurchases, no play services, return"
                    }
                }
                Log.d("SubInv", message)
            }
            // The remaining callbacks do nothing.
            override fun b(owner: m_2) {}
            override fun d(owner: m_2) {}
            override fun e(owner: m_2) {}
            override fun f(owner: m_2) {}
            override fun h(owner: m_2) {}
        })
    }

    abstract fun setup()
    abstract fun createMarket(): Market
}
