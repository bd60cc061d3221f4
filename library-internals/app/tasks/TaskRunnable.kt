/*
 * Bundles many small jobs into one Runnable: the integer kind picks the branch that run() takes,
 * and three untyped slots (payload, argument, owner) mean something different in each branch. A
 * caller fills the slots to suit a kind and hands the instance to a thread, executor or Handler.
 * run() then casts each slot to the type that branch needs, so a slot holding the wrong type fails
 * with a ClassCastException at run time. Some branches chain: kind 2 computes a value and posts a
 * kind 1 instance to a Handler to deliver it, and kind 9 ends by posting its encoded output to the
 * UI thread.
 */
package app.tasks

import adevents.AdEventListener
import ads.AdActivity
import ads.AdController
import ads.AdModule
import app.adcolony.AdSession
import ads.AdStore
import ads.AdTask
import ads.AuroraAdModule
import ads.JsonData
import ads.MessageDispatcher
import ads.MessageListener
import ads.OmidSession
import ads.ProviderSignalTask
import ads.SdkHelpers
import ads.SdkMessage
import ads.SignalBatch
import ads.SignalCounter
import ads.SignalUtils
import ads.TextEncoding
import ads.TimedSignalTask
import android.content.ContentValues
import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.n_2
import androidx.work.impl.WorkDatabase
import androidx.work.o_2
import androidx.work.p_2
import async.TaskResult
import binders.SliderBinder
import callback.ResultCallback
import com.google.android.gms.tasks.TaskCompletionSource
import concurrent.SettableResult
import content.StateItem
import core.AdSdk
import crash.CrashReport
import font.FontRequestHandler
import futures.AsyncResult
import java.util.ArrayList
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.pow
import layouts.StateLayout
import listeners.WidthListener
import org.json.JSONArray
import org.json.JSONObject
import presenter.AdPresenter
import reports.ReportSendQueue
import scheduling.ConstraintScheduler
import statechange.StateSwitcher
import text.TypefaceTarget
import util.SdkUtils
import views.ViewHelper
import web.WebViewBridge
import widgets.TickSlider
import work.WorkCompletionListener
import work.WorkManagerCore
import work.WorkRunner

/**
 * No state is shared between instances; every branch works only on the objects passed in through
 * the three slots or reached through static SDK accessors.
 */
class TaskRunnable : Runnable {

    /**
     * Selects the branch in run(); values 0 to 20 have their own branches, and any other value
     * falls into the slider tick check.
     */
    var kind: Int
    /**
     * Payload, argument and owner have no fixed meaning; each branch of run() decides which of
     * them it reads and what type it casts each one to.
     */
    val payload: Any?
    val argument: Any?
    val owner: Any?

    constructor(kind: Int, owner: Any?, payload: Any?, argument: Any?) {
        // Takes the kind first, then the owner, payload and argument; kind 2 uses this form when
        // it builds its follow-up kind 1 task.
        this.kind = kind
        this.payload = payload
        this.owner = owner
        this.argument = argument
    }

    /**
     * Same fields as the first constructor, but the kind comes last. The position of the Int tells
     * the two apart, so swapping arguments silently fills the wrong slots.
     */
    constructor(payload: Any?, argument: Any?, owner: Any?, kind: Int) {
        this.kind = kind
        this.payload = payload
        this.owner = owner
        this.argument = argument
    }

    /**
     * Delegates to the kind-last constructor, so message becomes payload, ad becomes argument and
     * listener becomes owner, which is exactly what the kind 11 branch reads.
     */
    constructor(message: SdkMessage, ad: AdSession, listener: AdEventListener) : this(
        message,
        ad,
        listener,
        11
    )

    /**
     * Delegates to the kind-first constructor, so queue becomes owner, report becomes payload and
     * source becomes argument, matching what the kind 16 branch casts.
     */
    constructor(queue: ReportSendQueue, report: CrashReport, source: TaskCompletionSource<*>) : this(
        16,
        queue,
        report,
        source
    )

    // Each kind reads its own combination of payload, argument and owner.
    override fun run() {
        when (kind) {
            0 -> {
                // The safe call below skips the typeface when the handler's target is null.
                val font = payload as FontRequestHandler
                val typeface = argument as Typeface
                (font.target as TypefaceTarget?)?.applyTypeface(typeface)
                return
            }

            1 -> {
                val callback = payload as ResultCallback
                // In the chain started by kind 2, this runs on the Handler's thread and receives
                // the value the Callable produced, or null.
                callback.accept(argument)
                return
            }

            2 -> {
                // The result stays null when the Callable throws, so the callback still runs and
                // gets null instead of an error.
                var result: Any? = null
                try {
                    result = (payload as Callable<*>).call()
                } catch (ignored: Exception) {
                }

                val callback = argument as ResultCallback
                val handler = owner as Handler
                // Uses the kind-first constructor: kind 1, owner set to this instance, payload set
                // to the callback and argument set to the result. Kind 1 therefore calls
                // callback.accept(result) on the Handler's thread.
                handler.post(TaskRunnable(1, this, callback, result))
                return
            }

            3 -> {
                val computed: Boolean = try {
                    (owner as AsyncResult).get() as Boolean
                } catch (error: InterruptedException) {
                    // An interrupted or failed wait counts as true, so the listener is still told
                    // about the task with a true flag.
                    true
                } catch (error: ExecutionException) {
                    true
                }
                val cbManager = payload as WorkCompletionListener
                val taskId = argument as String
                cbManager.onExecuted(taskId, computed)
                return
            }

            4 -> {
                val completer = argument as SettableResult
                val worker = owner as WorkRunner
                try {
                    (payload as AsyncResult).get()
                    // Runs only after the payload future has completed. If that wait throws, the
                    // catch below fails the completer and the worker is never started.
                    p_2.c().a(WorkRunner.TAG, String.format("Starting work for %s", worker.workSpec.workerClassName))
                    val workerTask = worker.worker.startWork()
                    worker.innerFuture = workerTask
                    // The completer follows the worker's own future, so it finishes whenever the
                    // started work finishes.
                    completer.setFuture(worker.innerFuture)
                } catch (throwable: Throwable) {
                    // Catching Throwable turns any failure, including one thrown by startWork
                    // itself, into an exceptional completion instead of an uncaught error on this
                    // thread.
                    completer.setException(throwable)
                }
                return
            }

            5 -> {
                val worker = owner as WorkRunner
                val label = argument as String
                try {
                    // Blocks until the settable result completes, so this branch has to run where
                    // blocking is acceptable.
                    val result = (payload as SettableResult).get() as o_2?
                    if (result == null) {
                        p_2.c().b(
                            WorkRunner.TAG,
                            String.format(
                                "%s returned a null result. Treating it as a failure.",
                                worker.workSpec.workerClassName
                            )
                        )
                    } else {
                        p_2.c().a(
                            WorkRunner.TAG,
                            String.format("%s returned a %s result.", worker.workSpec.workerClassName, result)
                        )
                        // The worker's result is assigned only for a non-null value; in the null,
                        // cancelled and failed cases it keeps whatever value it had before.
                        worker.result = result
                    }
                } catch (ex: CancellationException) {
                    p_2.c().d(WorkRunner.TAG, String.format("%s was cancelled", label), ex)
                } catch (ex: InterruptedException) {
                    p_2.c().b(
                        WorkRunner.TAG,
                        String.format("%s failed because it threw an exception/error", label),
                        ex
                    )
                } catch (ex: ExecutionException) {
                    p_2.c().b(
                        WorkRunner.TAG,
                        String.format("%s failed because it threw an exception/error", label),
                        ex
                    )
                } finally {
                    // Runs on every path (success, null result, cancellation or failure), so the
                    // worker's finish handling happens exactly once per run of this branch.
                    worker.onWorkFinished()
                }
                return
            }

            6 -> {
                val database = payload as WorkDatabase
                // The lookup is keyed by the id held in argument; an unknown id gives null and
                // nothing is registered.
                val job = database.n().l(argument as String)
                if (job != null && job.hasConstraints()) {
                    val fallback = owner as ConstraintScheduler
                    // Holding the lock keeps the map, the set and the tracker update consistent
                    // with each other. The tracker is always handed the whole constrained set, not
                    // only the new job.
                    synchronized(fallback.lock) {
                        fallback.specsById[argument as String] = job
                        fallback.constrainedSpecs.add(job)
                        fallback.tracker.replace(fallback.constrainedSpecs)
                    }
                }
                return
            }

            7 -> {
                val search = payload as WorkManagerCore
                // Hands the id and the extra object in owner straight to the processor; this
                // branch does no checks of its own.
                search.processor.startWork(argument as String, owner as androidx.appcompat.app.d_2)
                return
            }

            8 -> {
                val completion = argument as TaskResult
                androidx.appcompat.app.c_2.w(payload)
                try {
                    val value = (owner as Callable<*>).call()
                    completion.setResult(value)
                } catch (ignored: CancellationException) {
                    completion.setCanceled()
                } catch (error: Exception) {
                    completion.setException(error)
                }
                return
            }

            9 -> {
                val controller = payload as AdController
                val value = argument as SignalCounter
                // A timeout above zero lets signals that are not ready be gathered in parallel.
                // Zero or less reads every source directly.
                val timeout = controller.signalTimeout
                val executor: ExecutorService = SignalUtils.executor
                val provider = controller.signalProvider()
                val savedState = controller.session().savedState
                val threadPool: ThreadPoolExecutor = SdkHelpers.threadPool
                // Drops this key from the saved state before it is merged, so it never reaches the
                // encoded output.
                savedState.removeKeys(arrayOf("ads_to_restore"))
                val deviceInfo = provider.deviceInfo()
                // Removes these device fields from the device info before merging, so none of them
                // appears in the encoded signals.
                deviceInfo.removeKeys(
                    arrayOf(
                        "data_path", "media_path", "temp_storage_path", "device_api", "display_dpi", "mac_address",
                        "memory_class", "memory_used_mb", "model", "arch", "timezone_ietf", "timezone_gmt_m",
                        "timezone_dst_m", "density", "dark_mode", "launch_metadata"
                    )
                )
                val collector = ArrayList<JsonData>(Arrays.asList(savedState, deviceInfo))
                if (timeout > 0L) {
                    // Signals that are not ready yet are collected with the timeout
                    val batch = SignalBatch()
                    // A ready source is read right away; one that is not ready gets a task that is
                    // bounded by the timeout and tagged 0 or 1 for the first or second source.
                    if (provider.firstSource.ready) {
                        collector.add(provider.firstSignals())
                    } else {
                        batch.add(ProviderSignalTask(provider, timeout, 0))
                    }
                    if (provider.secondSource.ready) {
                        collector.add(provider.secondSignals())
                    } else {
                        batch.add(ProviderSignalTask(provider, timeout, 1))
                    }
                    if (controller.timedSignalsEnabled) {
                        batch.add(TimedSignalTask(timeout))
                    } else {
                        // With timed signals turned off, the value is still added, built with -1
                        // instead of the timeout.
                        collector.add(SignalUtils.timedSignals(-1L))
                    }
                    // The batch is only run when at least one task was queued, so a provider with
                    // both sources ready and timed signals off adds no batch results.
                    if (!batch.tasks.isEmpty()) {
                        collector.addAll(batch.results())
                    }
                } else {
                    collector.add(provider.firstSignals())
                    collector.add(provider.secondSignals())
                    collector.add(SignalUtils.timedSignals(-1L))
                }
                // Extra signals are added last, after all collected sources, when the list is
                // merged into one object.
                collector.add(controller.extraSignals)
                val encoded = SdkUtils.merge(collector.toTypedArray<JsonData>())
                // The counter is incremented before it is written, so the first call writes 1, the
                // second 2, and so on across calls that share the same counter.
                SdkUtils.putInt(++value.count, encoded, "signals_count")
                val fallbackContext = AdSdk.context
                SdkUtils.putBoolean(
                    encoded,
                    "device_audio",
                    if (fallbackContext == null) false else SdkHelpers.isAudioActive(SdkHelpers.audioManager(fallbackContext))
                )
                // Drop null and empty entries before encoding
                synchronized(encoded.json) {
                    // Removes entries through the iterator while holding the JSON object's lock,
                    // which avoids a concurrent modification error. For example,
                    // {"a":"","b":[],"c":1} keeps only "c".
                    val keys = encoded.json.keys()
                    while (keys.hasNext()) {
                        val entry = encoded.opt(keys.next())
                        if (entry != null && (entry !is JSONArray || entry.length() != 0) &&
                            (entry !is JSONObject || entry.length() != 0) && entry != ""
                        ) {
                            continue
                        }
                        keys.remove()
                    }
                }
                val bytes = encoded.toString().toByteArray(TextEncoding.charset)
                val serialized = if (controller.customEncoding) {
                    SignalUtils.encode(bytes)
                } else {
                    // A flag of 0 is Base64.DEFAULT, so the output may contain line breaks and
                    // padding.
                    Base64.encodeToString(bytes, 0)
                }
                // The encoded string leaves this background branch only through this post to the
                // UI thread.
                SdkHelpers.runOnUiThread(AdTask(1, this, serialized))
                return
            }

            10 -> {
                val appContext = AdSdk.context
                // When the SDK context is not an AdActivity, the ad is torn down here; otherwise
                // the presenter is asked to show the entry named by the id in argument.
                if (appContext !is AdActivity) {
                    val ad = owner as AdSession
                    // The listener gets onClosed once and is then cleared, so a later close path
                    // cannot notify it a second time.
                    ad.listener?.let {
                        it.onClosed(ad)
                        ad.listener = null
                    }
                    ad.close()
                    (AdSdk.controller().adCache().ads as ConcurrentHashMap<Any, Any>).remove(ad.id)
                    AdSdk.controller().fullscreenShowing = false
                } else {
                    val controller = payload as AdPresenter
                    val audioSession = JsonData()
                    val id = argument as String
                    AdPresenter.show(appContext, audioSession, id)
                }
                val ad = owner as AdSession
                // Runs in both branches; the container is detached from the presenter and set to
                // null, so it is detached at most once.
                ad.container?.let {
                    (payload as AdPresenter).detach(it)
                    ad.container = null
                }
                return
            }

            11 -> {
                val action = (payload as SdkMessage).data
                val parent = argument as AdSession
                // An OMID session is created only if the ad has none and the message carries a
                // non-empty "iab" object; an existing session is never replaced.
                if (parent.omidSession == null) {
                    val omidAccess = action.getObject("iab")
                    if (!omidAccess.isEmpty()) {
                        parent.omidSession = OmidSession(omidAccess, parent.id)
                    }
                }
                parent.adId = action.getString("ad_id")
                action.getString("creative_id")
                parent.viewNetworkPassFilter = action.getString("view_network_pass_filter")
                val omidSession = parent.omidSession
                // Start is skipped when the session's state is already 2. An
                // IllegalArgumentException from start is logged and does not stop the onLoaded
                // call below.
                if (omidSession != null && omidSession.state != 2) {
                    try {
                        omidSession.start(null)
                    } catch (error: IllegalArgumentException) {
                        androidx.appcompat.app.c_2.u(
                            0,
                            0,
                            androidx.appcompat.app.c_2.f(
                                15,
                                "IllegalArgumentException when creating omid session"
                            ).c.toString(),
                            true
                        )
                    }
                }
                (owner as AdEventListener).onLoaded(parent)
                // onLoaded runs after the ids and the filter have been copied from the message
                // into the session.
                return
            }

            12 -> {
                val dispatcher = owner as MessageDispatcher
                val collectionName = payload as String
                val listeners: ArrayList<Any>
                // Copies the listener list under the lock and delivers outside it, so listeners
                // can register or unregister during delivery. With no list for the name, the
                // branch returns early.
                synchronized(dispatcher.listeners) {
                    val snapshot =
                        dispatcher.listeners[collectionName] as ArrayList<Any>? ?: return
                    listeners = ArrayList(snapshot)
                }

                val message = SdkMessage(argument as JsonData)
                for (listener in listeners) {
                    try {
                        (listener as MessageListener).onMessage(message)
                    } catch (error: RuntimeException) {
                        val builder = n_2(15)
                        (builder.c as StringBuilder).append(error.toString())
                        val text = builder.c.toString()
                        AdSdk.controller().logger().log(0, 0, text, true)
                        error.printStackTrace()
                        // The first listener that throws a RuntimeException is logged and ends
                        // delivery, so the listeners after it do not get this message.
                        break
                    }
                }
                return
            }

            13 -> {
                val base = payload as Context
                val appContext = base.applicationContext
                val request = argument as SdkMessage
                val moduleType = AdModule.TYPE
                val locator = AdSdk.controller().dispatcher()
                // Reads and then increments the dispatcher's counter, so each module gets the next
                // id. The two steps are not locked here.
                val id = locator.nextId
                locator.nextId = id + 1
                // A "type" of "aurora" picks the AuroraAdModule subclass; any other value,
                // including a missing one, picks the base module.
                val module = if (request.data.getString("type") == "aurora") {
                    AuroraAdModule(appContext, id, request)
                } else {
                    AdModule(appContext, id, request)
                }
                // The module is prepared before it is stored, so it is already prepared when it
                // can be looked up by its id.
                module.prepare()
                val context = owner as AdController
                context.modules[module.getModuleId()] = module
                return
            }

            14 -> {
                val repository = owner as AdStore
                val contentId = payload as String
                val values = argument as ContentValues
                // Locking on the store serialises this insert with any other code that locks the
                // same store object.
                synchronized(repository) {
                    SdkUtils.insert(contentId, values, repository.database)
                }
                return
            }

            15 -> {
                val visual = argument as View?
                if (visual != null) {
                    val helper = owner as ViewHelper
                }
                return
            }

            16 -> {
                val crash = owner as ReportSendQueue
                val report = payload as CrashReport
                crash.send(report, argument as TaskCompletionSource<*>)
                (crash.sendState.attempts as AtomicInteger).set(0)
                // The base gap is 60,000 ms divided by the allowed reports per minute. For
                // example, 10 per minute gives 6,000 ms.
                val baseline = (60_000.0 / crash.ratePerMinute)
                val multiplier = crash.backoffStep()
                // The gap grows as base raised to the backoff step and is capped at 3,600,000 ms,
                // one hour. With a 6,000 ms gap, base 2 and step 3, the delay is 48,000 ms, logged
                // as "48.00 s".
                val delay = (baseline * crash.base.toDouble().pow(multiplier)).coerceAtMost(3_600_000.0)
                val message =
                    "Delay for: " + String.format(Locale.US, "%.2f", delay / 1000.0) +
                            " s for report: " + report.reportId
                if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                    Log.d("FirebaseCrashlytics", message, null)
                }
                try {
                    // Sleeping blocks this thread for the whole delay, which spaces out the next
                    // work run on it. An interrupt ends the sleep early without an error.
                    Thread.sleep(delay.toLong())
                } catch (ignored: InterruptedException) {
                }
                return
            }

            17 -> {
                val web = payload as WebView
                // The URL is passed to the WebView unchanged.
                web.loadUrl(argument as String)
                return
            }

            18 -> {
                val helper = owner as WebViewBridge
                // Uses the static execute call, so the bridge instance in owner is not used for
                // the call itself.
                WebViewBridge.execute(payload as WebView, argument as String)
                return
            }

            19 -> {
                val load = payload as StateSwitcher
                val ticket = argument as StateItem
                // The target state is the id taken from the state item in argument, applied to the
                // layout in owner.
                load.switchTo(owner as StateLayout, ticket.stateId)
                return
            }

            20 -> {
                val size = owner as View
                val listener = argument as WidthListener
                // Reads the width at the time this runs. Before the view is laid out, width is 0.
                listener.invoke(size.width)
                return
            }

            else -> {
                val slider = argument as TickSlider
                val activeDrawable = slider.activeTickMarkDrawable
                if (activeDrawable != null || slider.inactiveTickMarkDrawable != null) {
                    // The tick check applies only when at least one tick drawable is set, and a
                    // missing drawable counts as width 0.
                    val totalTickCount = (slider.maxValue - slider.minValue).toFloat()
                    val maxDrawableWidth = maxOf(
                        slider.activeTickMarkDrawable?.intrinsicWidth ?: 0,
                        slider.inactiveTickMarkDrawable?.intrinsicWidth ?: 0
                    )
                    // The space needed is the widest tick drawable times (max − min). For example,
                    // min 0, max 10 and a 12 px tick need 120 px, which is more than a 100 px
                    // slider, so an error is recorded.
                    if (maxDrawableWidth * totalTickCount > slider.width) {
                        val validator = owner as SliderBinder
                        val log = validator.errorLog
                        if (log != null) {
                            var found = false
                            val iterator = log.entries.listIterator()
                            while (iterator.hasNext()) {
                                val throwable = iterator.next() as Throwable
                                // Matching on the message keeps the log to one overlap error no
                                // matter how often this check runs.
                                if (throwable.message == "Slider ticks overlap each other.") {
                                    found = true
                                    break
                                }
                            }
                            if (!found) {
                                // Nothing is recorded when the binder has no error log.
                                validator.errorLog?.add(Throwable("Slider ticks overlap each other."))
                            }
                        }
                    }
                }
                return
            }
        }
    }
}
