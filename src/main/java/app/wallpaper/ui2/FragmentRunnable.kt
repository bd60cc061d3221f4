package app.wallpaper.ui2

import androidx.recyclerview.widget.GridLayoutManager
import net.garnovan.android.dynamicwallpapers.MainActivity

internal class FragmentRunnable(private val fragment: PicsumPhotosFragment, private val actionId: Int) : Runnable {

    override fun run() {
        // 0 collapses the header settings at once, 1 sets up the mode spinner, and any other id
        // applies the span count for the current orientation.
        when (actionId) {
            0 -> (fragment.activity as MainActivity?)?.toggleHeaderSettings(0L)
            1 -> (fragment.activity as MainActivity).setupModeSpinner(fragment.spinnerMode)
            else -> (fragment.recyclerView.layoutManager as GridLayoutManager?)?.spanCount = fragment.spanCount
        }
    }
}
