/*
 * Acts as the error callback of a fetch and prints the throwable. While the runner is configuring,
 * it broadcasts the throwable's localized message on the given intent. Otherwise it asks for a run
 * one hour later, and both kind values reschedule the same way.
 */
package app.job

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class WallpaperErrorHandler(
    val owner: WallpaperJobRunner,
    val intent: Intent,
    val kind: Int
): (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val error = value as Throwable
        error.printStackTrace()
        if (owner.configuring) {
            intent.putExtra("Extra.Error", error.localizedMessage)
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent)
        } else {
            when (kind) {
                0 -> {
                    WallpaperJobRunner.rescheduleOnError(owner, owner.languageTag)
                }
                else -> {
                    WallpaperJobRunner.rescheduleOnError(owner, owner.languageTag)
                }
            }
        }
    }
}
