/*
 * Checks the daily change job with id 999. Switching the enable control from the UI must schedule
 * or cancel it, other modes must use their interval, and a scheduled Bing run must set both
 * wallpapers and schedule the next run. A failed fetch must retry after 60 minutes, and a boot
 * broadcast must schedule the job only when the saved configuration is enabled. Latency is checked
 * in whole minutes against a count made the same way the app counts, allowing one minute less in
 * case the clock rolls over between the two counts.
 */
package net.garnovan.android.dynamicwallpapers

import android.app.WallpaperManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import net.garnovan.android.dynamicwallpapers.Host.view
import net.garnovan.android.dynamicwallpapers.models.Mode
import net.garnovan.android.dynamicwallpapers.services.WallpaperService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.jobs.JobHost
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ScheduleTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            Host.server
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The scheduler is fetched from the current application each time, because each test has an
     * application of its own.
     */
    private val scheduler get() = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

    /** Minutes from now until the next hour:minute, as the app counts them. */
    private fun minutesUntil(hour: Int, minute: Int): Long {
        val now = Calendar.getInstance()
        val nowMinutes = now[Calendar.HOUR_OF_DAY] * 60 + now[Calendar.MINUTE]
        // Worked example: at 07:40 with a target of 07:30, diff is -10, so the result is 1430. At
        // exactly 07:30, diff is 0 and the result is a full 1440.
        val diff = hour * 60 + minute - nowMinutes
        return (if (diff > 0) diff else diff + 24 * 60).toLong()
    }

    private fun assertLatencyMinutes(expected: Long) {
        // The !! fails the test if no job 999 is pending.
        val job = scheduler.getPendingJob(999)!!
        // A minute may roll over between the app's count and this one.
        val minutes = job.minLatencyMillis / 60000
        assertTrue("latency $minutes min, expected $expected", minutes == expected || minutes == expected - 1)
    }

    /** Schedules the job as MainApplication does for 06:00, and starts it as the host would. */
    private fun runJob(): WallpaperService {
        (app as MainApplication).scheduleJob(6, 0, "")
        // The job scheduled for 06:00 is started through JobHost under id 999, and the returned
        // service is cast to WallpaperService.
        return JobHost.run(app, 999) as WallpaperService
    }

    @Test
    fun enablingSchedulesTheDailyChangeAndDisablingCancelsIt() {
        // 7 * 60 + 30 = 450 minutes after midnight, which is 07:30.
        Host.saveConfiguration { timeInDay = 7 * 60 + 30 }
        val activity = Host.startApp()
        activity.view<View>(R.id.switch_enable).performClick()
        Host.idleUntil { scheduler.getPendingJob(999) != null }
        assertEquals(activity.getString(R.string.status_scheduled), activity.view<TextView>(R.id.text_view_status).text)
        assertLatencyMinutes(minutesUntil(7, 30))
        assertTrue(PreferenceKeys.savedEnabled(app))

        activity.view<View>(R.id.switch_enable).performClick()
        Host.idleUntil { scheduler.getPendingJob(999) == null }
        assertEquals(activity.getString(R.string.status_not_scheduled), activity.view<TextView>(R.id.text_view_status).text)
    }

    @Test
    fun otherModesRunAfterTheirInterval() {
        // With PICSUM_PHOTOS, the latency is the 120-minute interval, not a time of day.
        Host.saveConfiguration { mode = Mode.PICSUM_PHOTOS; picsumPhotosRecurrent = 120 }
        val activity = Host.startApp()
        activity.view<View>(R.id.switch_enable).performClick()
        Host.idleUntil { scheduler.getPendingJob(999) != null }
        assertLatencyMinutes(120)
    }

    @Test
    fun scheduledBingRunSetsHomeAndLockAndSchedulesTheNext() {
        Host.saveConfiguration { enabled = true; homeIndex = 1; lockIndex = 2; timeInDay = 6 * 60 }
        val wallpapers = shadowOf(WallpaperManager.getInstance(app))
        val service = runJob()
        Host.idleUntil { shadowOf(service).isJobFinished }
        assertTrue(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM) != null)
        assertTrue(wallpapers.getBitmap(WallpaperManager.FLAG_LOCK) != null)
        Host.idleUntil { scheduler.getPendingJob(999) != null }
        assertLatencyMinutes(minutesUntil(6, 0))
        // Starting from a fresh preference store, one successful set brings the rating count from
        // 0 to 1.
        assertEquals(1, PreferenceKeys.ratingSetCount(app))
    }

    @Test
    fun failedFetchTriesAgainInAnHour() {
        Host.saveConfiguration { enabled = true }
        // With the server down, the fetch fails. The finally block restarts it on the same port,
        // so later tests reach the address already stored in the system properties.
        Host.stopServer()
        try {
            runJob()
            Host.idleUntil { scheduler.getPendingJob(999) != null }
            assertLatencyMinutes(60)
        } finally {
            Host.restartServer()
        }
    }

    @Test
    fun bootWithAnEnabledConfigurationSchedulesTheChange() {
        Host.saveConfiguration { enabled = true; mode = Mode.LOCAL; localRecurrent = 120 }
        // A boot broadcast with an enabled LOCAL configuration schedules the job after
        // localRecurrent minutes.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        Host.idleUntil { scheduler.getPendingJob(999) != null }
        assertLatencyMinutes(120)

        // The first job is cancelled so the null check below concerns only the second broadcast.
        scheduler.cancelAll()
        Host.saveConfiguration { enabled = false }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // A condition that is always true runs the main looper once, letting the broadcast be
        // handled before the check.
        Host.idleUntil { true }
        assertNull(scheduler.getPendingJob(999))
    }
}
