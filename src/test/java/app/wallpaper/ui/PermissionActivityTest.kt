/*
 * Checks how MainActivity handles storage access in LOCAL mode. When the request made at start is
 * denied, the activity shows one of two dialogs, depending on whether the system would show a
 * rationale. The rationale dialog's OK requests the permission again with code 1000, while the
 * other dialog's OK opens the app's settings page. A separate test feeds
 * onRequestPermissionsResult directly with two grants and checks that the pending list ends empty.
 */
package app.wallpaper.ui

import net.garnovan.android.dynamicwallpapers.Host
import net.garnovan.android.dynamicwallpapers.Host.answerPermissionRequest
import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import net.garnovan.android.dynamicwallpapers.MainActivity
import net.garnovan.android.dynamicwallpapers.R
import net.garnovan.android.dynamicwallpapers.models.Mode
import net.garnovan.android.dynamicwallpapers.models.Permission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A start in LOCAL mode without storage access, and the user denying it.
 */
@RunWith(RobolectricTestRunner::class)
class PermissionActivityTest {

    /**
     * Assigned by startAndDeny or by the test itself before any use.
     */
    private lateinit var activity: MainActivity

    /** Starts in LOCAL mode and denies the request made at start; [rationale] is what the system then reports. */
    private fun startAndDeny(rationale: Boolean) {
        Host.saveConfiguration { mode = Mode.LOCAL }
        activity = Host.startApp()
        shadowOf(activity).lastRequestedPermission.requestedPermissions
            .forEach { shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(it, rationale) }
        activity.answerPermissionRequest(granted = false)
        // Idling lets the activity show the dialog that follows the denial.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Not nullable: the cast throws if no dialog has been shown.
     */
    private val dialog get() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun deniedWithRationaleExplainsAndAsksAgain() {
        startAndDeny(rationale = true)
        assertEquals(activity.getString(R.string.msg_request_write_storage_permission),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val again = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, again.intent.action)
        assertEquals(1000, again.requestCode)
    }

    /** Below Android 10 two storage permissions are asked at once; granting both leaves none pending. */
    @Test
    fun bothOfTwoPermissionsGrantedLeaveNonePending() {
        Host.saveConfiguration { mode = Mode.LOCAL }
        activity = Host.startApp()
        // Whatever the start queued is cleared, then one entry is added for each of the two names
        // passed below, so a fully granted answer should remove both.
        activity.pendingPermissions.clear()
        repeat(2) { activity.pendingPermissions.add(Permission(false, true)) }
        activity.onRequestPermissionsResult(1000,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertTrue(activity.pendingPermissions.isEmpty())
    }

    @Test
    fun deniedForGoodLeadsToTheAppSettings() {
        startAndDeny(rationale = false)
        assertEquals(activity.getString(R.string.msg_never_ask_write_storage_permission),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings screen is opened for this app's own package, given as a package URI.
        assertEquals("package:net.garnovan.android.dynamicwallpapers", settings.dataString)
    }
}
