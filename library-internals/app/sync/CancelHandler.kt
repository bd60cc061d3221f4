/*
 * A completion callback that, when invoked with a throwable or null, releases the lock for the
 * waiter's owner; any mode other than 0 first stores that owner on the lock.
 */
package app.sync

import common.Done
import callbacks.BooleanCallback
import kotlin.jvm.internal.u_2

public class CancelHandler(
    val cont: SyncLock,
    val waiter: SemaphoreWaiter,
    val mode: Int
) : u_2<Done>(1), BooleanCallback<Throwable?, Done> {
    override fun invoke(it: Throwable?): Done {
        when (mode) {
            0 -> cont.release(waiter.owner)
            else -> {
                // Store the waiter's owner on the lock before releasing it
                SyncLock.ownerUpdater.set(cont, waiter.owner)
                cont.release(waiter.owner)
            }
        }
        return Done
    }
}
