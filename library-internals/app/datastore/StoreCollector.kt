/*
 * Forwards values for two kinds. Kind 0 unwraps store states and re-emits their payload to the
 * target collector. Any other kind stores each value into the target's c.
 */
package app.datastore

import kotlinx.coroutines.flow.FlowCollector

class StoreCollector(
    target: Any?,
    kind: Int
) : FlowCollector<Any?> {
    val kind = kind
    val target = target

    override suspend fun emit(value: Any?) {
        when(kind) {
            0 -> {
                val value = value as x0.l0_2<*>;
                // Only x0.c_2 values reach the target. x0.i_2 and x0.j_2 rethrow the exception
                // they hold, x0.m0_2 raises IllegalStateException, and any other state raises
                // f0_2.
                if(value !is x0.c_2) {
                    (value as? x0.i_2)?.run{
                        throw(this.a)
                    };
                    (value as? x0.j_2)?.run{
                        throw(this.a)
                    };
                    if(value is x0.m0_2) {
                        throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    };
                    throw androidx.fragment.app.f0_2()
                };
                (target as FlowCollector<Any?>).emit(value.a);
            }
            else -> {
                val value = value as j8.p_2;
                (target as j8.f0_2).c.set(value)
            }
        }
    }
}
