package app.wallpaper.ui2

import io.reactivex.functions.Consumer

/**
 * Adapts a Kotlin function to an RxJava Consumer by passing each value it receives to that
 * function. Every branch of the type switch makes the same call, so type does not change
 * behaviour.
 */
class FunctionConsumer(private val type: Int, private val `function`: (Any?) -> Any?) :
    Consumer<Any?> {
    override fun accept(t: Any?) {
        // Whatever the function returns is dropped.
        when (type) {
            0 -> {
                `function`(t)
            }

            1 -> {
                `function`(t)
            }

            2 -> {
                `function`(t)
            }

            3 -> {
                `function`(t)
            }

            4 -> {
                `function`(t)
            }

            5 -> {
                `function`(t)
            }

            6 -> {
                `function`(t)
            }

            else -> {
                `function`(t)
            }
        }
    }
}
