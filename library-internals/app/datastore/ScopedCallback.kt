/*
 * Bundles a suspend update function, a CompletableDeferred, an optional CallbackState owner and a
 * CoroutineContext, and adds no behaviour to CallbackBase.
 */
package app.datastore

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred

class ScopedCallback<T : Any>(
    val callback: suspend (T) -> T,
    val handler: CompletableDeferred<T>,
    val owner: CallbackState<T>?,
    val methodSig: CoroutineContext
) : CallbackBase<T>()
