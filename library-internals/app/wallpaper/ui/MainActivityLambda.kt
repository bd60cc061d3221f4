/*
 * Single-argument callback whose type, fixed at construction, picks what it does: type 0 stores
 * the argument on the activity, and every other type posts an ActivityRunnable built with 1 to the
 * content view.
 */
package app.wallpaper.ui

import app.wallpaper.tasks.ActivityRunnable
import net.garnovan.android.dynamicwallpapers.MainActivity
import kotlin.jvm.internal.Lambda

class MainActivityLambda(
    private val activity: MainActivity, private val type: Int
) : Lambda<Unit>(1), (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        if (type == 0) {
            activity.pendingValue = p1
        } else {
            (p1 as Number).toInt()
            when (type) {
                1 -> activity.binding.apply {
                    contentView.post(
                        ActivityRunnable(activity, 1)
                    )
                }
                else -> activity.binding.apply {
                    contentView.post(
                        ActivityRunnable(activity, 1)
                    )
                }
            }
        }
    }
}
