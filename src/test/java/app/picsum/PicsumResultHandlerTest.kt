/*
 * Tests the Picsum path of the wallpaper job: a full scheduled run through WallpaperService
 * against the test server, and PicsumResultHandler given a photo the server does not serve, both
 * while configuring and during a scheduled run. Results leave through LocalBroadcastManager. So
 * receive registers a collector before the handler runs, and the tests idle the main looper until
 * the expected intent arrives. idleRunner builds a runner whose own start changes no wallpaper, so
 * only the handler's effects are seen.
 */
package app.picsum

import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.job.WallpaperJobRunner
import java.util.Calendar
import net.garnovan.android.dynamicwallpapers.Host
import net.garnovan.android.dynamicwallpapers.models.Configuration
import net.garnovan.android.dynamicwallpapers.models.Mode
import net.garnovan.android.dynamicwallpapers.models.PicsumPhotosWallpaper
import net.garnovan.android.dynamicwallpapers.services.WallpaperService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * PicsumResultHandler: a scheduled run through WallpaperService, and a failed download while
 * configuring and while scheduled.
 */
@RunWith(RobolectricTestRunner::class)
class PicsumResultHandlerTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val wallpaperManager = WallpaperManager.getInstance(context)

    /** Collects what is sent on the local broadcast action. */
    private fun receive(action: String): MutableList<Intent> {
        // The receiver appends to the list that is returned, so the caller sees intents that
        // arrive after this call. The bus delivers them on the main looper, hence the idling in
        // the tests.
        val intents = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { intents.add(intent) }
        }, IntentFilter(action))
        return intents
    }

    /** A runner whose own start sets no wallpaper: LOCAL mode with no folder only schedules its next run. */
    private fun idleRunner(configuring: Boolean): WallpaperJobRunner {
        Host.saveConfiguration { mode = Mode.LOCAL }
        return WallpaperJobRunner(context, configuring, null, null, "")
    }

    /** A photo the stand-in does not serve. */
    private fun missingPhoto() = PicsumPhotosWallpaper().apply { id = "5000"; url = ""; downloadUrl = "" }

    @Test
    fun scheduledRunSetsWallpapersWithTheEffectsAndSchedulesTheNextRun() {
        Host.saveConfiguration {
            mode = Mode.PICSUM_PHOTOS; picsumPhotosGrayscale = true; picsumPhotosBlur = 2; picsumPhotosRecurrent = 30
        }
        // Counting starts here, so requests made before this run are skipped.
        val start = Host.server.requests().size
        val service = Robolectric.setupService(WallpaperService::class.java)
        service.onStartJob(null)
        Host.idleUntil { shadowOf(service).isJobFinished }
        // Expects eight downloads, each with the configured effects in its query; for example,
        // grayscale with blur 2 gives /id/N/1080/1920?grayscale&blur=2.
        assertEquals(8, Host.server.requests().drop(start).count { it.matches(Regex("/id/\\d+/1080/1920\\?grayscale&blur=2")) })
        assertNotNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM))
        assertNotNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_LOCK))
        // A pending job 999 shows that the next run was scheduled after this one.
        assertNotNull(context.getSystemService(android.app.job.JobScheduler::class.java).getPendingJob(999))
    }

    @Test
    fun failedDownloadWhileConfiguringSendsTheError() {
        val got = receive("IntentReceiver.WallpapersPicsumPhotosGot")
        val intent = Intent("IntentReceiver.WallpapersPicsumPhotosGot")
        // The handler sends the very intent it was given, so the test can find that instance in
        // the collected list.
        PicsumResultHandler(idleRunner(true), intent, Configuration(), false, 1).invoke(listOf(missingPhoto()))
        // The bus is shared with earlier tests' runners, so this handler's own intent is looked for.
        Host.idleUntil { intent in got }
        // A failure carries an error text and no wallpaper list.
        assertNotNull(intent.getStringExtra("Extra.Error"))
        assertNull(intent.extras!!.get("Extra.Wallpapers"))
    }

    @Test
    fun failedDownloadInAScheduledRunReschedulesInAnHour() {
        val runner = idleRunner(false)
        // Registered after the runner's start, so only the handler's rescheduling is received.
        val got = receive("IntentReceiver.RescheduleJOb")
        // The expected extra is the current hour of the day plus one, read before the handler
        // runs.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1
        PicsumResultHandler(runner, Intent("IntentReceiver.WallpapersPicsumPhotosGot"), Configuration(), false, 1)
            .invoke(listOf(missingPhoto()))
        Host.idleUntil { got.isNotEmpty() }
        assertEquals(hour, got[0].getIntExtra("Extra.Hour", -1))
        // The failed download leaves the home wallpaper unset.
        assertNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM))
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Reading Host.server makes sure the test server exists before any test sends it a
            // request.
            Host.server
        }
    }
}
