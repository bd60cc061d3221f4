package start

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.garnovan.android.dynamicwallpapers.MainActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.server.ImageArchiveServer

/**
 * The program's start: boots MainApplication and MainActivity under Robolectric, our Android
 * host, with the stand-in image server, runs the main looper and prints the screen. Commands,
 * separated by ";", act as the user and print the screen after each: "click <id>",
 * "select <id> <pos>", "wait <ms>", "print", "server stop|start".
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class Start {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(2000)
        print(activity)
        for (line in commands) {
            val words = line.trim().split(Regex("\\s+"))
            println("> $line")
            when (words[0]) {
                "click" -> find(activity, words[1]).performClick()
                "select" -> (find(activity, words[1]) as AdapterView<*>).setSelection(words[2].toInt())
                "server" -> if (words[1] == "stop") server.stop() else server = ImageArchiveServer.start(server.port())
                "wait" -> settle(words[1].toLong())
                "print" -> {}
                else -> println("unknown command")
            }
            settle(1500)
            print(activity)
        }
        server.stop()
    }

    private fun find(activity: MainActivity, idName: String): View {
        val id = activity.resources.getIdentifier(idName, "id", activity.packageName)
        return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(id)
            ?: activity.findViewById(id) ?: throw IllegalArgumentException("no view $idName")
    }

    /** Runs the main looper while background work (network, disk) finishes. */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun print(activity: MainActivity) {
        println("=== screen")
        dump(activity.window.decorView, 0)
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("=== dialog")
            dump(dialog.window!!.decorView, 0)
        }
    }

    private fun dump(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val parts = mutableListOf(view.javaClass.simpleName)
        if (id != null) parts += "#$id"
        if (view is TextView && view.text.isNotEmpty()) parts += "\"${view.text}\""
        if (view is CompoundButton) parts += if (view.isChecked) "[on]" else "[off]"
        if (view is AdapterView<*>) parts += "selected=${view.selectedItem}"
        if (view is RecyclerView) parts += "items=${view.adapter?.itemCount}"
        if (view.layoutParams?.height == 0 && view.height == 0) parts += "(collapsed)"
        val interesting = id != null || view is TextView || view is RecyclerView
        if (interesting) println("  ".repeat(depth) + parts.joinToString(" "))
        if (view is ViewGroup && view !is AdapterView<*>) {
            for (i in 0 until view.childCount) dump(view.getChildAt(i), if (interesting) depth + 1 else depth)
        }
    }

    companion object {
        var commands: List<String> = emptyList()
        lateinit var server: ImageArchiveServer

        /** The stand-in server starts before the application, whose API holders read the setting. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ImageArchiveServer.start(0)
            System.setProperty("api.bing.url", server.url())
            System.setProperty("api.picsum.url", server.url())
            commands = System.getProperty("start.commands", "").split(";").filter { it.isNotBlank() }
        }

        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("start.commands", args.joinToString(";"))
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
