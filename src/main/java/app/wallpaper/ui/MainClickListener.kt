/*
 * Click handler for the main screen. Its action, fixed at construction, opens the navigation
 * drawer, toggles the header settings, or shows the power-management dialog.
 */
package app.wallpaper.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import net.garnovan.android.dynamicwallpapers.MainActivity
import net.garnovan.android.dynamicwallpapers.R

class MainClickListener(private val activity: MainActivity, private val action: Int) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> activity.binding.drawerLayout.openDrawer(GravityCompat.START)
            1 -> activity.toggleHeaderSettings(200L)
            else -> AlertDialog.Builder(activity).run {
                setTitle(R.string.app_name)
                setMessage(R.string.msg_power_management_restrictions)
                // OK starts the battery-optimization flow, which is action 0 of
                // BatteryDialogClickListener.
                setPositiveButton(
                    android.R.string.ok,
                    BatteryDialogClickListener(activity, 0)
                )
                // Cancel has no listener, so it only dismisses the dialog.
                setNegativeButton(android.R.string.cancel, null)
                // The neutral button opens the explanation dialog, which is action 1.
                setNeutralButton(
                    R.string.why,
                    BatteryDialogClickListener(activity, 1)
                )
                create()
            }.show()
        }
    }
}
