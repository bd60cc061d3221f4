/*
 * Handles button presses on the power-management dialogs, with the behaviour picked by action at
 * construction. Action 0 first asks the user to exempt the app from battery optimization, and
 * falls back to the activity's autostart screens only when that request was not made. Action 1
 * shows an explanation, and any other action opens the app's store page and records that in
 * preferences.
 */
package app.wallpaper.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.util.LinkUtils
import app.wallpaper.dialog.AutoStartChooserDialog
import net.garnovan.android.dynamicwallpapers.MainActivity
import net.garnovan.android.dynamicwallpapers.R

class BatteryDialogClickListener(private val activity: MainActivity, private val action: Int) :
    DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        when (action) {
            0 -> {
                // Tracks whether the settings screen was opened, so the autostart fallback runs
                // only when it was not.
                var reqBatteryOptimizationsIgnored = false
                // request battery optimization ignore
                if (!activity.isBatteryOptimizationIgnored() &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ) {
                    val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                    // Launches only when some activity can handle the intent; otherwise the
                    // fallback below runs.
                    if (intent.resolveActivity(activity.packageManager) != null) {
                        val text = activity.getString(
                            R.string.msg_req_battery_optimization,
                            activity.getString(R.string.app_name)
                        )
                        // Cancelling the previous toast keeps repeated presses from queueing
                        // messages one after another.
                        activity.toast?.cancel()
                        activity.toast = Toast.makeText(activity, text, Toast.LENGTH_LONG)
                        activity.toast!!.show()
                        activity.startActivity(intent)
                        reqBatteryOptimizationsIgnored = true
                    }
                }
                if (!reqBatteryOptimizationsIgnored) {
                    // A single screen is opened directly, several go through a chooser, and an
                    // empty map does nothing.
                    if (activity.launchIntents.size == 1) {
                        activity.startActivity(activity.launchIntents.keys.first())
                    } else if (activity.launchIntents.size > 1) {
                        val dialog = AutoStartChooserDialog().apply {
                            title = this@BatteryDialogClickListener.activity.getString(R.string.app_name)
                            screens = this@BatteryDialogClickListener.activity.launchIntents
                        }
                        dialog.show(
                            activity.supportFragmentManager, AutoStartChooserDialog::class.java.name
                        )
                    }
                }
            }
            1 -> AlertDialog.Builder(activity).run {
                setMessage(R.string.msg_power_management_restrictions_explanation)
                // A null listener means OK just dismisses the dialog.
                setPositiveButton(android.R.string.ok, null)
                create()
            }.show()
            else -> {
                LinkUtils.openAppPage(activity,
                    "net.garnovan.android.dynamicwallpapers"
                )
                // apply() writes the flag in the background.
                activity.viewModel.preferences.edit().putBoolean("Pref.RatingHasPressedRate", true).apply()
            }
        }
    }

}
