package callbacks

import android.app.Activity
import ads.AdLoader
import app.ads.AdProvider
import kotlin.jvm.internal.Ref

/**
 * Told whether the ad network in [providerRef] started. Once started, a rewarded ad is loaded from
 * it; if it failed, the next network of [adManager] is started with this same callback (from
 * [launcherRef]).
 */
class CallbackLauncher(
    val providerRef: Ref.ObjectRef<Any?>,
    val adManager: AdLoader,
    val activity: Activity,
    val launcherRef: Ref.ObjectRef<Any?>,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        // A cleared ref ends the chain, so a late result after the last network is ignored.
        val provider = providerRef.element as AdProvider? ?: return
        if (result == true) {
            // kind does not change the behaviour here.
            adManager.load(activity, provider)
        } else {
            val providers = adManager.providers()
            // indexOf gives -1 for a provider missing from the list, which restarts from the first
            // network.
            val next = providers.getOrNull(providers.indexOf(provider) + 1)
            // Past the last network this stores null, so the chain stops.
            providerRef.element = next
            next?.initialize(activity, launcherRef.element as CallbackLauncher)
        }
    }
}
