/*
 * Drives MainActivity's header controls under Robolectric. It covers collapsing the settings group
 * and keeping that state across restarts, and the power-management help dialog, whose OK button
 * leads to different screens depending on what the device can resolve. It also covers the
 * explanation behind the neutral button and the rating prompt, which is gated by a stored run
 * count. Each test starts the activity through Host.startApp and acts on a view or on the latest
 * dialog. It then runs the main looper so posted work settles before it checks preferences, toasts
 * and the next started activity.
 */
package app.wallpaper.ui

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import java.time.Duration
import net.garnovan.android.dynamicwallpapers.Host
import net.garnovan.android.dynamicwallpapers.Host.view
import net.garnovan.android.dynamicwallpapers.MainActivity
import net.garnovan.android.dynamicwallpapers.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The header's own controls: collapsing the settings, the battery and auto-start help, and the
 * rating prompt.
 */
@RunWith(RobolectricTestRunner::class)
class MainControlsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Reading Host.server once before any test starts the image server and puts its
            // address into system properties before the application of any test is created.
            Host.server
        }
    }

    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
    /**
     * The most recent dialog of the run, whether or not it is still showing; it is null only if no
     * dialog has been shown yet.
     */
    private val dialog get() = ShadowDialog.getLatestDialog() as AlertDialog?
    private val message get() = dialog?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * After the click, the main looper clock is advanced by one second, so work the click posts
     * with a delay of up to a second also runs before the test checks.
     */
    private fun MainActivity.click(id: Int) {
        view<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun press(button: Int) {
        // The dialog must exist; the !! throws otherwise, and idling afterwards runs whatever the
        // button's handler posted.
        dialog!!.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun headerCollapsesAndStaysCollapsedOnTheNextStart() {
        val activity = Host.startApp()
        // The expanded height is measured before collapsing, so re-expanding on a second activity
        // can be compared with it.
        val fullHeight = activity.view<View>(R.id.group_settings).height
        activity.click(R.id.image_button_collapse_expand)
        // A collapsed group is recognised by a layout height of 0, not by its measured height.
        assertEquals(0, activity.view<View>(R.id.group_settings).layoutParams.height)
        assertTrue(preferences.getBoolean("Pref.HeaderSettingsHidden", false))

        val again = Host.startApp()
        // The second start must read the saved flag and apply it; idling lets that start-up work
        // finish before the layout is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, again.view<View>(R.id.group_settings).layoutParams.height)
        again.click(R.id.image_button_collapse_expand)
        assertEquals(fullHeight, again.view<View>(R.id.group_settings).height)
        assertFalse(preferences.getBoolean("Pref.HeaderSettingsHidden", true))
    }

    /** Opens the power-management dialog and presses OK, on a device with the given screens. */
    private fun batteryHelp(batteryScreen: Boolean, autoStartScreens: Int): MainActivity {
        val activity = Host.startApp()
        val packages = shadowOf(activity.packageManager)
        if (batteryScreen) {
            val settings = ComponentName("com.android.settings", "com.android.settings.Settings")
            packages.addActivityIfNotPresent(settings)
            // The default category is added because implicit activity resolution only matches
            // filters that carry it.
            packages.addIntentFilterForActivity(settings, IntentFilter(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                .apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        // Only the first autoStartScreens entries become resolvable: 1 gives a single screen, 2
        // makes the app offer a chooser, and 0 leaves none.
        MainActivity.AUTO_START_COMPONENTS.take(autoStartScreens)
            .forEach { (pkg, cls) -> packages.addActivityIfNotPresent(ComponentName(pkg, cls)) }
        activity.click(R.id.image_button_auto_start_on_boot)
        press(DialogInterface.BUTTON_POSITIVE)
        return activity
    }

    @Test
    fun batteryOptimisationScreenOpensFirst() {
        // The package is not yet ignoring battery optimisations here, so the battery screen is
        // opened ahead of the auto-start screen, with a toast naming the app.
        val activity = batteryHelp(batteryScreen = true, autoStartScreens = 1)
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals(activity.getString(R.string.msg_req_battery_optimization, activity.getString(R.string.app_name)),
            ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun onceOptimisationIsIgnoredTheOneAutoStartScreenOpens() {
        val power = RuntimeEnvironment.getApplication().getSystemService(PowerManager::class.java)
        // With this package marked as ignoring optimisations, the battery step is skipped and OK
        // goes straight to the auto-start screen.
        shadowOf(power).setIgnoringBatteryOptimizations(RuntimeEnvironment.getApplication().packageName, true)
        val activity = batteryHelp(batteryScreen = true, autoStartScreens = 1)
        val (pkg, cls) = MainActivity.AUTO_START_COMPONENTS[0]
        assertEquals(ComponentName(pkg, cls), shadowOf(activity).nextStartedActivity.component)
    }

    @Test
    fun severalAutoStartScreensAreOfferedInAChooser() {
        val activity = batteryHelp(batteryScreen = false, autoStartScreens = 2)
        val list = dialog!!.listView
        assertEquals(2, list.adapter.count)
        // Clicking position 1 must open entry 1 of AUTO_START_COMPONENTS, which shows that the
        // chooser keeps the list order.
        list.performItemClick(list.getChildAt(1), 1, 1)
        val (pkg, cls) = MainActivity.AUTO_START_COMPONENTS[1]
        assertEquals(ComponentName(pkg, cls), shadowOf(activity).nextStartedActivity.component)
    }

    @Test
    fun whyExplainsTheRestrictions() {
        val activity = Host.startApp()
        activity.click(R.id.image_button_auto_start_on_boot)
        press(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(activity.getString(R.string.msg_power_management_restrictions_explanation), message)
    }

    @Test
    fun ratingPromptWaitsForCountedRunsAndEndsWithRate() {
        // One run short of RATING_SET_COUNT, the start shows no prompt; at exactly the count, the
        // next start shows it.
        preferences.edit().putInt("Pref.RatingSetCount", MainActivity.RATING_SET_COUNT - 1).commit()
        Host.startApp()
        assertNull(message)

        preferences.edit().putInt("Pref.RatingSetCount", MainActivity.RATING_SET_COUNT).commit()
        val activity = Host.startApp()
        assertEquals(activity.getString(R.string.msg_rate_app), message)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=net.garnovan.android.dynamicwallpapers", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(preferences.getBoolean("Pref.RatingHasPressedRate", false))

        // Clearing the latest dialog means a null message after this third start proves that no
        // new prompt appeared once the rate flag was stored.
        ShadowDialog.reset()
        Host.startApp()
        assertNull(message)
    }
}
