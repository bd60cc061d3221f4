package adapters

import android.app.Activity
import android.view.ViewGroup
import ads.AdLoader
import app.ads.AdProvider
import kotlin.jvm.internal.Ref

/**
 * Told whether the banner of the ad network in [providerRef] loaded into [container]. If it did
 * not, the next network of [adManager] loads one with this same callback (from [callbackRef]).
 */
class AdContainer(
    val providerRef: Ref.ObjectRef<Any?>,
    val adManager: AdLoader,
    val activity: Activity,
    val container: ViewGroup?,
    val canShowAds: () -> Boolean,
    val callbackRef: Ref.ObjectRef<Any?>,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        val provider = providerRef.element as AdProvider? ?: return
        // Anything but true, null included, counts as a failed load.
        if (result != true) {
            val providers = adManager.providers()
            // An unknown provider gives index -1, so the first network is tried; after the last
            // network getOrNull yields null and the chain stops.
            val next = providers.getOrNull(providers.indexOf(provider) + 1)
            providerRef.element = next
            next?.initBanner(activity, container, canShowAds, callbackRef.element as AdContainer)
        }
    }
}
