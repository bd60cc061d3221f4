package purchase

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import net.garnovan.android.dynamicwallpapers.R

/**
 * Base of the billing dialogs: a mask over the content that shows a message (loading, no items,
 * or the store's answer).
 */
abstract class BaseBillingFragment : DialogFragment() {

    var maskView: View? = null

    fun showMessage(resId: Int) {
        showMessage(getString(resId))
    }

    fun showMessage(message: CharSequence) {
        // Does nothing until maskView is set. A mask without the message view still turns visible.
        maskView?.apply {
            visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_view_mask_message)?.text = message
        }
    }
}
