package app.wallpaper.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import net.garnovan.android.dynamicwallpapers.MainActivity
import net.garnovan.android.dynamicwallpapers.models.Configuration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts MainActivity as the launcher does. AndroidViewModelFactory keeps the first Application
 * it is given in a static field, and Robolectric makes a new Application for each test, so the
 * field is emptied first: otherwise SettingsViewModel would read an earlier test's preferences.
 */
fun startMainActivity(): MainActivity {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Saved as MainActivity saves it, so the next start opens with it. */
fun saveConfiguration(change: Configuration.() -> Unit) {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("Pref.Configuration", Gson().toJson(Configuration().apply(change))).commit()
}

/**
 * Answers the activity's pending permission request as the system does: the request is an
 * activity started for a result, and the result carries the names and the grant results.
 */
fun Activity.answerPermissionRequest(granted: Boolean) {
    val request = shadowOf(this).nextStartedActivityForResult
    val names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
    if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*names)
    val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent()
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { result }))
}
