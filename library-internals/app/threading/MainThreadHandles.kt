/*
 * Produces Handlers whose messages are asynchronous where the platform allows it, so looper
 * synchronization barriers do not hold them back. createMainHandler chooses the route by API
 * level, and the initializer wraps a main-looper handler, turning any failure into null.
 */
package app.threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

internal object MainThreadHandles {
    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // Wrapper around the main-thread handler, or null when it cannot be created
        val mainHandler = runCatching {
            HandlerWrapper(createMainHandler(Looper.getMainLooper()))
        }.getOrNull()
    }

    fun createMainHandler(looper: Looper): Handler =
        if (Build.VERSION.SDK_INT >= 28) {
            // createAsync is static, so it is invoked reflectively with a null receiver.
            Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java
            ).invoke(null, looper) as Handler
        } else{
            try {
                val constructor: Constructor<Handler> = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
                // The arguments are the looper, no callback, and async set to true.
                constructor.newInstance(looper, null, true)
            } catch (ignored: NoSuchMethodException) {
                // Hidden constructor absent. Fall back to non-async constructor.
                Handler(looper)
            }
        }
    
}
