/*
 * Opens a single-choice list of every Market, one name per entry, with the current market checked.
 * Picking one dismisses the dialog, shows the name on the clicked text view and, only when the
 * market really changed, stores it in the configuration and reloads the list.
 */
package clicks

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import app.wallpaper.ui2.WallpaperSettingsFragment
import net.garnovan.android.dynamicwallpapers.models.Market

/**
 * Click listener of the Bing screen chosen by [kind]; 2 picks the market whose images are listed
 * and reloads the list.
 */
class MarketClickListener(private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // The view must sit inside a WallpaperSettingsFragment's view hierarchy, or the lookup
        // throws.
        val fragment = FragmentManager.findFragment<WallpaperSettingsFragment>(view)
        val markets = Market.values()
        val names = markets.map { view.context.getString(it.stringResId) }.toTypedArray()
        // When no market matches, this is -1 and no entry starts checked.
        val checked = markets.indexOfFirst { it.market == fragment.configuration.languageTag }
        AlertDialog.Builder(view.context)
            .setSingleChoiceItems(names, checked) { dialog, which ->
                dialog.dismiss()
                (view as TextView).text = names[which]
                // Choosing the market already set closes the dialog without a reload.
                if (fragment.configuration.languageTag != markets[which].market) {
                    fragment.configuration.languageTag = markets[which].market
                    fragment.loadData(true)
                }
            }
            .show()
    }
}
