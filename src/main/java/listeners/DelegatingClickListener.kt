package listeners

import android.view.View

/**
 * Click listener whose action is chosen by [kind]; [first] and [second] are the values that
 * action works on.
 */
class DelegatingClickListener(val kind: Int, val first: Any?, val second: Any?) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
        }
    }
}
