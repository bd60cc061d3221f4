/*
 * Drives the Picsum screen of the full app. It covers picking Picsum in the mode spinner, the
 * photo list it loads, the grayscale and blur effects, and the interval saved in the
 * configuration. It also covers the error shown when the server is stopped and the reload once the
 * server is back. startOnPicsum opens the app and waits for a list with no effects; listed decides
 * when a list counts, by where its files are cached and by the effect suffix of their names.
 */
package app.picsum

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.wallpaper.ui2.PicsumPhotosFragment
import net.garnovan.android.dynamicwallpapers.Host
import net.garnovan.android.dynamicwallpapers.Host.view
import net.garnovan.android.dynamicwallpapers.MainActivity
import net.garnovan.android.dynamicwallpapers.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The Picsum screen from the program's start: mode switch, list, effects, interval, error and
 * reload, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class PicsumScreenTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Reading Host.server makes sure the test server runs before the app first loads a
            // list.
            Host.server
        }
    }

    /**
     * Null while another fragment fills the container.
     */
    private fun MainActivity.picsum() = supportFragmentManager.findFragmentById(R.id.fragment_container) as? PicsumPhotosFragment

    // The local broadcast bus outlives a test, so a list counts only once its files are in this
    // test's cache and carry the expected effects.
    private fun MainActivity.listed(effects: String) = picsum()?.wallpapers?.let { list ->
        list.size == 8 && list.all { it.localFile!!.parentFile == cacheDir && it.localFile!!.name.endsWith(effects) }
    } == true

    /**
     * Position 2 of the mode spinner is Picsum, as the list awaited next shows; files without
     * effects end in _grayscalefalse_blur0.
     */
    private fun startOnPicsum(): MainActivity {
        val activity = Host.startApp()
        // The mode spinner gets its entries in a post after the screen's view is created.
        Host.idleUntil { activity.findViewById<AdapterView<*>>(R.id.spinner_mode)?.adapter != null }
        activity.view<AdapterView<*>>(R.id.spinner_mode).setSelection(2)
        Host.idleUntil { activity.listed("_grayscalefalse_blur0") }
        return activity
    }

    @Test
    fun switchingToPicsumListsThePhotos() {
        // Counting starts before the app opens, so only this test's requests are checked.
        val start = Host.server.requests().size
        val activity = startOnPicsum()
        assertEquals(8, activity.view<RecyclerView>(R.id.recycler_view_wallpapers).adapter!!.itemCount)
        val requests = Host.server.requests().drop(start)
        // The list is requested as a page of 8, and each listed photo is then fetched at 1080 by
        // 1920 without effects.
        assertTrue(requests.any { it.matches(Regex("/v2/list\\?page=\\d+&limit=8")) })
        assertTrue(requests.containsAll(activity.picsum()!!.wallpapers.map { "/id/${it.id}/1080/1920" }))
    }

    @Test
    fun grayscaleAndBlurChangeWhatIsDownloaded() {
        val activity = startOnPicsum()
        // Ticking grayscale reloads the list at once, with ?grayscale added to each photo's
        // address.
        activity.view<View>(R.id.checkbox_picsum_photos_grayscale).performClick()
        Host.idleUntil { activity.listed("_grayscaletrue_blur0") }
        val gray = activity.picsum()!!.wallpapers.map { "/id/${it.id}/1080/1920?grayscale" }
        assertTrue(Host.server.requests().containsAll(gray))

        // A blur change only offers a snackbar. Its action reloads the list, now blurred at 3 and
        // still grayscale.
        activity.view<AdapterView<*>>(R.id.spinner_picsum_photos_blur).setSelection(3)
        Host.idleUntil { activity.findViewById<View>(com.google.android.material.R.id.snackbar_action) != null }
        activity.view<View>(com.google.android.material.R.id.snackbar_action).performClick()
        Host.idleUntil { activity.listed("_grayscaletrue_blur3") }
        val blurred = activity.picsum()!!.wallpapers.map { "/id/${it.id}/1080/1920?grayscale&blur=3" }
        assertTrue(Host.server.requests().containsAll(blurred))
    }

    @Test
    fun intervalIsKeptInTheConfiguration() {
        val activity = startOnPicsum()
        // Position 6 of the interval spinner is 120, which the saved configuration JSON keeps
        // under picsumphotos.recurrent.
        activity.view<AdapterView<*>>(R.id.spinner_picsum_photos_recurrent).setSelection(6)
        Host.idleUntil { activity.configuration.picsumPhotosRecurrent == 120 }
        val saved = PreferenceManager.getDefaultSharedPreferences(activity).getString("Pref.Configuration", "")!!
        assertTrue(saved.contains("\"picsumphotos.recurrent\":120"))
    }

    @Test
    fun stoppedServerShowsTheErrorAndReloadWorks() {
        val activity = startOnPicsum()
        val button = activity.view<View>(R.id.button_message)
        // With the server down, a refresh fails and shows the message with its button. Once the
        // server is back, the button reloads the list and hides again.
        Host.stopServer()
        try {
            activity.picsum()!!.onRefresh()
            Host.idleUntil { button.isShown }
            assertTrue(activity.view<TextView>(R.id.text_view_message).text.isNotBlank())
            Host.restartServer()
            button.performClick()
            Host.idleUntil { !button.isShown && activity.listed("_grayscalefalse_blur0") }
        } finally {
            // Restarts the server even when the test failed, so later tests have it; runCatching
            // keeps a failing restart here from hiding the test's own failure.
            runCatching { Host.restartServer() }
        }
    }
}
