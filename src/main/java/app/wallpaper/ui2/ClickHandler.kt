/*
 * A single click listener whose int type picks the action: type 0 shows a UHD information dialog,
 * and type 1 and every other value both call loadData(true) on the fragment.
 */
package app.wallpaper.ui2

import android.view.View
import androidx.appcompat.app.AlertDialog
import net.garnovan.android.dynamicwallpapers.R

class ClickHandler(private val fragment: WallpaperSettingsFragment, private val type: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> {
                val string = fragment.getString(R.string.uhd_full)
                val builder = AlertDialog.Builder(fragment.mActivity)
                builder.setTitle(R.string.uhd)
                builder.setMessage(string)
                // A null button listener means OK just closes the dialog.
                builder.setPositiveButton(android.R.string.ok, null)
                builder.show()
            }

            1 -> {
                fragment.loadData(true)
            }

            else -> {
                fragment.loadData(true)
            }
        }
    }
}
