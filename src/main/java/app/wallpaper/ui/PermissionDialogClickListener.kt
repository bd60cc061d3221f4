/*
 * Handles OK on the permission dialog. It asks for storage permissions again when a rationale
 * applies; otherwise it opens this app's details page in system settings.
 */
package app.wallpaper.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import net.garnovan.android.dynamicwallpapers.MainActivity

class PermissionDialogClickListener(
    private val showRationale: Boolean, private val activity: MainActivity
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (showRationale)
            activity.requestStoragePermissions()
        else {
            try {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", "net.garnovan.android.dynamicwallpapers", null)
                }
                // Nothing launches when settingsLauncher is null.
                activity.settingsLauncher?.launch(intent)
            } catch (e: Exception) {
                // If the details screen cannot be launched, the general application settings list
                // is tried instead.
                activity.settingsLauncher?.launch(Intent(Settings.ACTION_APPLICATION_SETTINGS))
            }
        }
    }
}
