package androidx.fragment.app

import androidx.activity.OnBackPressedCallback

/**
 * Back handling of a BaseActivity: back leaves the activity, whatever screen the fragment
 * container shows.
 */
class t0_2(private val activity: FragmentActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        activity.finish()
    }
}
