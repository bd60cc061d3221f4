/*
 * Wraps one wallpaper change as an RxJava Action so it can run on a scheduler; run forwards the
 * stored arguments to ConfigurationLoader.setWallpaper.
 */
package app.wallpaper.ui2

import android.app.WallpaperManager
import android.content.Context
import app.config.ConfigurationLoader
import io.reactivex.functions.Action

class WallpaperSetAction(
    private val context: Context,
    private val wallpaperManager: WallpaperManager,
    private val file: Any,
    private val isLock: Boolean,
    private val portraitMode: Boolean
) :
    Action {
    override fun run() {
        // The call gets the application context rather than the caller's. Anything it throws
        // reaches the enclosing Completable as an error.
        ConfigurationLoader.setWallpaper(
            context.applicationContext,
            wallpaperManager,
            file,
            isLock,
            portraitMode
        )
    }
}
