package app.picsum

import android.os.Looper
import java.time.Duration
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.wallpaper.ui2.PicsumPhotosFragment
import net.garnovan.android.dynamicwallpapers.MainActivity
import net.garnovan.android.dynamicwallpapers.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.ImageArchiveServer

/**
 * The Picsum screen from the program's start: MainActivity, mode switch, list, effects, interval,
 * error and reload, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class PicsumScreenTest {

    /**
     * The lifecycle library keeps the first test's Application in a static factory, which would
     * hand this test's activity a view model with the first test's preferences.
     */
    @Before
    fun forgetTheViewModelFactory() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }

    private fun startOnPicsum(): Pair<MainActivity, PicsumPhotosFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The mode spinner gets its entries in a post after the screen's view is created.
        settle { activity.findViewById<AdapterView<*>>(R.id.spinner_mode)?.adapter != null }
        activity.findViewById<AdapterView<*>>(R.id.spinner_mode).setSelection(2)
        settle { activity.supportFragmentManager.findFragmentByTag("PICSUM_PHOTOS") != null }
        val fragment = activity.supportFragmentManager.findFragmentByTag("PICSUM_PHOTOS") as PicsumPhotosFragment
        settle { fragment.wallpapers.size == 8 }
        return activity to fragment
    }

    private fun requestsSince(start: Int) = server.requests().drop(start)

    @Test
    fun switchingToPicsumListsThePhotos() {
        val start = server.requests().size
        val (activity, fragment) = startOnPicsum()
        assertEquals(8, activity.findViewById<RecyclerView>(R.id.recycler_view_wallpapers).adapter!!.itemCount)
        assertTrue(requestsSince(start).any { it.matches(Regex("/v2/list\\?page=\\d+&limit=8")) })
        val ids = fragment.wallpapers.map { it.id }
        assertTrue(requestsSince(start).containsAll(ids.map { "/id/$it/1080/1920" }))
        assertTrue(fragment.wallpapers.all { it.localFile!!.isFile })
    }

    @Test
    fun grayscaleAndBlurChangeWhatIsDownloaded() {
        val (activity, fragment) = startOnPicsum()
        val start = server.requests().size
        activity.findViewById<View>(R.id.checkbox_picsum_photos_grayscale).performClick()
        settle { fragment.wallpapers.all { it.localFile!!.name.endsWith("_grayscaletrue_blur0") } }
        assertEquals(8, requestsSince(start).count { it.endsWith("/1080/1920?grayscale") })

        activity.findViewById<AdapterView<*>>(R.id.spinner_picsum_photos_blur).setSelection(3)
        settle { activity.findViewById<View>(com.google.android.material.R.id.snackbar_action) != null }
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        settle { fragment.wallpapers.all { it.localFile!!.name.endsWith("_grayscaletrue_blur3") } }
        assertEquals(8, requestsSince(start).count { it.endsWith("/1080/1920?grayscale&blur=3") })
    }

    @Test
    fun intervalIsKeptInTheConfiguration() {
        val (activity, _) = startOnPicsum()
        activity.findViewById<AdapterView<*>>(R.id.spinner_picsum_photos_recurrent).setSelection(6)
        settle { activity.configuration.picsumPhotosRecurrent == 120 }
        val saved = PreferenceManager.getDefaultSharedPreferences(activity).getString("Pref.Configuration", "")!!
        assertTrue(saved.contains("\"picsumphotos.recurrent\":120"))
    }

    @Test
    fun stoppedServerShowsTheErrorAndReloadWorks() {
        val (activity, fragment) = startOnPicsum()
        val message = activity.findViewById<TextView>(R.id.text_view_message)
        val button = activity.findViewById<View>(R.id.button_message)
        server.stop()
        try {
            fragment.onRefresh()
            settle { button.visibility == View.VISIBLE }
            assertEquals(View.VISIBLE, message.visibility)
            assertTrue(message.text.isNotBlank())
        } finally {
            server = ImageArchiveServer.start(server.port())
        }
        button.performClick()
        settle { activity.findViewById<View>(R.id.group_loading_data).visibility == View.GONE }
        assertEquals(8, fragment.wallpapers.size)
        assertTrue(server.requests().any { it.startsWith("/v2/list") })
    }

    companion object {
        lateinit var server: ImageArchiveServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ImageArchiveServer.start(0)
            System.setProperty("api.bing.url", server.url())
            System.setProperty("api.picsum.url", server.url())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }

        /** Runs the main looper while background work finishes, until done holds or 30 s pass. */
        fun settle(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 30_000
            while (true) {
                // The clock moves on too, so that layout passes (and spinner selections) run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                if (done()) return
                if (System.currentTimeMillis() > end) throw AssertionError("timed out")
                Thread.sleep(20)
            }
        }
    }
}
