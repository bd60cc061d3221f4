/*
 * Packs many unrelated callbacks into one (Any?) -> Unit: invoke switches on variant, casts the
 * argument and the three stored values to the types that variant needs, and often calls a helper
 * that switches on variant again. The secondary constructors fix variants 17, 13 and 4; every
 * other variant comes through the primary constructor. Each variant reads receiver, callback and
 * initialConfig in its own way, so pairing the stored values with the wrong variant number fails
 * at the casts.
 */
package app.datastore

import layout.u0_2
import ads.RewardedAdHelper
import ads.RewardedLoadCallback
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.handleCoroutineException
import app.utils.bf_2
import app.utils.cf_2
import app.utils.d4_2
import app.utils.e4_2
import app.utils.f4_2
import app.utils.fg_2
import app.utils.l3_2
import app.utils.lc_2
import app.utils.o5_2
import app.utils.ud_2
import app.utils.x4_2

/**
 * Single-argument function whose behaviour is selected by [variant]; the other fields hold
 * the values each variant works on.
 */
@Suppress("UNCHECKED_CAST")
class InterstitialLoader(
    val variant: Int,
    val receiver: Any?,
    val callback: Any?,
    val initialConfig: Any?
) : Lambda<Unit>(1), (Any?) -> Unit {

    /**
     * Builds variant 17, which reaches the rewarded-ad branch of onChanged through the else case
     * of invoke, so its argument must be a Boolean.
     */
    constructor(onResult: (Boolean, Any?) -> Unit, adHelper: RewardedAdHelper, activity: Activity) :
        this(17, adHelper, activity, onResult)

    /**
     * Builds variant 13: the filter goes in receiver, the database in callback and the set that
     * collects results in initialConfig.
     */
    constructor(database: oc.m_2, filter: ia.b_2, ids: LinkedHashSet<*>) :
        this(13, filter, database, ids)

    /**
     * Builds variant 4, whose onEvent branch sends the packed option flags to onChange.
     */
    constructor(config: e4_2, resolver: lc.f_2, onChange: (Int) -> Unit) :
        this(4, onChange, config, resolver)

    override fun invoke(value: Any?) {
        // Variant 0 and variants 14 and 15 go to onError, 1 and 2 to updateDirection, and 4, 6 and
        // 9 to 12 to onEvent. Variants 8, 16, 17 and any other number not listed go to onChanged
        // and need a Boolean.
        when (variant) {
            0 -> onError(value as Throwable)
            1, 2 -> updateDirection(value as d4_2)
            3 -> {
                val onSize = receiver as (Any?) -> Any?
                val metrics = (callback as ViewGroup).resources.displayMetrics
                onSize(z4.a_2.Z0(value as o5_2, metrics, initialConfig as lc.f_2))
            }
            4, 6, 9, 10, 11, 12 -> onEvent(value)
            5 -> (receiver as u0_2).c.bindView(value as View, callback as x4_2, initialConfig as xa.o_2)
            7 -> {
                val longValue = (value as Number).toLong()
                z4.a_2.p(receiver as db.r_2, longValue, (callback as fg_2).t.a(initialConfig as lc.f_2) as ud_2)
            }
            8 -> onChanged(value as Boolean)
            13 -> {
                val cursor = (value as qc.h_2).a()
                // An empty cursor, or one that cannot move to its first row, adds nothing.
                // Otherwise every row is wrapped in an oc.i_2 before the predicate sees it.
                if (cursor.count != 0 && cursor.moveToFirst()) {
                    do {
                        val item = oc.i_2(callback as oc.m_2, cursor)
                        // Only rows that the predicate in receiver accepts add their d to the set,
                        // and equal values collapse into one entry because it is a set. Every row
                        // has c set, whether it was accepted or not.
                        if ((receiver as (Any?) -> Any?)(item) as Boolean) {
                            (initialConfig as MutableSet<Any?>).add(item.d)
                        }
                        item.c = true
                    } while (cursor.moveToNext())
                }
            }
            14, 15 -> onError(value as Throwable)
            else -> onChanged(value as Boolean)
        }
    }

    fun updateDirection(it: d4_2) {
        when (variant) {
            // Both branches store 1 when z4.a_2.A0 returns false and 0 when it returns true.
            // Variant 1 sets orientation and any other variant sets wrapDirection.
            1 -> (receiver as db.s_2).orientation =
                if (!z4.a_2.A0(callback as f4_2, initialConfig as lc.f_2)) 1 else 0
            else -> (receiver as db.d0_2).wrapDirection =
                if (!z4.a_2.A0(callback as f4_2, initialConfig as lc.f_2)) 1 else 0
        }
    }

    fun onChanged(enabled: Boolean) {
        when (variant) {
            8 -> {
                val divTabsAdapter = (receiver as db.b0_2).divTabsAdapter
                if (divTabsAdapter != null) {
                    callback as cb.g_2
                    val lastIndex = (initialConfig as cf_2).o.size - 1
                    // When enabled, the disabled set is empty. When disabled, it lists every tab
                    // index: three tabs give {0, 1, 2}, and zero tabs give the empty range 0..-1.
                    val pages: Set<Int> = if (enabled) LinkedHashSet() else (0..lastIndex).toMutableSet()
                    divTabsAdapter.d.setDisabledScrollPages(pages)
                }
            }
            else -> if (!enabled) {
                (initialConfig as (Boolean, Any?) -> Unit)(false, null)
            } else {
                val adHelper = receiver as RewardedAdHelper
                val activity = callback as Activity
                val onResult = initialConfig as (Boolean, Any?) -> Unit
                val adUnitRes = adHelper.adUnitRes
                // An adUnitRes of -1 is reported as a failure at once, with no request made. Any
                // other value is resolved to an ad unit id string, and the result reaches onResult
                // later through RewardedLoadCallback.
                if (adUnitRes != -1) {
                    val request = AdRequest.Builder().build()
                    val adUnitId = activity.getString(adUnitRes)
                    RewardedAd.load(activity, adUnitId, request, RewardedLoadCallback(onResult))
                } else {
                    onResult(false, null)
                }
            }
        }
    }


    @OptIn(InternalCoroutinesApi::class)
    fun onError(error: Throwable) {
        when (variant) {
            // Variant 0 first hands the error to receiver, then closes the channel so that no new
            // message can be sent while the leftovers are drained.
            0 -> {
                (receiver as (Throwable?) -> Unit)(error)
                val actor = callback as b8.w_2
                (actor.c as Channel<Any?>).close(error)
                // Hand every message still queued to the undelivered-element handler.
                while (true) {
                    // After close, tryReceive still yields buffered elements. Once the buffer is
                    // empty it returns a failed result, which getOrNull turns into null to end the
                    // loop.
                    val message = (actor.c as Channel<Any?>).tryReceive().getOrNull() ?: break
                    (initialConfig as (Any?, Throwable) -> Unit)(message, error)
                }
            }
            14 -> if (receiver !== eg.g_2.l) {
                (callback as eg.e_2).c
                androidx.appcompat.app.c_2.w(initialConfig)
                throw NullPointerException()
            }
            else -> {
                val onUndelivered = receiver as (Any?) -> Unit
                val context = initialConfig as CoroutineContext
                // When k4.b_2.n returns an exception, it is passed to handleCoroutineException
                // with the stored context instead of being thrown from this call.
                val exception = k4.b_2.n(onUndelivered, callback, null)
                if (exception != null) {
                    handleCoroutineException(context, exception)
                }
            }
        }
    }

    /**
     * Variant 12, and any other number that reaches this method outside the listed branches,
     * ignores event and passes receiver the value that callback resolves against initialConfig.
     */
    fun onEvent(event: Any?) {
        when (variant) {
            4 -> {
                val config = callback as e4_2
                val resolver = initialConfig as lc.f_2
                // Pack the three boolean options into bit flags.
                var flags = if (config.c.a(resolver) as Boolean) 1 else 0
                if (config.d.a(resolver) as Boolean) flags = flags or 2
                if (config.b.a(resolver) as Boolean) flags = flags or 4
                (receiver as (Int) -> Unit)(flags)
            }
            6 -> {
                val style = receiver as lc_2
                val resolver = callback as lc.f_2
                val longValue = (style.l.a(resolver) as Number).toLong()
                // Clamp the long value into the int range.
                val shifted = longValue shr 31
                // longValue shr 31 is 0 or -1 exactly when the value fits in an Int. So 100 stays
                // 100, 3_000_000_000 becomes Int.MAX_VALUE and -3_000_000_000 becomes
                // Int.MIN_VALUE.
                val textSize = if (shifted == 0L || shifted == -1L) {
                    longValue.toInt()
                } else if (longValue > 0L) {
                    Int.MAX_VALUE
                } else {
                    Int.MIN_VALUE
                }
                val view = initialConfig as db.w_2
                z4.a_2.m(view, textSize, style.m.a(resolver) as ud_2)
                // The resolved spacing is divided by the clamped size in float arithmetic, so 1.6
                // at size 16 gives 0.1.
                view.letterSpacing = (style.s.a(resolver) as Number).toDouble().toFloat() / textSize
            }
            9 -> {
                val div = receiver as cf_2
                val style = div.y
                val insets = style.q
                val lineHeight = style.p
                val resolver = callback as lc.f_2
                // Without an explicit line height, the font size is multiplied by 1.3 and
                // truncated; a size of 15 gives 19.
                val textHeight = if (lineHeight != null) {
                    (lineHeight.a(resolver) as Number).toLong()
                } else {
                    ((style.h.a(resolver) as Number).toFloat() * 1.3f).toLong()
                }
                // The total adds f and a from both inset sets to the text height: for example 19 +
                // 4 + 4 + 8 + 8 = 43. z4.a_2.X0 then converts this with the view's display metrics
                // before it becomes the layout height.
                var height = (insets.f.a(resolver) as Number).toLong() + textHeight
                height += (insets.a.a(resolver) as Number).toLong()
                val outerInsets = div.z
                height += (outerInsets.f.a(resolver) as Number).toLong()
                height += (outerInsets.a.a(resolver) as Number).toLong()
                val view: View = initialConfig as jc.d0_2
                val metrics = view.resources.displayMetrics
                view.layoutParams.height = z4.a_2.X0(height, metrics)
            }
            10 -> {
                val style = receiver as bf_2
                val resolver = callback as lc.f_2
                val longValue = (style.h.a(resolver) as Number).toLong()
                // Clamp the long value into the int range.
                val shifted = longValue shr 31
                // This is the same Int clamp as in variant 6, applied to h.
                val textSize = if (shifted == 0L || shifted == -1L) {
                    longValue.toInt()
                } else if (longValue > 0L) {
                    Int.MAX_VALUE
                } else {
                    Int.MIN_VALUE
                }
                val view = initialConfig as jc.h0_2
                z4.a_2.m(view, textSize, style.i.a(resolver) as ud_2)
                view.letterSpacing = (style.o.a(resolver) as Number).toDouble().toFloat() / textSize
                val lineHeight = style.p
                // A missing line height passes null to z4.a_2.p instead of a resolved value.
                z4.a_2.p(view, if (lineHeight != null) lineHeight.a(resolver) as Long? else null, style.i.a(resolver) as ud_2)
            }
            11 -> {
                val drawer = receiver as db.e_2
                val border = callback as l3_2
                drawer.a(initialConfig as lc.f_2, border)
                drawer.c.invalidate()
            }
            else -> (receiver as (Any?) -> Any?)((callback as lc.g_2).a(initialConfig as lc.f_2))
        }
    }
}
