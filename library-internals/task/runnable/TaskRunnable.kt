package task.runnable

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.r1_2
import androidx.fragment.app.y1_2
import com.facebook.imagepipeline.producers.f1_2
import com.google.android.gms.common.util.BiConsumer
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import config.ConfigSnapshot
import emoji.TaskCallback
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import logging.AdLogger
import provider.ProviderRepository
import request.AdRequest
import service.IntentHandlerService
import tasks.TaskContinuation

/**
 * Runs one of several deferred actions, picked by [kind], on up to three captured arguments.
 */
class TaskRunnable(
    @JvmField val kind: Int,
    @JvmField val arg1: Any?,
    @JvmField val arg2: Any?,
    @JvmField val arg3: Any?,
) : Runnable {
    override fun run() {
        // Each kind expects fixed argument types; a mismatch throws ClassCastException. Every kind
        // above 16 falls into the else branch.
        when (kind) {
            0 -> {
                val taskCallback = arg1 as TaskCallback
                val adLogger = arg2 as AdLogger
                val executorService = arg3 as ThreadPoolExecutor
                try {
                    val emojiProvider =
                        ProviderRepository.loadFontProvider(taskCallback.context as Context)
                            ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val fontLoader = emojiProvider.loader as FontLoader
                    // The executor is written under the loader's lock so code reading it under the
                    // same lock sees it.
                    synchronized(fontLoader.lock) {
                        fontLoader.executor = executorService
                    }
                    emojiProvider.loader.load(ConfigRepository(adLogger, executorService))
                } catch (e: Throwable) {
                    // Any failure, including a bad cast, is logged and then ends the executor's
                    // threads.
                    adLogger.logError(e)
                    executorService.shutdown()
                }
            }
            1 -> {
                val viewGroup = arg1 as ViewGroup
                val view = arg2 as View?
                val effect = arg3 as androidx.fragment.app.d_2
                viewGroup.endViewTransition(view)
                effect.c.a.c(effect)
            }
            2 -> {
                val inEntry = arg1 as y1_2
                val outEntry = arg2 as y1_2
                val transition = arg3 as androidx.fragment.app.n_2
                val inFragment = inEntry.c
                val outFragment = outEntry.c
                val isPop = transition.o
                val sharedElements: Map<String, View> = transition.n
                if (isPop) {
                    outFragment.getEnterTransitionCallback()
                } else {
                    inFragment.getEnterTransitionCallback()
                }
            }
            3 -> {
                val impl = arg1 as r1_2
                r1_2.j(arg2 as View?, arg3 as Rect)
            }
            4 -> {
                (arg1 as com.facebook.imagepipeline.producers.o_2).b.b(
                    arg2 as com.facebook.imagepipeline.producers.c_2,
                    arg3 as f1_2
                )
            }
            5 -> {
                val callable = arg1 as Callable<*>
                val executor = arg2 as Executor
                val taskCompletionSource = arg3 as TaskCompletionSource<Any>
                try {
                    (callable.call() as Task<Any>).continueWith(executor, TaskContinuation(1, taskCompletionSource))
                } catch (e: Exception) {
                    // A throwing callable or a non-Task result completes the source with that
                    // exception, so waiters are never left pending.
                    taskCompletionSource.setException(e)
                }
            }
            6 -> {
                val service = arg1 as IntentHandlerService
                val intent = arg2 as Intent
                val taskCompletionSource = arg3 as TaskCompletionSource<Any>
                try {
                    service.handleIntent(intent)
                } finally {
                    // This runs even when handleIntent throws, so waiters are released; the
                    // exception still leaves run afterwards.
                    taskCompletionSource.setResult(null)
                }
            }
            7 -> {
                val biConsumer = arg1 as BiConsumer<String?, ConfigSnapshot?>
                val key = arg2 as String?
                val configSnapshot = arg3 as ConfigSnapshot?
                biConsumer.accept(key, configSnapshot)
            }
            8 -> com.monetization.ads.exo.drm.f_2.a_2.f(
                arg1 as com.monetization.ads.exo.drm.f_2.a_2,
                arg2 as com.monetization.ads.exo.drm.f_2,
                arg3 as Exception
            )
            9 -> com.vungle.ads.internal.downloader.l_2.a(
                arg1 as com.vungle.ads.internal.downloader.l_2,
                arg2 as com.vungle.ads.internal.downloader.n_2,
                arg3 as com.vungle.ads.internal.downloader.i_2
            )
            10 -> com.vungle.ads.internal.load.e_2.b(
                arg1 as com.vungle.ads.internal.downloader.d_2,
                arg2 as com.vungle.ads.internal.load.j_2,
                arg3 as com.vungle.ads.internal.downloader.n_2
            )
            11 -> com.vungle.ads.internal.load.k_2.a(
                arg1 as com.vungle.ads.internal.load.l_2,
                arg2 as AdRequest,
                arg3 as com.vungle.ads.internal.network.j_2
            )
            12 -> com.vungle.ads.internal.load.k_2.b(
                (arg1 as com.vungle.ads.internal.load.l_2),
                arg2 as Throwable,
                arg3 as AdRequest
            )
            13 -> com.vungle.ads.internal.load.n_2.a(
                (arg1 as com.vungle.ads.internal.downloader.d_2),
                arg2 as com.vungle.ads.internal.downloader.n_2,
                arg3 as File
            )
            14 -> com.vungle.ads.internal.load.n_2.b(arg1 as File, arg2 as File, arg3 as File)
            15 -> com.vungle.ads.internal.network.l_2.a(
                arg1 as com.vungle.ads.internal.network.l_2,
                arg2 as String,
                arg3 as String
            )
}
