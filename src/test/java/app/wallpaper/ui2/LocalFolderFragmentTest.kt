/*
 * Exercises the LOCAL screen from a cold start: permission request, folder pick, and the listing
 * outcomes. Test folders are made in a TemporaryFolder, with small PNGs for .png names and text
 * files for the others, so a listing that keeps only images must drop the text files. The folder
 * reaches the app either as a document tree served from that folder, as a saved folder URI, or as
 * a saved plain path. Because listing runs off the main thread, each check polls through
 * idleUntil, which advances the main looper and sleeps alternately.
 */
package app.wallpaper.ui2

import net.garnovan.android.dynamicwallpapers.Host
import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.documentfile.provider.DocumentFile
import androidx.preference.PreferenceManager
import net.garnovan.android.dynamicwallpapers.Host.answerPermissionRequest
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import net.garnovan.android.dynamicwallpapers.MainActivity
import net.garnovan.android.dynamicwallpapers.R
import net.garnovan.android.dynamicwallpapers.models.Mode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.documents.FolderDocumentsProvider
import wallpaper.adapters.LocalWallpaperAdapter

/**
 * The LOCAL screen from the program's start: permission, folder pick and the listing branches.
 */
@RunWith(RobolectricTestRunner::class)
class LocalFolderFragmentTest {

    /**
     * Each test gets a fresh directory, which is deleted after it.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /** A folder made for the run: small PNGs for the .png names, text for the others. */
    private fun folderWith(vararg names: String): File {
        // newFolder throws if the folder already exists, so folderWith can run only once per test;
        // the name "pictures" is what the button shows for a plain path.
        val dir = tmp.newFolder("pictures")
        names.forEach {
            val file = File(dir, it)
            // An 8 by 6 RGB image is written through ImageIO as PNG.
            if (it.endsWith(".png")) ImageIO.write(BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", file)
            else file.writeText("not a picture")
        }
        return dir
    }

    private fun startWithLocalGranted(): MainActivity {
        // Granting READ_MEDIA_IMAGES before the start means no request is made, which the
        // plain-path test checks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        return Host.startApp()
    }

    /** Runs the main looper until [done] holds, for at most 5 s: the listing itself runs on an IO thread. */
    private fun idleUntil(done: () -> Boolean) {
        // Unlike Host.idleUntil, this returns quietly at the 5 s limit, so the assertions that
        // follow report the failure.
        val end = System.currentTimeMillis() + 5000
        do {
            // idleFor moves the looper clock forward, and the real sleep gives the IO thread time
            // to post its result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        } while (!done() && System.currentTimeMillis() < end)
    }

    /**
     * The LOCAL fragment is looked up by its mode name as tag; the result is null while it is not
     * yet added.
     */
    private fun MainActivity.localFragment() = supportFragmentManager.findFragmentByTag(Mode.LOCAL.name) as LocalFolderFragment?

    private fun LocalFolderFragment.listed() = (gridView.adapter as LocalWallpaperAdapter).wallpapers

    private fun LocalFolderFragment.message() = requireView().findViewById<TextView>(R.id.text_view_message)

    private fun LocalFolderFragment.folderButton() = requireView().findViewById<TextView>(R.id.button_select_folder)

    @Test
    fun switchToLocalGrantAndPickFolderListsItsImages() {
        val tree = FolderDocumentsProvider.serve(folderWith("a.png", "b.png", "c.png", "notes.txt"))
        val activity = Host.startApp()
        val shadow = shadowOf(activity)
        // The mode is selected only once the spinner has an adapter to select from.
        idleUntil { activity.findViewById<AppCompatSpinner>(R.id.spinner_mode)?.adapter != null }

        // The user chooses LOCAL in the mode spinner of the screen shown at start...
        activity.findViewById<AppCompatSpinner>(R.id.spinner_mode).setSelection(Mode.LOCAL.value)
        // The permission request shows up through the shadow, and its request code must be 1000.
        idleUntil { shadow.lastRequestedPermission != null }
        assertEquals(1000, shadow.lastRequestedPermission.requestCode)

        // ...allows storage access...
        activity.answerPermissionRequest(granted = true)
        // The LOCAL fragment appears only after the grant is delivered.
        idleUntil { activity.localFragment() != null }
        val fragment = activity.localFragment()!!

        // ...and picks the folder; the picker's answer is the tree served from the folder.
        fragment.folderButton().performClick()
        val picker = shadow.peekNextStartedActivityForResult()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        // The persistable flag lets the app keep read access to the tree, which the check on
        // persisted URI permissions below relies on.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tree)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION))
        // Three entries means the .png files were kept and notes.txt was dropped.
        idleUntil { fragment.listed().size == 3 }

        assertEquals(listOf("a.png", "b.png", "c.png"), fragment.listed().map { (it as DocumentFile).name })
        assertEquals(tree.toString(), prefs.getString("Pref.LocalFolderUri", null))
        assertTrue(app.contentResolver.persistedUriPermissions.any { it.uri == tree && it.isReadPermission })
        // For a tree, the button shows the name of the served root, not the name of the folder on
        // disk.
        assertEquals("root", fragment.folderButton().text.toString())
    }

    @Test
    fun permissionHeldAtStartListsTheSavedPathFolder() {
        val dir = folderWith("x.png", "y.png", "readme.txt")
        // A plain path with no saved folder URI is listed as File objects and triggers the notice
        // dialog.
        Host.saveConfiguration { mode = Mode.LOCAL; localPath = dir.path }
        val activity = startWithLocalGranted()
        val fragment = activity.localFragment()!!
        idleUntil { fragment.listed().size == 2 }

        // Permission was already held, so no request was made.
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(listOf(File(dir, "x.png"), File(dir, "y.png")), fragment.listed())
        assertEquals("pictures", fragment.folderButton().text.toString())

        // The notice that the old path has no saved folder yet closes with its OK button.
        val ok = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
        // The notice's OK button must be visible, and clicking it must close the dialog.
        assertEquals(View.VISIBLE, ok.visibility)
        ok.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun savedFolderWithoutImagesShowsNoImageFound() {
        val tree = FolderDocumentsProvider.serve(folderWith("readme.txt"))
        // The folder URI is stored directly under the preference key before the start, as though
        // it had been picked earlier.
        prefs.edit().putString("Pref.LocalFolderUri", tree.toString()).commit()
        Host.saveConfiguration { mode = Mode.LOCAL }
        val fragment = startWithLocalGranted().localFragment()!!
        idleUntil { fragment.message().text == app.getString(R.string.msg_no_image_found) }

        assertEquals(app.getString(R.string.msg_no_image_found), fragment.message().text.toString())
        // The message button is shown along with the empty-folder text.
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.button_message).visibility)
        assertTrue(fragment.listed().isEmpty())
    }

    @Test
    fun unreadableFolderShowsTheErrorText() {
        // "gone" is never created, so the listing fails and the message becomes "Cannot read "
        // followed by the path.
        val missing = File(tmp.root, "gone")
        Host.saveConfiguration { mode = Mode.LOCAL; localPath = missing.path }
        val fragment = startWithLocalGranted().localFragment()!!
        idleUntil { fragment.message().text.startsWith("Cannot read") }

        assertEquals("Cannot read ${missing.path}", fragment.message().text.toString())
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.button_message).visibility)
    }
}
