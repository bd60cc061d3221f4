/*
 * Builds one of thirteen kinds of object by a fixed id (config management, ad loading and
 * rendering, histogram reporting, and consent), reading up to four providers and casting each
 * value to what the branch needs. The when has no else branch, so ids 0–11 return from inside it,
 * and every other id falls through to the ConsentManager code after it. Many ad branches take an
 * AdManager as their first input, the same type that id 4 constructs. Id 2 is the only branch that
 * can assemble a whole object graph itself, when its injected reporter is null. Nothing is cached,
 * so each get() resolves its inputs and builds a new result.
 */
package app.di

import android.content.Context
import app.ads.AdNetwork
import app.ads.config.BannerConfig
import app.ads.request.RequestBuilder
import app.ads.request.RequestFactory
import app.ads.settings.AdSettings
import app.ads.settings.AdSizeResolver
import app.analytics.AnalyticsTracker
import app.cache.ConfigCacheLoader
import app.config.ConfigDatabaseOptions
import app.config.HistogramReporter
import app.config.HistogramReporterFactory
import app.config.Localizer
import app.config.ParserPreferences
import app.config.ReporterProvider
import app.consent.ConsentManager
import app.core.ConfigManager
import app.core.ConfigRepository
import app.core.FeatureFlags
import app.core.LocalStore
import app.core.UserSession
import app.data.AdCache
import app.data.AdProvider
import app.data.AdRepository
import app.data.ConfigLoader
import app.data.ConfigResult
import app.data.SessionRepository
import app.defaults.Defaults
import app.events.EventTracker
import app.histogram.ParsingHistogramReporter
import app.histogram.RepositoryLoader
import app.histogram.delegate.HistogramReporterDelegate
import app.net.ApiClient
import app.server.ServerConfig
import app.tracking.EventTrackerFactory
import app.ui.AgeRatingParser
import app.ui.HeaderSettingsRunnable
import app.ui.NoopRecurrentItemController
import app.ui.RecurrentItemController
import app.wallpaper.WallpaperSettings
import javax.inject.Provider
import layout.AdConfigStore
import layout.AdLoader
import layout.AdManager
import layout.AdParams
import layout.AdRenderer
import layout.AdRequester
import layout.BannerLoader
import layout.ErrorMessageTask
import layout.InputTypeApplier
import layout.NativeAdLoader
import layout.ScreenConfig

class SwitchingComponentProvider(
    val delegateFactory: Provider<Any>,
    val repositoryProvider: Provider<Any>,
    val sessionProvider: Provider<Any>,
    val eventTrackerProvider: Provider<Any>,
    val id: Int
) : Provider<Any> {
    override fun get(): Any {
        when (id) {
            0 -> {
                // All four providers are read in order. The third one's value goes only to c_2.w
                // and is left out of the ConfigManager.
                val service = delegateFactory.get() as ConfigLoader
                val repo = repositoryProvider.get() as ConfigRepository
                androidx.appcompat.app.c_2.w(sessionProvider.get())
                val tracker = eventTrackerProvider.get() as EventTracker
                return ConfigManager(service, repo, tracker)
            }
            1 -> {
                // The flag chooses between the real and the no-op controller. The other three
                // providers are read before the check, so their values are obtained even when
                // NoopRecurrentItemController is returned.
                val flags = delegateFactory.get() as Boolean
                val adLoader = repositoryProvider.get() as HeaderSettingsRunnable
                val adRenderer = sessionProvider.get() as WallpaperSettings
                val ageRating = eventTrackerProvider.get() as AgeRatingParser
                if (flags) {
                    return RecurrentItemController(adLoader, adRenderer, ageRating)
                } else {
                    return NoopRecurrentItemController()
                }
            }
            2 -> {
                // The nullable cast accepts a null from the first provider instead of throwing. A
                // null triggers the fallback below, and var lets the fallback replace it.
                var flags = delegateFactory.get() as HistogramReporter?
                val repo = repositoryProvider.get() as Context
                val session = sessionProvider.get() as HistogramReporterDelegate
                val tracker = eventTrackerProvider.get() as ParsingHistogramReporter
                // Builds a default reporter when none was injected
                if (flags == null) {
                    // Construction order matters: localStore, providerLike, userSession and
                    // errorReporter must exist before ConfigCacheLoader, which then feeds the
                    // second ServerConfig and EventTrackerFactory. ReporterSwitchingProvider with
                    // id 1 returns the injected parsing reporter itself on each get().
                    val localStore = ReporterSwitchingProvider(tracker, 1)
                    // The same Defaults.SCHEDULER value goes to both ConfigCacheLoader and the
                    // second ServerConfig.
                    val result = Defaults.SCHEDULER
                    val options = ConfigDatabaseOptions(true)
                    val userSession = Localizer(repo, options, "")
                    val providerLike = RepositoryLoader(1, ReporterProvider(localStore, 1))
                    // This ServerConfig wraps the injected delegate and serves as the error
                    // reporter for both the cache loader and EventTrackerFactory.
                    val errorReporter = ServerConfig(session)
                    val sessionStore = ConfigCacheLoader(userSession, result, errorReporter, providerLike)
                    val currentInstance = ServerConfig(null, sessionStore, result)
                    val reporterState = EventTrackerFactory(userSession, sessionStore, errorReporter, providerLike, currentInstance)
                    val parser = ParserPreferences(userSession)
                    // The fallback is built again on every get() that sees a null input, and
                    // nothing stores it. Two such calls therefore produce two separate graphs.
                    flags = HistogramReporterFactory(reporterState, parser, userSession)
                }
                return flags
            }
            3 -> {
                val flags = delegateFactory.get() as FeatureFlags
                val parsedValue = repositoryProvider.get() as UserSession
                val sessionRepository = sessionProvider.get() as LocalStore
                val configParsingManager = eventTrackerProvider.get() as ScreenConfig
                // SessionRepository takes the four values in provider order: flags, user session,
                // local store, then screen config.
                val configManager = SessionRepository(flags, parsedValue, sessionRepository, configParsingManager)
                return configManager
            }
            4 -> {
                val configCache = delegateFactory.get() as AdConfigStore
                val configRepository = repositoryProvider.get() as AnalyticsTracker
                val adCache = sessionProvider.get() as AdRequester
                val adSettings = eventTrackerProvider.get() as ConfigResult
                // Builds an AdManager from four inputs; ids 5 to 11 each expect an AdManager from
                // their first provider.
                val adHandler = AdManager(configCache, configRepository, adCache, adSettings)
                return adHandler
            }
            5 -> {
                val handler = delegateFactory.get() as AdManager
                val adLoader = repositoryProvider.get() as AdNetwork
                val adRenderer = sessionProvider.get() as AdCache
                val ageRating = eventTrackerProvider.get() as ApiClient
                // Ids 5 and 7 read the same four types in the same order but build AdParams and
                // AdRenderer respectively.
                val adParams = AdParams(handler, adLoader, adRenderer, ageRating)
                return adParams
            }
            6 -> {
                val adHandler = delegateFactory.get() as AdManager
                val adParams = repositoryProvider.get() as RequestFactory
                val adSettings = sessionProvider.get() as RequestBuilder
                // Unlike the other branches, id 6 passes the fourth provider itself to AdLoader,
                // so that input is never resolved here.
                val parserPreferences = AdLoader(
                    adHandler,
                    adParams,
                    adSettings,
                    eventTrackerProvider
                )
                return parserPreferences
            }
            7 -> {
                val adHandler = delegateFactory.get() as AdManager
                val adCacheManager = repositoryProvider.get() as AdNetwork
                val adParams = sessionProvider.get() as AdCache
                val adSettings = eventTrackerProvider.get() as ApiClient
                val adRendererFactory = AdRenderer(adHandler, adCacheManager, adParams, adSettings)
                return adRendererFactory
            }
            8 -> {
                val adManager = delegateFactory.get() as AdManager
                val configManager = repositoryProvider.get() as AdProvider
                val configRepository = sessionProvider.get() as AdSettings
                val timeStorage = eventTrackerProvider.get() as ApiClient
                // Ids 8 and 9 also share their inputs (AdManager, AdProvider, AdSettings,
                // ApiClient) and differ only in the type they construct.
                val configUpdater = InputTypeApplier(adManager, configManager, configRepository, timeStorage)
                return configUpdater
            }
            9 -> {
                val adManager = delegateFactory.get() as AdManager
                val localizer = repositoryProvider.get() as AdProvider
                val serverConfig = sessionProvider.get() as AdSettings
                val storeClient = eventTrackerProvider.get() as ApiClient
                val localeApplier = ErrorMessageTask(adManager, localizer, serverConfig, storeClient)
                return localeApplier
            }
            10 -> {
                val adManager = delegateFactory.get() as AdManager
                val insetsListener = repositoryProvider.get() as AdProvider
                val safeInsetsApplierFactory = sessionProvider.get() as AdNetwork
                // Here the fourth provider must supply a Boolean, not the ApiClient that ids 5, 7,
                // 8 and 9 expect from it.
                val context = eventTrackerProvider.get() as Boolean
                val context2 = NativeAdLoader(adManager, insetsListener, safeInsetsApplierFactory, context)
                return context2
            }
            11 -> {
                val adManager = delegateFactory.get() as AdManager
                val resourceProvider = repositoryProvider.get() as AdSizeResolver
                val bannerInitializer = sessionProvider.get() as LocalStore
                val repositoryFactory = eventTrackerProvider.get() as BannerConfig
                // BannerLoader takes its four inputs in provider order, with the banner config
                // last.
                val repositoryFactory2 = BannerLoader(adManager, resourceProvider, bannerInitializer, repositoryFactory)
                return repositoryFactory2
            }
        }
        // Any id other than 0–11 reaches this code. As in id 0, the third provider's value is
        // passed to c_2.w and left out of the result.
        val adManager = delegateFactory.get() as AdRepository
        val dispatcherService = repositoryProvider.get() as ConfigRepository
        androidx.appcompat.app.c_2.w(sessionProvider.get())
        val linkCache = eventTrackerProvider.get() as EventTracker
        val consentManager = ConsentManager(adManager, dispatcherService, linkCache)
        return consentManager
    }
}
