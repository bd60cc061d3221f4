package net.garnovan.android.dynamicwallpapers

import android.widget.CompoundButton
import android.widget.TextView
import app.wallpaper.ui2.PicsumPhotosFragment
import app.wallpaper.ui2.WallpaperSettingsFragment
import net.garnovan.android.dynamicwallpapers.Host.view
import net.garnovan.android.dynamicwallpapers.models.Mode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            Host.server
        }
    }

    @Test
    fun startShowsTheHeaderAndTheScreenOfTheSavedMode() {
        val activity = Host.startApp()
        assertEquals(activity.getString(R.string.status_not_scheduled), activity.view<TextView>(R.id.text_view_status).text)
        assertFalse(activity.view<CompoundButton>(R.id.switch_enable).isChecked)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is WallpaperSettingsFragment)

        Host.saveConfiguration { enabled = true; mode = Mode.PICSUM_PHOTOS }
        val again = Host.startApp()
        assertEquals(again.getString(R.string.status_scheduled), again.view<TextView>(R.id.text_view_status).text)
        assertTrue(again.supportFragmentManager.findFragmentById(R.id.fragment_container) is PicsumPhotosFragment)
    }
}
