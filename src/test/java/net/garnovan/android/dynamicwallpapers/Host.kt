package net.garnovan.android.dynamicwallpapers

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import net.garnovan.android.dynamicwallpapers.models.Configuration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.ImageArchiveServer

/**
 * What the tests share: the stand-in image server (started before the application, whose API
 * holders read its address from the settings), the app's start, and waiting for its background
 * work while running the main looper.
 */
object Host {
    private var running: ImageArchiveServer? = null

    val server: ImageArchiveServer
        get() = running ?: ImageArchiveServer.start(0).also {
            running = it
            System.setProperty("api.bing.url", it.url())
            System.setProperty("api.picsum.url", it.url())
        }

    fun stopServer() = running?.stop()

    fun restartServer() {
        running = ImageArchiveServer.start(running!!.port())
    }

    /** Saves a Configuration as the app would, before the app starts. */
    fun saveConfiguration(change: Configuration.() -> Unit) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("Pref.Configuration", Gson().toJson(Configuration().apply(change))).commit()
    }

    fun startApp(): MainActivity {
        // The view model factory is a process-wide singleton holding the first test's
        // application; each test has an application of its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Runs the main looper until condition holds, failing after timeoutMs. */
    fun idleUntil(timeoutMs: Long = 60000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    fun <T : View> MainActivity.view(id: Int): T = findViewById(id)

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
}
