/*
 * Wraps a function as a LiveData Observer and forwards each new value to it. Equality and hashing
 * follow the wrapped function, so two adapters around the same function compare equal whatever
 * their kind.
 */
package app.wallpaper.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserverAdapter(private val kind: Int, private val function: (Any?) -> Any?) :
    Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> function.invoke(value)
            else -> function.invoke(value)
        }
    }

    override fun equals(other: Any?): Boolean {
        return when (kind) {
            0 -> {
                // Matches any Observer that is also a FunctionAdapter whose delegate equals this
                // function.
                other is Observer<*> && other is FunctionAdapter &&
                        function == other.getFunctionDelegate()
            }
            else -> {
                other is Observer<*> && other is FunctionAdapter &&
                        function == other.getFunctionDelegate()
            }
        }
    }

    override fun hashCode(): Int {
        return when (kind) {
            0 -> function.hashCode()
            else -> function.hashCode()
        }
    }

    override fun getFunctionDelegate(): Function<*> = function

}
