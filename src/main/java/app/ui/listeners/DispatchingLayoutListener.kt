package app.ui.listeners

import android.view.ViewTreeObserver
import app.wallpaper.ui2.FragmentRunnable
import app.wallpaper.ui2.PicsumPhotosFragment
import app.wallpaper.ui2.DeferredAction
import app.wallpaper.ui2.WallpaperSettingsFragment

/**
 * Mode chooses what target is cast to: 5 the Bing screen, any other value the Picsum screen, so a
 * target of the wrong type fails with ClassCastException on the first layout pass. Each mode
 * removes this listener on that pass and posts the span count update once.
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