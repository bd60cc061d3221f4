/*
 * Runs the wallpaper job in LOCAL mode against folders in a temporary directory. One test serves a
 * folder holding a single PNG through FolderDocumentsProvider as a document tree and checks that
 * both screens get that picture. The other points the configuration at an empty folder and at a
 * missing one, and checks that the job still finishes and leaves its next run scheduled.
 */
package app.job

import net.garnovan.android.dynamicwallpapers.Host
import android.app.WallpaperManager
import android.app.job.JobScheduler
import androidx.preference.PreferenceManager
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import net.garnovan.android.dynamicwallpapers.models.Mode
import net.garnovan.android.dynamicwallpapers.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.documents.FolderDocumentsProvider
import stubs.jobs.JobHost

/**
 * The scheduled job in LOCAL mode reads the folder picked as a document tree.
 */
@RunWith(RobolectricTestRunner::class)
class LocalJobTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun scheduledRunSetsAPictureOfThePickedFolder() {
        val app = RuntimeEnvironment.getApplication()
        val dir = tmp.newFolder("pictures")
        // A single 8 by 6 picture, so whatever the job picks, its size is known.
        ImageIO.write(BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", File(dir, "only.png"))
        val tree = FolderDocumentsProvider.serve(dir)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Pref.LocalFolderUri", tree.toString()).commit()
        Host.saveConfiguration { mode = Mode.LOCAL; portraitMode = false }

        // The assertions follow without idling, so this run sets both wallpapers before the
        // constructor returns.
        WallpaperJobRunner(app, false, null, null, "")

        val wallpapers = shadowOf(WallpaperManager.getInstance(app))
        // Width 8 on the home screen and height 6 on the lock screen show that the picture is set
        // on both without scaling.
        assertEquals(8, wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM)?.width)
        assertEquals(6, wallpapers.getBitmap(WallpaperManager.FLAG_LOCK)?.height)
    }

    @Test
    fun emptyOrUnreadableFolderFinishesAndSchedulesTheNextRun() {
        val app = RuntimeEnvironment.getApplication()
        val scheduler = app.getSystemService(JobScheduler::class.java)
        // The empty folder and the path that was never created must both end the same way.
        for (folder in listOf(tmp.newFolder("empty"), File(tmp.root, "gone"))) {
            Host.saveConfiguration { mode = Mode.LOCAL; localPath = folder.path; localRecurrent = 120 }
            (app as MainApplication).scheduleJob(6, 0, "")
            val service = JobHost.run(app, 999)
            // Waits until job 999 is scheduled again, then checks that the service reported the
            // run as finished.
            Host.idleUntil { scheduler.getPendingJob(999) != null }
            assertTrue(shadowOf(service).isJobFinished)
        }
    }
}
