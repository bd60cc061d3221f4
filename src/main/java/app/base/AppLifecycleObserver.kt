package app.base

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.billing.SubscriptionManager

/**
 * Observes the whole process: each time the app comes to the foreground the purchases are loaded
 * again.
 */
class AppLifecycleObserver(val application: BaseApplication) : DefaultLifecycleObserver {
    /**
     * This runs on every start, not only the first, so purchases are read again each time.
     */
    override fun onStart(owner: LifecycleOwner) {
        SubscriptionManager.queryPurchases()
    }
}
