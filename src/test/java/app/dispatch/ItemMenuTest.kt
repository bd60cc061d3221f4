/*
 * Exercises the menu on each row of the main wallpaper list: set home wallpaper, set lock
 * wallpaper, and save a copy through the document picker. It also covers the failure paths of the
 * setter and the copy task. The full-app test uses rows 0, 1 and 2 in turn and relies on the
 * wallpaper manager shadow to keep the bitmaps set earlier. The helpers scroll a row into view
 * before using its toolbar menu, and settingShown tracks the dialog that each set shows until it
 * finishes.
 */
package app.dispatch

import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.wallpaper.ui2.LoadingViewFragment
import app.wallpaper.ui2.WallpaperSettingsFragment
import java.io.File
import layout.CopyUriTask
import net.garnovan.android.dynamicwallpapers.Host
import net.garnovan.android.dynamicwallpapers.Host.view
import net.garnovan.android.dynamicwallpapers.MainActivity
import net.garnovan.android.dynamicwallpapers.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * The item menus of a list: set as home or lock wallpaper, save a copy.
 */
@RunWith(RobolectricTestRunner::class)
class ItemMenuTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Reading Host.server once for the class makes sure the test server exists before the
            // app asks it for the list.
            Host.server
        }
    }

    @get:Rule
    val tmp = TemporaryFolder()

    /** Chooses itemId in the menu of the Bing list's row at position, once the list has scrolled to it. */
    private fun MainActivity.menu(position: Int, itemId: Int) {
        // A row's view holder exists only once the list has laid that row out. So the helper
        // scrolls, then idles until the holder for the position is bound, and then runs the item
        // as if it were chosen from the row's toolbar menu.
        val list = view<RecyclerView>(R.id.recycler_view_wallpapers)
        list.scrollToPosition(position)
        Host.idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<Toolbar>(R.id.toolbar_wallpaper)
            .menu.performIdentifierAction(itemId, 0)
    }

    /**
     * False when no dialog has been shown yet; otherwise true only while the most recent dialog is
     * still on screen.
     */
    private fun settingShown() = ShadowDialog.getLatestDialog()?.isShowing == true

    @Test
    fun setsOneImageAsHomeAnotherAsLockAndSavesACopy() {
        // A market no other test uses, so a list an earlier test's runner sends late is told apart.
        Host.saveConfiguration { languageTag = "fr-FR" }
        val activity = Host.startApp()
        val wallpapers = (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as WallpaperSettingsFragment).wallpapers
        // Waits for eight entries, all from the fr-FR list and all downloaded to a local file,
        // before any menu is used.
        Host.idleUntil { wallpapers.size == 8 && wallpapers.all { it.copyright.contains("[fr-FR]") && it.localFile != null } }
        val wallpaperManager = shadowOf(WallpaperManager.getInstance(activity))

        activity.menu(0, R.id.action_set_home_wallpaper)
        // The dialog is up as soon as the item is chosen and closes once the wallpaper is set.
        assertTrue(settingShown())
        Host.idleUntil { !settingShown() }
        val home = wallpaperManager.getBitmap(WallpaperManager.FLAG_SYSTEM)!!
        // Setting the home wallpaper leaves the lock screen untouched.
        assertNull(wallpaperManager.getBitmap(WallpaperManager.FLAG_LOCK))
        activity.menu(1, R.id.action_set_lock_wallpaper)
        Host.idleUntil { !settingShown() }
        // The same bitmap object shows that setting the lock wallpaper did not replace the home
        // one; sameAs compares pixels, so rows 0 and 1 hold different images.
        assertSame(home, wallpaperManager.getBitmap(WallpaperManager.FLAG_SYSTEM))
        assertFalse(home.sameAs(wallpaperManager.getBitmap(WallpaperManager.FLAG_LOCK)!!))

        // The device's document storage answers with a new document.
        activity.menu(2, R.id.action_download_wallpaper)
        // The save item asks for a new document. The test answers the request as the picker would,
        // with a file Uri to write to.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
        val document = tmp.newFile("copy.jpg")
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(document)))
        val cached = wallpapers[2].localFile!!
        // Copying runs off the test thread, so the test waits for the lengths to match before it
        // compares the bytes with the cached file of row 2.
        Host.idleUntil { document.length() == cached.length() }
        assertArrayEquals(cached.readBytes(), document.readBytes())
    }

    @Test
    fun anUnreadableFileClosesTheDialog() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val wallpaperManager = WallpaperManager.getInstance(activity)
        // The file does not exist, so reading it fails, yet the dialog still closes and no home
        // bitmap is set.
        LoadingViewFragment.setWallpaper(activity, wallpaperManager, File(tmp.root, "missing.jpg"), false, true)
        assertTrue(settingShown())
        Host.idleUntil { !settingShown() }
        assertNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM))
    }

    @Test
    fun aDocumentThatCannotBeOpenedIsNotWritten() {
        // The parent folder is never created, so the document cannot be opened for writing.
        val document = File(tmp.root, "no folder/copy.jpg")
        CopyUriTask(RuntimeEnvironment.getApplication(), tmp.newFile("cached.jpg")).execute(Uri.fromFile(document))
        // The task logs the failure when it is done.
        Host.idleUntil { ShadowLog.getLogsForTag("CopyUriTask").isNotEmpty() }
        assertFalse(document.exists())
    }
}
