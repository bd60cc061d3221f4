/*
 * A singleton two-argument callback that builds a new SemaphoreSegment from an id and the previous
 * segment, passing 0 as the third argument.
 */
package app.sync

import callbacks.BiCallback
import kotlin.jvm.internal.r_2

public object SegmentCreatorCopy : r_2(
    2,
    Semaphores::class.java,
    "createSegment",
    "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;",
    1
), BiCallback<Long, SemaphoreSegment?, SemaphoreSegment> {
    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment =
        SemaphoreSegment(id, prev, 0)
}
