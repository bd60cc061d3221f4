/*
 * Base activity for the storage-permission flow. It reports which permissions are still denied and
 * handles the system's answer to request code 1000. Granted entries are dropped from
 * pendingPermissions. When none remain, the request's activity loads wallpapers; otherwise a
 * dialog hands the OK press to PermissionDialogClickListener, which either asks again or opens
 * settings. The requester must fill permissionRequest and pendingPermissions before the answer
 * arrives.
 */
package app.wallpaper.ui

import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AlertDialog
import app.base.BaseActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import net.garnovan.android.dynamicwallpapers.R
import net.garnovan.android.dynamicwallpapers.models.Permission

abstract class PermissionActivity : BaseActivity() {

    lateinit var permissionRequest: PermissionRequest
    val pendingPermissions = ArrayList<Permission>()

    /**
     * Returns one Permission for each permission not yet granted, in input order, and an empty
     * list when all are granted. The second argument is true when no rationale should be shown.
     */
    fun collectPermissionStates(permissions: ArrayList<String>): ArrayList<Permission> {
        val deniedList = ArrayList<Permission>()
        permissions.forEach {
            val state = ContextCompat.checkSelfPermission(this, it)
            if (state != PackageManager.PERMISSION_GRANTED) {
                val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, it)
                deniedList.add(Permission(false, !shouldShowRationale))
            }
        }

        return deniedList
    }

    /**
     * Final, so subclasses cannot replace this handling; other request codes only reach super.
     */
    final override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1000 -> {
                if (!pendingPermissions.isEmpty()) {
                    // Last index first, so a removal does not shift the entries still to visit.
                    permissions.indices.reversed().forEach { index ->
                        if (grantResults[index] == PackageManager.PERMISSION_GRANTED)
                            pendingPermissions.removeAt(index)
                    }
                }
                // permissionRequest is lateinit, so it must be set before a code-1000 result
                // arrives, otherwise this line throws.
                val activity = permissionRequest.activity
                if (pendingPermissions.isEmpty()) {
                    activity.loadWallpapers()
                } else {
                    // Below API 23 this is always false, which selects the never-ask message and
                    // the settings path.
                    val showRationale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && activity.shouldShowRequestPermissionRationale(permissionRequest.permissions[0] as String)
                    val text = if (showRationale)
                        R.string.msg_request_write_storage_permission
                    else
                        R.string.msg_never_ask_write_storage_permission
                    AlertDialog.Builder(activity).run {
                        setTitle(R.string.app_name)
                        // Not cancelable, so the user must press OK to go on.
                        setCancelable(false)
                        setMessage(text)
                        setPositiveButton(
                            android.R.string.ok,
                            PermissionDialogClickListener(showRationale, activity))
                        create()
                    }.show()
                }
            }
        }
    }

}
