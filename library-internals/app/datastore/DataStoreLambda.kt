/*
 * Implements a two-argument suspending lambda as a hand-written state machine over a shared store.
 * invoke builds a fresh copy through create, which keeps the flow collector in L$0, and then runs
 * invokeSuspend. Inside, label records whether the flow collection has yet to start or is being
 * resumed.
 */
package app.datastore

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.flow.FlowCollector

class DataStoreLambda(store: x0.k0_2<*>, completion: Continuation<Any?>?) : ed.g_2(2, completion), (Any?, Any?) -> Any? {
    /**
     * 0 means setup has not run; 1 means collection was started and this is a resume; any other
     * value reaches the error branch.
     */
    var label = 0
    var `L$0`: Any? = null
    val store = store

    /**
     * Each call runs on a fresh instance from create, so label and L$0 are never shared between
     * invocations; Unit is the first resume value.
     */
    override operator fun invoke(flowCollector: Any?, continuation: Any?): Any? = (create(
        flowCollector as FlowCollector<*>,
        continuation as Continuation<*>
    ) as DataStoreLambda).invokeSuspend(Unit)

    override fun invokeSuspend(value: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                cg.v.x0(value)
                val collector = `L$0` as FlowCollector<*>
                val closed = store.g.a() as x0.l0_2<*>;
                // When the current value of store.g is not an x0.c_2, it is wrapped and handed to
                // store.i.l before the flow is built.
                if(closed !is x0.c_2) {
                    val result = x0.n_2(closed);
                    store.i.l(result)
                }

                val s = x0.u_2(closed, null)
                val closedOrReplaced = j8.c0_2(store.g, s, 1)
                val flow = nb.e_2(closedOrReplaced, 0)
                // label is set before collecting, so if c returns COROUTINE_SUSPENDED the later
                // resume takes branch 1 and does not repeat the setup.
                label = 1
                if (flow.c(collector, this) === suspended) {
                    return suspended
                }
            }
            1 -> cg.v.x0(value)
            else -> throw IllegalStateException(
                "call to 'resume' before 'invoke' with coroutine"
            )
        }
        return Unit
    }

    override fun create(flowCollector: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = DataStoreLambda(store, completion as Continuation<Any?>)
        lambda.`L$0` = flowCollector
        return lambda
    }
}
