/*
 * Holds one ParsingHistogramReporter and returns it as is for any id except 0. For id 0 it wraps
 * the reporter in a new DelegatingHistogramReporter, so that id needs the reporter to implement
 * HistogramReporterDelegate or the cast throws.
 */
package app.di

import app.histogram.ParsingHistogramReporter
import app.histogram.delegate.DelegatingHistogramReporter
import app.histogram.delegate.HistogramReporterDelegate
import javax.inject.Provider

class ReporterSwitchingProvider(
    parsingHistogramReporter: ParsingHistogramReporter,
    val id: Int
) : Provider<Any> {
    val value: Any = parsingHistogramReporter

    override fun get(): Any {
        when (id) {
            0 -> {
                val delegate = value as HistogramReporterDelegate
                return DelegatingHistogramReporter(delegate)
            }
            else -> {
                val reporter = value as ParsingHistogramReporter
                return reporter
            }
        }
    }
}
