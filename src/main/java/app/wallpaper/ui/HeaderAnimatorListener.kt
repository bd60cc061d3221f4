package app.wallpaper.ui

import android.animation.Animator
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import kotlin.jvm.internal.Ref
import net.garnovan.android.dynamicwallpapers.MainActivity

/**
 * rotation is shared with the code that animates the icon and alternates between 0 and 180.
 */
class HeaderAnimatorListener(
    private val rotation: Ref.FloatRef,
    private val headerIcon: AppCompatImageView,
    private val activity: MainActivity,
    private val headerView: View
) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) {
        // nothing to do here
    }

    override fun onAnimationEnd(animation: Animator) {
        // hidden is read before the flip. Example: an animation from 0 ends at 180 and stores
        // true, and one from 180 ends at 0 and stores false.
        val hidden = rotation.element.toInt() == 0
        rotation.element = (rotation.element + 180) % 360
        // The icon tag mirrors the new rotation.
        headerIcon.tag = rotation.element
        val editor = activity.viewModel.preferences.edit()
        editor.putBoolean("Pref.HeaderSettingsHidden", hidden)
        editor.apply()
    }

    override fun onAnimationCancel(animation: Animator) {
        // nothing to do here
    }

    override fun onAnimationStart(animation: Animator) {
        // This is the same test as in onAnimationEnd, because rotation only changes when the
        // animation ends.
        val hidden = rotation.element.toInt() == 0
        // animate the header collapsing or expanding
        val parent = headerView.parent as ViewGroup
        // The transition takes the animator's duration, so the header resize runs in step with the
        // icon rotation.
        val transition = TransitionSet().run {
            addTransition(ChangeBounds())
            setDuration(animation.duration)
            this@run
        }
        TransitionManager.beginDelayedTransition(parent, transition)
        headerView.layoutParams = headerView.layoutParams.apply {
            // the expanded height is remembered in the view's tag: the layout's own height
            // (wrap_content), as the group's content still grows after it is first measured
            val fullHeight = if (headerView.tag == null) {
                height.also { height ->
                    headerView.tag = height
                }
            } else headerView.tag as Int
            height = if (hidden) 0 else fullHeight
        }
    }

}
