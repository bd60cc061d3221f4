package app.api

import android.util.Log
import app.errors.ListService
import io.reactivex.functions.Predicate

/**
 * Retry rule of a list request: logs the failure and lets the request be tried again.
 */
class RetryLogger(private val kind: Int, private val service: ListService) : Predicate<Throwable> {
    override fun test(error: Throwable): Boolean {
        // Every failure is logged with its stack trace before the retry.
        Log.w("WallpaperService", "$service request failed (kind $kind), retrying", error)
        // Always true, so no error type stops the retry.
        return true
    }
}
