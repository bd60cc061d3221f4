/*
 * A Runnable whose type picks one UI task on the fragment's host activity or list: type 0 toggles
 * the header settings, type 1 sets up the mode spinner and any other type resizes the grid.
 */
package app.wallpaper.ui2

import androidx.recyclerview.widget.GridLayoutManager
import net.garnovan.android.dynamicwallpapers.MainActivity

class DeferredAction(private val fragment: WallpaperSettingsFragment, private val type: Int) :
    Runnable {
    override fun run() {
        when (type) {
            0 -> {
                // The nullable cast lets this do nothing once the fragment has no activity.
                val activity = fragment.activity as MainActivity?
                activity?.toggleHeaderSettings(0L)
            }

            1 -> {
                val activity = fragment.activity as MainActivity
                activity.setupModeSpinner(fragment.spinnerMode)
            }

            else -> {
                // spanCount is read when this runs, not when the Runnable was built.
                val layoutManager = fragment.recyclerView.layoutManager as GridLayoutManager?
                layoutManager?.spanCount = fragment.spanCount
            }
        }
    }
}
