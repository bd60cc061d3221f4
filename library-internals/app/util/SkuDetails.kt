/*
 * PriceInfo implements several callback, option and listener interfaces at once, and its companion
 * holds a lazily created shared instance beside fixed preset instances. Callers reach the shared
 * object through getInstance, while the constructors build separate objects from nothing, from a
 * JSON price description, or from repository, data source, scheduler and config inputs.
 */
package app.util

import android.graphics.Bitmap
import components.Component
import config.Config
import fg.k0_2
import loaders.LoadListener
import media.MediaCallback
import options.DoubleOption
import org.json.JSONObject
import repository.Repository
import scheduling.Scheduler
import settings.ValueType
import sources.DataSource

class PriceInfo : ImageHandler, Component, MediaCallback, DoubleOption, LoadListener, ValueType {
    companion object {
        @JvmField
        var instance: PriceInfo? = null

        @JvmField
        val defaultInstance: PriceInfo = PriceInfo()

        @JvmField
        val monthlyPriceFilter: k0_2 = k0_2(0)

        @JvmField
        val yearlyPriceFilter: k0_2 = k0_2(1)

        @JvmField
        val emptyDetails: PriceInfo = PriceInfo()

        @JvmField
        val nullDetails: PriceInfo = PriceInfo()

        @JvmField
        val unknownDetails: PriceInfo = PriceInfo()

        /**
         * Synchronized so concurrent first calls create only one object; since instance is a
         * public var, resetting it to null makes the next call build a new one.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): PriceInfo {
            if (instance == null) instance = PriceInfo()
            return instance!!
        }
    }

    constructor()

    /**
     * The opt getters return defaults instead of throwing, so JSON missing any of these keys still
     * constructs.
     */
    constructor(jo: JSONObject) {
        jo.optString("billingPeriod")
        jo.optString("priceCurrencyCode")
        jo.optString("formattedPrice")
        jo.optLong("priceAmountMicros")
        jo.optInt("recurrenceMode")
        jo.optInt("billingCycleCount")
    }

    constructor(
        repository: Repository,
        dataSource: DataSource,
        config: Config,
        scheduler: Scheduler,
        secondaryConfig: Config
    ) {
        LinkedHashMap<Any, Any>()
    }

    /**
     * A null value passes this cast, while any non-Bitmap value throws ClassCastException.
     */
    override fun accept(value: Any?) {
        val bitmap = value as Bitmap?
    }

    override fun initialValue(): Any = 0.0

    /**
     * Only doubles match, so 0.0 is accepted but the integer 0 is not, consistent with
     * initialValue.
     */
    override fun accepts(value: Any): Boolean = value is Double
}
