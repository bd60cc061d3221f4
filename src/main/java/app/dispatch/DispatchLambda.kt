/*
 * Acts as a one-argument function whose work depends on selector. Selector 23 ignores its
 * argument, refreshes the activity's options menu, then hides the ad container for purchasers or
 * sets up ads for everyone else. Every other selector casts the argument to a Response and saves
 * it into the File held in secondary, returning the resulting Observable.
 */
package app.dispatch

import adapters.AdContainer
import app.ads.AdProvider
import android.view.View
import callbacks.CallbackLauncher
import conditions.FlagCheck
import downloads.DownloadJob
import downloads.DownloadRequest
import io.reactivex.Observable
import net.garnovan.android.dynamicwallpapers.MainActivity
import retrofit2.Response
import app.billing.SubscriptionManager
import java.io.File
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * One-argument function whose body is chosen by [selector]; [primary] and [secondary]
 * carry the values each body works on.
 */
class DispatchLambda(
    @JvmField val selector: Int,
    @JvmField val primary: Any?,
    @JvmField val secondary: Any?,
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * Selector 24 treats primary as a DownloadJob and any other selector treats it as a
     * DownloadRequest; secondary must be a File either way, or the cast throws.
     */
    fun mapResponseToObservable(response: Response<*>): Observable<*> =
        when (selector) {
            24 -> (primary as DownloadJob).saveResponse(secondary as File, response)
            else -> (primary as DownloadRequest).saveResponse(secondary as File, response)
        }

    /**
     * Selector 23 returns Unit and never reads p1; all other selectors require p1 to be a
     * Response.
     */
    override fun invoke(p1: Any?): Any? =
        when (selector) {
            23 -> {
            val activity = primary as MainActivity
            // The options menu is refreshed before the subscription check, on every call.
            activity.delegate.invalidateOptionsMenu()
            if ((secondary as SubscriptionManager).hasPurchased()) {
                try {
                    // Any exception from reaching the binding or changing visibility is swallowed,
                    // so a purchaser sees no error.
                    activity.binding.viewGroupAdContainer.visibility = View.GONE
                } catch (_: Exception) {
                }
            } else {
                val defaultManager = SubscriptionManager
                val adManager = activity.adManager
                val provider = Ref.ObjectRef<Any?>()
                provider.element = adManager.providers().firstOrNull()
                val launcherRef = Ref.ObjectRef<Any?>()
                val launcher = CallbackLauncher(provider, adManager, activity, launcherRef, 18)
                // launcherRef is filled only after the launcher is constructed, so it is still
                // empty while the constructor runs.
                launcherRef.element = launcher
                (provider.element as AdProvider?)?.initialize(activity, launcher)
                val layoutAdContainer = activity.binding.viewGroupAdContainer
                val primaryBanner = FlagCheck(defaultManager)
                // The banner path runs only when this FlagCheck over SubscriptionManager returns
                // true.
                if (primaryBanner.invoke() as Boolean) {
                    // Once a banner has been requested on this adManager, later calls only make
                    // the container visible again.
                    if (adManager.bannerRequested) {
                        if (layoutAdContainer != null) {
                            layoutAdContainer.visibility = View.VISIBLE
                        }
                    } else {
                        // The flag is set before initBanner, so even with no provider the request
                        // is not repeated.
                        adManager.bannerRequested = true
                        val bannerProvider = Ref.ObjectRef<Any?>()
                        bannerProvider.element = adManager.providers().firstOrNull()
                        val callbackRef = Ref.ObjectRef<Any?>()
                        val callback = AdContainer(bannerProvider, adManager, activity, layoutAdContainer, primaryBanner, callbackRef, 4)
                        callbackRef.element = callback
                        (bannerProvider.element as AdProvider?)?.initBanner(activity, layoutAdContainer, primaryBanner, callback)
                    }
                }
            }
            Unit
        }
            // Both remaining branches delegate alike; the real split happens inside
            // mapResponseToObservable.
            24 -> mapResponseToObservable(p1 as Response<*>)
            else -> mapResponseToObservable(p1 as Response<*>)
        }
}
