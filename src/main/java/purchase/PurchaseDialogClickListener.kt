package purchase

import android.view.View

/**
 * The purchase dialog's buttons, picked by [kind]: 0 the toolbar's close button dismisses the
 * dialog, 1 "watch a video" shows a rewarded ad and, once rewarded, closes the dialog.
 */
class PurchaseDialogClickListener(val fragment: PurchaseDialogFragment, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // Any kind other than 0 takes the rewarded-ad branch, not only 1.
            0 -> fragment.dismiss()
            else -> fragment.showRewardedAd { fragment.dismissAllowingStateLoss() }
        }
    }
}
