package net.garnovan.android.dynamicwallpapers

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.wallpaper.ui2.WallpaperSettingsFragment
import net.garnovan.android.dynamicwallpapers.Host.view
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import wallpaper.adapters.WallpaperViewHolder

@RunWith(RobolectricTestRunner::class)
class BingScreenTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            Host.server
        }
    }

    private fun MainActivity.items() = view<RecyclerView>(R.id.recycler_view_wallpapers).adapter?.itemCount ?: 0

    private fun MainActivity.bing() = supportFragmentManager.findFragmentById(R.id.fragment_container) as WallpaperSettingsFragment

    // The local broadcast bus outlives a test, so lists are checked by their market: a list that
    // a runner of an earlier test sends late is told apart.
    private fun MainActivity.listed(market: String) =
        bing().wallpapers.size == 8 && bing().wallpapers.all { it.copyright.contains("[$market]") }

    // Images of a market no other test uses, so other tests' late downloads are not counted.
    private fun downloads() = Host.server.requests().count { it.startsWith("/th?") && it.contains("JAJP_1080x1920") }

    @Test
    fun listsTheDaysImagesDownloadedIntoTheCache() {
        Host.saveConfiguration { languageTag = "ja-JP" }
        val before = downloads()
        val activity = Host.startApp()
        // The server notes a request once it has answered it.
        Host.idleUntil { activity.listed("ja-JP") && downloads() - before == 8 }
        val cached = activity.cacheDir.listFiles()!!.filter { it.name.startsWith("DynamicWallpapers_") && it.name.contains("ja-JP") }
        assertEquals(8, cached.size)
        val title = activity.view<RecyclerView>(R.id.recycler_view_wallpapers).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<TextView>(R.id.text_view_adapter_wallpaper_title).text
        assertTrue(title.isNotBlank())

        // Pull to refresh lists again from the network, and takes every image from the cache.
        val lists = Host.server.requests().count { it.startsWith("/HPImage") }
        activity.bing().onRefresh()
        Host.idleUntil { Host.server.requests().count { it.startsWith("/HPImage") } > lists && activity.listed("ja-JP") }
        assertEquals(8, downloads() - before)

        // A row whose image is not in the cache keeps no picture of the row its holder showed before.
        val recycler = activity.view<RecyclerView>(R.id.recycler_view_wallpapers)
        val holder = recycler.findViewHolderForAdapterPosition(0) as WallpaperViewHolder
        activity.bing().wallpapers[1].localFile = null
        recycler.adapter!!.bindViewHolder(holder, 1)
        assertNull(holder.image.controller)
    }

    @Test
    fun marketAndUhdChangesReloadWithThatMarketAndSize() {
        val activity = Host.startApp()
        Host.idleUntil { activity.listed("en-US") }
        activity.view<View>(R.id.text_view_select_locale).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 5, 5)
        Host.idleUntil { activity.listed("de-DE") }
        assertEquals("de-DE", activity.configuration.languageTag)

        activity.view<View>(R.id.checkbox_uhd).performClick()
        Host.idleUntil { Host.server.requests().any { it.contains("DEDE_UHD.jpg") } && activity.listed("de-DE") }
    }

    @Test
    fun errorShowsReloadThatWorksOnceTheServerIsBack() {
        Host.stopServer()
        try {
            val activity = Host.startApp()
            val button = activity.view<View>(R.id.button_message)
            Host.idleUntil { button.isShown }
            assertTrue(activity.view<TextView>(R.id.text_view_message).text.isNotBlank())
            Host.restartServer()
            button.performClick()
            Host.idleUntil { activity.listed("en-US") }
        } finally {
            runCatching { Host.restartServer() }
        }
    }
}
