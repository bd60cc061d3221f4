/*
 * Drains queued messages one at a time: each pass checks that the scope cast from makerjsFn.a is
 * still active and feeds one message from the channel in c to the suspend consumer in b, until the
 * counter in d drops to zero.
 */
package app.datastore

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive

/** Consumes the queued messages of [makerjsFn] until none remain. */
class ChildJobCoroutine(val makerjsFn: b8.w_2) {
    @Suppress("UNCHECKED_CAST")
    suspend fun run() {
        // The count must be positive on entry, because the do-while always takes one message
        // before it decrements.
        check((makerjsFn.d as AtomicInteger).get() > 0)
        do {
            (makerjsFn.a as CoroutineScope).ensureActive()
            val consume = makerjsFn.b as suspend (Any?) -> Unit
            consume((makerjsFn.c as Channel<Any?>).receive())
        } while ((makerjsFn.d as AtomicInteger).decrementAndGet() != 0)
    }
}
