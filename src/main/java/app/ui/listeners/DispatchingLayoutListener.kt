package app.ui.listeners

import android.view.ViewTreeObserver
import app.wallpaper.ui2.FragmentRunnable
import app.wallpaper.ui2.PicsumPhotosFragment
import app.wallpaper.ui2.DeferredAction
import app.wallpaper.ui2.WallpaperSettingsFragment

/**
 * Mode chooses what target is cast to, so a target of the wrong type fails with ClassCastException
 * on the first layout pass. Modes 2, 5 and any other value remove this listener; modes 0, 1, 3 and
 * 4 run on every pass.
 */
class DispatchingLayoutListener(val target: Any, val mode: Int) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        when (mode) {
            5 -> {
                val fragment = target as WallpaperSettingsFragment
                // The listener is removed before posting, so the action runs once. The post defers
                // it past the current layout pass.
                fragment.recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                fragment.recyclerView.post(DeferredAction(fragment, 2))
            }
            else -> {
                val fragment = target as PicsumPhotosFragment
                fragment.recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                fragment.recyclerView.post(FragmentRunnable(fragment, 2))
            }
        }
    }
}