package app.wallpaper.ui2

import androidx.recyclerview.widget.GridLayoutManager
import net.garnovan.android.dynamicwallpapers.MainActivity

internal class FragmentRunnable(private val fragment: PicsumPhotosFragment, private val actionId: Int) : Runnable {

    override fun run() {
        // 0 schedules a wallpaper change with 0L, 1 sets up the mode spinner, and any other id
        // passes the span count to L1.
        when (actionId) {
            0 -> (fragment.activity as MainActivity?)?.scheduleUpdate(0L)
            1 -> (fragment.activity as MainActivity).setupModeSpinner(fragment.spinnerWallpaperMode)
            else -> (fragment.recyclerView.layoutManager as GridLayoutManager?)?.L1(fragment.getSpanCount())
        }
    }
}
