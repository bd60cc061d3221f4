/*
 * Chooses one of sixteen branches by a fixed id and builds that branch's object from two injected
 * providers, casting each value to the type the branch needs. Ids 15 and above, and negative ids,
 * all take the final branch. The providers are read on every get() call, so this class keeps no
 * instance between calls. Ids 0 and 1 can return null, which is why the provided type is Any?. Id
 * 2 hands the second provider on unresolved instead of reading it.
 */
package app.di

import android.content.Context
import app.ads.request.RequestBuilder
import app.ads.request.RequestFactory
import app.ads.settings.AdSettings
import app.ads.settings.AdSizeResolver
import app.banner.BannerHandler
import app.banner.BannerSettings
import app.core.LocalStore
import app.core.TaskDispatcher
import app.data.AdCache
import app.data.AdProvider
import app.data.AdRepository
import app.data.ConfigCache
import app.data.ConfigCombiner
import app.data.ConfigSource
import app.data.ContextResolver
import app.data.PathResolver
import app.data.Session
import app.data.SessionRepository
import app.data.SessionStore
import app.http.HttpConfig
import app.interstitial.InterstitialHelper
import app.net.ApiClient
import app.scope.ScopeProvider
import app.state.StateSwitcher
import app.ui.HeaderSettings
import app.ui.HeaderSettingsRunnable
import app.ui.WallpaperFragment
import app.util.MapHolder
import app.wallpaper.WallpaperProvider
import java.util.concurrent.ExecutorService
import javax.inject.Provider
import layout.AdManager
import layout.AdMessage
import layout.WeakCaches

class ServiceSwitchingProvider(
    val settingsStore: Provider<Any?>,
    val context: Provider<Any?>,
    val id: Int
) : Provider<Any?> {
    override fun get(): Any? {
        when (id) {
            0 -> {
                // Both providers are read before the flag is checked, so HeaderSettings is
                // obtained even when the result is null.
                val enabled = settingsStore.get() as Boolean
                val headerSettings = context.get() as HeaderSettings
                if (enabled) {
                    return HeaderSettingsRunnable(headerSettings)
                }
                return null
            }
            1 -> {
                val appContext = settingsStore.get() as Context
                // Id 1 always returns null, so callers get no object from it, only the effects of
                // the calls made here.
                androidx.appcompat.app.c_2.w(context.get())
                return null
            }
            2 -> {
                val requestBuilder = settingsStore.get() as RequestBuilder
                // The Provider itself goes into RequestFactory, which leaves it to that class to
                // decide when and how often to resolve it.
                return RequestFactory(requestBuilder, context)
            }
            3 -> {
                val client = settingsStore.get() as ApiClient
                val httpConfig = context.get() as HttpConfig
                // Ids 3 and 4 read the same pair of inputs in the same order, so only the id
                // decides whether AdSizeResolver or AdSettings is built.
                return AdSizeResolver(client, httpConfig)
            }
            4 -> {
                val client = settingsStore.get() as ApiClient
                val httpConfig = context.get() as HttpConfig
                return AdSettings(client, httpConfig)
            }
            5 -> {
                val scopeProvider = settingsStore.get() as ScopeProvider
                val bannerSettings = context.get() as BannerSettings
                return BannerHandler(scopeProvider, bannerSettings)
            }
            6 -> {
                val localStore = settingsStore.get() as LocalStore
                val client = context.get() as ApiClient
                return InterstitialHelper(localStore, client)
            }
            7 -> {
                val sessionStore = settingsStore.get() as SessionStore
                val session = context.get() as Session
                // Each of ids 5 to 12 builds a new object from its two inputs on every call.
                return ConfigCache(sessionStore, session)
            }
            8 -> {
                val dispatcher = settingsStore.get() as TaskDispatcher
                val executor = context.get() as ExecutorService
                return AdCache(dispatcher, executor)
            }
            9 -> {
                val appContext = settingsStore.get() as Context
                val pathResolver = context.get() as PathResolver
                return ContextResolver(appContext, pathResolver)
            }
            10 -> {
                // The star-projected cast checks only that the value is a Map. Key and value types
                // are not checked here, so a wrongly typed entry fails only where it is used.
                val map = settingsStore.get() as Map<*, *>
                val mapHolder = context.get() as MapHolder
                return AdProvider(map, mapHolder)
            }
            11 -> {
                val configSource = settingsStore.get() as ConfigSource
                val sessionRepository = context.get() as SessionRepository
                return ConfigCombiner(configSource, sessionRepository)
            }
            12 -> {
                val adManager = settingsStore.get() as AdManager
                val weakCaches = context.get() as WeakCaches
                return AdMessage(adManager, weakCaches)
            }
            13 -> {
                val adRepository = settingsStore.get() as AdRepository
                val session = context.get() as Session
                // Ids 13 and 14 differ only in the trailing int passed to StateSwitcher: 0 for id
                // 13 and 1 for id 14.
                return StateSwitcher(adRepository, session, 0)
            }
            14 -> {
                val adRepository = settingsStore.get() as AdRepository
                val session = context.get() as Session
                return StateSwitcher(adRepository, session, 1)
            }
            else -> {
                // Every id outside 0–14 reaches this branch.
                val appContext = settingsStore.get() as Context
                val wallpaperFragment = context.get() as WallpaperFragment
                return WallpaperProvider(appContext, wallpaperFragment)
            }
        }
    }
}
