package logging

import android.util.Log

/**
 * Debug logger that writes every message under one tag.
 */
class TagLogger(private val tag: String) {
    fun d(message: String) {
        // Goes straight to Log.d, so output depends on the device's log level.
        Log.d(tag, message)
    }
}
