package app.picsum

import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import app.job.WallpaperJobRunner
import com.google.gson.Gson
import java.util.Calendar
import net.garnovan.android.dynamicwallpapers.models.Configuration
import net.garnovan.android.dynamicwallpapers.models.Mode
import net.garnovan.android.dynamicwallpapers.models.PicsumPhotosWallpaper
import net.garnovan.android.dynamicwallpapers.services.WallpaperService
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.ImageArchiveServer

/**
 * PicsumResultHandler: a scheduled run through WallpaperService, and a failed download while
 * configuring and while scheduled.
 */
@RunWith(RobolectricTestRunner::class)
class PicsumResultHandlerTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val wallpaperManager = WallpaperManager.getInstance(context)

    private fun save(configuration: Configuration) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("Pref.Configuration", Gson().toJson(configuration)).commit()
    }

    /** Collects what is sent on the local broadcast action. */
    private fun receive(action: String): MutableList<Intent> {
        val intents = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { intents.add(intent) }
        }, IntentFilter(action))
        return intents
    }

    /** A runner whose own start does nothing: LOCAL mode with no folder. */
    private fun idleRunner(configuring: Boolean): WallpaperJobRunner {
        save(Configuration().apply { mode = Mode.LOCAL })
        return WallpaperJobRunner(context, configuring, null, null, "")
    }

    /** A photo the stand-in does not serve. */
    private fun missingPhoto() = PicsumPhotosWallpaper().apply { id = "5000"; url = ""; downloadUrl = "" }

    @Test
    fun scheduledRunSetsWallpapersWithTheEffectsAndSchedulesTheNextRun() {
        save(Configuration().apply {
            mode = Mode.PICSUM_PHOTOS; picsumPhotosGrayscale = true; picsumPhotosBlur = 2; picsumPhotosRecurrent = 30
        })
        val start = server.requests().size
        val service = Robolectric.setupService(WallpaperService::class.java)
        service.onStartJob(null)
        PicsumScreenTest.settle { shadowOf(service).isJobFinished }
        assertEquals(8, server.requests().drop(start).count { it.matches(Regex("/id/\\d+/1080/1920\\?grayscale&blur=2")) })
        assertNotNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM))
        assertNotNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_LOCK))
        assertNotNull(context.getSystemService(android.app.job.JobScheduler::class.java).getPendingJob(999))
    }

    @Test
    fun failedDownloadWhileConfiguringSendsTheError() {
        val got = receive("IntentReceiver.WallpapersPicsumPhotosGot")
        PicsumResultHandler(idleRunner(true), Intent("IntentReceiver.WallpapersPicsumPhotosGot"), Configuration(), false, 1)
            .invoke(listOf(missingPhoto()))
        PicsumScreenTest.settle { got.isNotEmpty() }
        assertNotNull(got[0].getStringExtra("Extra.Error"))
        assertNull(got[0].extras!!.get("Extra.Wallpapers"))
    }

    @Test
    fun failedDownloadInAScheduledRunReschedulesInAnHour() {
        val got = receive("IntentReceiver.RescheduleJOb")
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1
        PicsumResultHandler(idleRunner(false), Intent("IntentReceiver.WallpapersPicsumPhotosGot"), Configuration(), false, 1)
            .invoke(listOf(missingPhoto()))
        PicsumScreenTest.settle { got.isNotEmpty() }
        assertEquals(hour, got[0].getIntExtra("Extra.Hour", -1))
        assertNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM))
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
    }
}
