package app.ui

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * A [LinearSmoothScroller] that scrolls at the fixed [scrollSpeed] and snaps the
 * target view to the start.
 */
class SlowSmoothScroller(context: Context) :
    LinearSmoothScroller(context) {

    @JvmField
    val scrollSpeed: Float = 50F

    /**
     * -1 is LinearSmoothScroller.SNAP_TO_START: the target view ends aligned to the start edge.
     */
    override fun getVerticalSnapPreference(): Int = -1

    override fun getHorizontalSnapPreference(): Int = -1

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // Milliseconds per pixel: at 480 dpi this gives about 0.104 ms, so 1000 px takes about 104
        // ms.
        return scrollSpeed / displayMetrics.densityDpi
    }
}
