package listeners

import android.view.View
import androidx.fragment.app.Fragment
import app.util.LinkUtils

/**
 * Click listener whose action is chosen by [kind]; [first] and [second] are the values that
 * action works on.
 */
class DelegatingClickListener(val kind: Int, val first: Any?, val second: Any?) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // "Get the paid version" of the purchase dialog: the paid app's store page.
            4 -> LinkUtils.openAppPage((first as Fragment).requireActivity(), second as String)
        }
    }
}
