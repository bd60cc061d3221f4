package start

import android.app.Activity
import android.app.Dialog
import android.app.WallpaperManager
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.GridView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.view.menu.MenuView
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import java.time.Duration
import javax.imageio.ImageIO
import net.garnovan.android.dynamicwallpapers.MainActivity
import net.garnovan.android.dynamicwallpapers.R
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.documents.FolderDocumentsProvider
import stubs.jobs.JobHost
import stubs.server.ImageArchiveServer

/**
 * The program's start: boots MainApplication and MainActivity under Robolectric, our Android
 * host, with the stand-in image server, runs the main looper and prints the screen. Commands,
 * separated by ";", act as the user and print the screen after each: "click <id>" (a view or a
 * drawer item), "select <id> <pos>" (a spinner's entry or a list's row), "item <pos> <menu item id>",
 * "permission grant|deny [rationale]", "pick <number of pictures>", "save", "run" (the pending job
 * 999), "boot", "device battery|autostart <n>", "restart", "wait <ms>", "print", "server stop|start".
 * Above the screen it prints the activities the app started (a link it opens, a document it asks
 * for), under it the pending job, the wallpapers, the stored preferences and the latest toast.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class Start {

    @Test
    fun run() {
        // setup() drives the activity through create, start, resume and visible before any command
        // runs.
        var controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var activity = controller.get()
        // The device's browser, so that the links the app opens find an app to open them.
        val browser = ComponentName("stubs.browser", "stubs.browser.BrowserActivity")
        shadowOf(activity.packageManager).addActivityIfNotPresent(browser)
        // Only VIEW intents with the default category and an http or https link find this browser;
        // other schemes still find no app.
        shadowOf(activity.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW)
            .apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http"); addDataScheme("https") })
        // Startup work gets 2 s to finish before the first screen is printed.
        settle(activity, 2000)
        print(activity)
        for (line in commands) {
            // Extra spaces between words are allowed; a command missing a word fails the run with
            // an index error.
            val words = line.trim().split(Regex("\\s+"))
            println("> $line")
            when (words[0]) {
                "click" -> find(activity, words[1]).performClick()
                "item" -> itemToolbar(activity, words[1].toInt()).menu.performIdentifierAction(id(activity, words[2]), 0)
                "permission" -> {
                    // Answered as the system does: the request is an activity started for a result.
                    val request = shadowOf(activity).nextStartedActivityForResult
                    // The names come from the system's permission request; if the last request for
                    // a result was another one, the run fails here.
                    val names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
                    // Set before the result arrives, so a rationale check made while handling it
                    // sees the chosen answer.
                    names.forEach { shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(it, "rationale" in words) }
                    val grant = words[1] == "grant"
                    // Granted in the app's state too, so later permission checks agree with the
                    // result.
                    if (grant) shadowOf(activity.application).grantPermissions(*names)
                    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                            IntArray(names.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }))
                }
                "pick" -> pickFolder(activity, words[1].toInt())
                "save" -> saveDocument(activity)
                "run" -> JobHost.run(activity, 999)
                "boot" -> activity.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
                "device" -> device(activity, words)
                "restart" -> {
                    // The user leaves the app and starts it again; what it stored stays.
                    controller.pause().stop().destroy()
                    // A new activity in the same application: stored preferences and files survive
                    // the restart.
                    controller = Robolectric.buildActivity(MainActivity::class.java).setup()
                    activity = controller.get()
                }
                "select" -> (find(activity, words[1]) as AdapterView<*>).let {
                    // A list, as in a chooser dialog, is tapped; a spinner gets the selection.
                    val position = words[2].toInt()
                    // The row view is found by its offset from the first visible row, so the
                    // position must be on screen.
                    if (it is ListView) it.performItemClick(it.getChildAt(position - it.firstVisiblePosition), position, 0)
                    else it.setSelection(position)
                }
                "server" -> if (words[1] == "stop") server.stop() else server = ImageArchiveServer.start(server.port())
                "wait" -> settle(activity, words[1].toLong())
                "print" -> {}
                else -> println("unknown command")
            }
            // Each command gets 1.5 s to settle before the screen is printed.
            settle(activity, 1500)
            print(activity)
        }
        // Stopped so the port is free once the run ends.
        server.stop()
    }

    /**
     * The android: prefix looks names up among the platform's ids, as in a system dialog; an
     * unknown name gives 0.
     */
    private fun id(activity: MainActivity, idName: String): Int =
        if (idName.startsWith("android:")) activity.resources.getIdentifier(idName.removePrefix("android:"), "id", "android")
        else activity.resources.getIdentifier(idName, "id", activity.packageName)

    private fun find(activity: MainActivity, idName: String): View {
        val id = id(activity, idName)
        // A showing dialog is searched first, since it covers the activity; then the activity,
        // then the drawer's menu rows.
        return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(id)
            ?: activity.findViewById(id) ?: menuItemView(activity.window.decorView, id)
            ?: throw IllegalArgumentException("no view $idName")
    }

    /** The row that shows the menu item id, as in the drawer's list. */
    private fun menuItemView(view: View, id: Int): View? = when {
        // Depth-first; the first matching row wins.
        view is MenuView.ItemView && view.itemData?.itemId == id -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { menuItemView(view.getChildAt(it), id) }
        else -> null
    }

    /**
     * Screens of the device that the host lacks: "battery" the battery optimisation settings,
     * "autostart <n>" the first n auto-start screens of device makers that the app knows.
     */
    private fun device(activity: MainActivity, words: List<String>) {
        val packages = shadowOf(activity.packageManager)
        if (words[1] == "battery") {
            // The $ is escaped so Kotlin keeps it as part of the nested class's name.
            val settings = ComponentName("com.android.settings", "com.android.settings.Settings\$HighPowerApplicationsActivity")
            packages.addActivityIfNotPresent(settings)
            packages.addIntentFilterForActivity(settings, IntentFilter(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                .apply { addCategory(Intent.CATEGORY_DEFAULT) })
        } else {
            // A count above the list's size registers every component.
            MainActivity.AUTO_START_COMPONENTS.take(words[2].toInt())
                .forEach { (pkg, cls) -> packages.addActivityIfNotPresent(ComponentName(pkg, cls)) }
        }
    }

    /** The menu toolbar of the list item at position, in whichever list the screen shows. */
    private fun itemToolbar(activity: MainActivity, position: Int): Toolbar {
        // If neither list is on screen the run fails here.
        val list: ViewGroup = activity.findViewById<RecyclerView>(R.id.recycler_view_wallpapers)
            ?: activity.findViewById<GridView>(R.id.grid_view_wallpapers)
        // A row off the screen is laid out once the list has scrolled to it.
        if (list is RecyclerView) list.scrollToPosition(position) else (list as GridView).setSelection(position)
        // Lets the scroll lay out the row before it is looked up.
        settle(activity, 200)
        val item = (list as? RecyclerView)?.findViewHolderForAdapterPosition(position)?.itemView
            ?: (list as GridView).getChildAt(position - list.firstVisiblePosition)
        return item.findViewById(R.id.toolbar_wallpaper)
    }

    /**
     * Answers the folder picker as the device's document storage would, with a folder of count
     * pictures made for the run, served by the stand-in document provider.
     */
    private fun pickFolder(activity: MainActivity, count: Int) {
        val dir = Files.createTempDirectory("pictures").toFile()
        // New images are all black, so every picture has the same pixels and the same hash.
        repeat(count) { ImageIO.write(BufferedImage(320, 480, BufferedImage.TYPE_INT_RGB), "png", File(dir, "picture$it.png")) }
        val tree = FolderDocumentsProvider.serve(dir)
        var request = shadowOf(activity).nextStartedActivityForResult
        // Earlier requests, such as a permission prompt, are skipped until the folder picker; if
        // none is found the run fails below.
        while (request != null && request.intent.action != Intent.ACTION_OPEN_DOCUMENT_TREE) {
            request = shadowOf(activity).nextStartedActivityForResult
        }
        shadowOf(activity).receiveResult(request!!.intent, Activity.RESULT_OK, Intent().setData(tree))
    }

    /**
     * Answers the app's request to create a document as the device's document storage would, with a
     * new file under the title the app suggests, and prints that file once the app has written it.
     */
    private fun saveDocument(activity: MainActivity) {
        var request = shadowOf(activity).nextStartedActivityForResult
        // Earlier requests are skipped until the create-document one; if none is found the run
        // fails below.
        while (request != null && request.intent.action != Intent.ACTION_CREATE_DOCUMENT) {
            request = shadowOf(activity).nextStartedActivityForResult
        }
        // The file is only named here; the app writes it once it gets the result.
        val document = File(Files.createTempDirectory("documents").toFile(), request!!.intent.getStringExtra(Intent.EXTRA_TITLE)!!)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(document)))
        settle(activity, 1500)
        // Matches the saved document against each cached file; a document the app never wrote
        // matches nothing.
        val same = activity.cacheDir.listFiles()!!.firstOrNull { document.exists() && it.isFile && it.readBytes().contentEquals(document.readBytes()) }
        println("document $document: ${document.length()} bytes" + (same?.let { ", the bytes of the cached ${it.name}" } ?: ""))
    }

    /** Tells the pictures apart: equal pixels give equal hashes. */
    private fun pixelsHash(bitmap: Bitmap): Int =
        IntArray(bitmap.width * bitmap.height).apply { bitmap.getPixels(this, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }.contentHashCode()

    /**
     * Runs the main looper, its clock in step, while background work (network, disk) finishes,
     * drawing the screen as a device does each frame (the drawer slides as it is drawn).
     */
    private fun settle(activity: MainActivity, ms: Long) {
        // Each pass sleeps 20 ms, so 1500 ms gives at most 75 passes and moves the looper's clock
        // at most 1.5 s.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            val root = activity.window.decorView
            // Before the first layout the decor view has no size, and a bitmap of width 0 cannot
            // be created.
            if (root.width > 0) root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
            Thread.sleep(20)
        }
    }

    private fun print(activity: MainActivity) {
        // Drains every activity started since the last print, so each is printed once.
        generateSequence { shadowOf(activity.application).nextStartedActivity }.forEach { println("=== started ${it.action} ${it.toUri(0)}") }
        println("=== screen")
        dump(activity.window.decorView, 0)
        val job = (activity.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).getPendingJob(999)
        // Minutes round down: 90,000 ms prints 1 min.
        println("=== job 999: " + (job?.let { "pending, runs in ${it.minLatencyMillis / 60000} min" } ?: "none"))
        val wallpapers = shadowOf(WallpaperManager.getInstance(activity))
        for ((name, which) in listOf("home" to WallpaperManager.FLAG_SYSTEM, "lock" to WallpaperManager.FLAG_LOCK)) {
            // The hash prints as eight hex digits, zero-padded.
            println("=== $name wallpaper: " + (wallpapers.getBitmap(which)?.let { "${it.width}x${it.height}, pixels hash %08x".format(pixelsHash(it)) } ?: "none"))
        }
        // Pref.Configuration is left out; the rest is sorted by key so runs print in the same
        // order.
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity).all.filterKeys { it != "Pref.Configuration" }
        println("=== preferences: " + preferences.toSortedMap().entries.joinToString(", "))
        // Only a toast shown since the last print is reported.
        if (ShadowToast.shownToastCount() > toasts) println("=== toast: " + ShadowToast.getTextOfLatestToast())
        toasts = ShadowToast.shownToastCount()
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("=== dialog")
            dump(dialog.window!!.decorView, 0)
        }
    }

    private fun dump(view: View, depth: Int) {
        // Hidden and gone views are left out with all their children.
        if (view.visibility != View.VISIBLE) return
        // An id without an entry name prints as no id instead of failing the dump.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val parts = mutableListOf(view.javaClass.simpleName)
        if (id != null) parts += "#$id"
        if (view is TextView && view.text.isNotEmpty()) parts += "\"${view.text}\""
        if (view is CompoundButton) parts += if (view.isChecked) "[on]" else "[off]"
        if (view is Spinner) parts += "selected=${view.selectedItem}"
        if (view is GridView || view is ListView) parts += "items=${(view as AdapterView<*>).adapter?.count}"
        if (view is RecyclerView) parts += "items=${view.adapter?.itemCount}"
        // Marked only when both the layout params and the laid-out view have zero height.
        if (view.layoutParams?.height == 0 && view.height == 0) parts += "(collapsed)"
        // Unnamed containers are not printed, and their children keep the parent's depth.
        val interesting = id != null || view is TextView || view is RecyclerView
        if (interesting) println("  ".repeat(depth) + parts.joinToString(" "))
        // A spinner's selection is printed above, so its row views are not walked.
        if (view is ViewGroup && view !is Spinner) {
            for (i in 0 until view.childCount) dump(view.getChildAt(i), if (interesting) depth + 1 else depth)
        }
    }

    companion object {
        /**
         * Filled from start.commands before the test runs; when empty only the first screen is
         * printed.
         */
        var commands: List<String> = emptyList()
        /**
         * Toasts counted at the last print.
         */
        var toasts = 0
        lateinit var server: ImageArchiveServer

        /** The stand-in server starts before the application, whose API holders read the setting. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Port 0 takes any free port; "server start" reuses it through server.port().
            server = ImageArchiveServer.start(0)
            System.setProperty("api.bing.url", server.url())
            System.setProperty("api.picsum.url", server.url())
            // Empty entries from doubled or trailing separators are dropped.
            commands = System.getProperty("start.commands", "").split(";").filter { it.isNotBlank() }
        }

        @JvmStatic
        fun main(args: Array<String>) {
            // Each argument is one command; an argument may itself hold several joined by ";".
            System.setProperty("start.commands", args.joinToString(";"))
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            // Exits with 1 on any failure, so a calling script can tell.
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
