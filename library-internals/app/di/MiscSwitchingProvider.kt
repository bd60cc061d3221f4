/*
 * Builds one of six kinds of object chosen by a fixed id, reading up to three injected providers
 * and casting each value to the type its branch expects. Each get() call reads the providers
 * again, so nothing is cached between calls. If a provider is wired to a different id than
 * intended, the cast fails with ClassCastException at get time, not at construction. The id-4
 * branch hands one provider on unresolved instead of reading it.
 */
package app.di

import android.view.ContextThemeWrapper
import app.data.ConsentSettings
import app.histogram.HistogramConfiguration
import app.histogram.HistogramHolder
import app.histogram.ParsingHistogramReporter
import app.histogram.delegate.DefaultHistogramReporterDelegate
import app.inject.ProviderLike
import app.inject.internal.ProviderAdapter
import app.logging.AdLogger
import app.net.ApiClient
import app.net.ApiRequest
import app.state.ThemeStateSwitcher
import app.theme.ThemedContextWrapper
import javax.inject.Provider
import layout.ScreenConfig

class MiscSwitchingProvider(
    val context: Provider<Any>,
    val internalStorage: Provider<Any>,
    val dispatcherProvider: Provider<Any>,
    val id: Int
) : Provider<Any> {
    override fun get(): Any {
        when (id) {
            0 -> {
                // For id 0, the base wrapper, a theme resource id and a flag come from the three
                // providers. The flag picks the wrapper type, so true with id 7 gives
                // ThemedContextWrapper(base, 7).
                val baseContext = context.get() as ContextThemeWrapper
                val themeResId = internalStorage.get() as Int
                val isDark = dispatcherProvider.get() as Boolean
                if (isDark) {
                    return ThemedContextWrapper(baseContext, themeResId)
                } else {
                    return ContextThemeWrapper(baseContext, themeResId)
                }
            }
            1 -> {
                // The flag picks which of the other two providers supplies the switcher, and only
                // that one is called.
                val isMultiple = context.get() as Boolean
                if (isMultiple) {
                    return dispatcherProvider.get() as ThemeStateSwitcher
                } else {
                    return internalStorage.get() as ThemeStateSwitcher
                }
            }
            2 -> {
                val configuration = context.get() as HistogramConfiguration
                // Takes the shared default reporter from HistogramHolder rather than constructing
                // one, and passes it through AdLogger.checkProvided before returning it.
                val value = HistogramHolder.defaultReporter.value as ParsingHistogramReporter
                AdLogger.checkProvided(value)
                return value
            }
            3 -> {
                val configuration = context.get() as HistogramConfiguration
                // Returns a shared instance, so every call for id 3 yields the same object.
                return DefaultHistogramReporterDelegate.INSTANCE
            }
            4 -> {
                // Reuses the provider when it is already lazy, otherwise wraps it
                val lazyContext: ProviderLike = if (context is ProviderLike) context else ProviderAdapter(context)
                // Only internalStorage and dispatcherProvider are read eagerly here; context goes
                // on as a lazy handle.
                val first = internalStorage.get() as Boolean
                val second = dispatcherProvider.get() as Boolean
                return ScreenConfig(lazyContext, first, second)
            }
            else -> {
                // Every id outside 0–4, negative ones included, ends up here.
                val client = context.get() as ApiClient
                val t = internalStorage.get() as Boolean
                val version = dispatcherProvider.get() as ConsentSettings
                return ApiRequest(client, t, version)
            }
        }
    }
}
