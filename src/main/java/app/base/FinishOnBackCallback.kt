package app.base

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity

/**
 * Back handling of a BaseActivity: back leaves the activity, whatever screen the fragment
 * container shows.
 */
class FinishOnBackCallback(private val activity: FragmentActivity) : OnBackPressedCallback(true) {
    /**
     * This finishes directly instead of popping the fragment back stack, so back never steps
     * through earlier fragments.
     */
    override fun handleOnBackPressed() {
        activity.finish()
    }
}
