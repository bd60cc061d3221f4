/*
 * Opens Play Store pages for a developer or an app by launching an ACTION_VIEW intent with a
 * market: URI first and, if starting that activity throws, retrying with the matching https web
 * URL; a failure of the retry is ignored, so neither method reports whether anything opened.
 */
package app.util

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import net.garnovan.android.dynamicwallpapers.MainActivity
class LinkUtils {
    companion object {
        // Open developer page on PlayStore
        @JvmStatic
        fun openDeveloperPage(activity: MainActivity) {
            val developerId = "Example Developer"
            val developerUrl = "market://search?q=pub:%s".format(developerId)
            // Spaces become plus signs for the web query, so "Example Developer" yields
            // id=Example+Developer, while the market URI keeps the raw space.
            val fallbackUrl = "https://play.google.com/store/apps/developer?id=%s".format(developerId.replace(" ", "+"))
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(developerUrl))
                activity.startActivity(intent)
            } catch (e: Exception) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl))
                    activity.startActivity(intent)
                } catch (e: Exception) { }
            }
        }

        // Open app page on PlayStore
        @JvmStatic
        fun openAppPage(activity: FragmentActivity, appId: String) {
            val appUrl = "market://details?id=%s".format(appId)
            val fallbackUrl = "https://play.google.com/store/apps/details?id=%s".format(appId)
            // When no installed app handles the market scheme, startActivity throws
            // ActivityNotFoundException, which this catch turns into the web fallback.
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(appUrl))
                activity.startActivity(intent)
            } catch (e: Exception) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl))
                    activity.startActivity(intent)
                } catch (e: Exception) { }
            }
        }
    }
}
