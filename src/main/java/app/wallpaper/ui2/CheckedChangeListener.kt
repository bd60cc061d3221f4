/*
 * Copies a toggled button's state into the fragment configuration and reloads: type 0 drives
 * uhdImage and any other type drives portraitMode.
 */
package app.wallpaper.ui2

import android.widget.CompoundButton

class CheckedChangeListener(private val fragment: WallpaperSettingsFragment, private val type: Int) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        when (type) {
            // The inequality check skips loadData(true) when a callback reports a state the
            // configuration already holds.
            0 -> if (fragment.configuration.uhdImage != isChecked) {
                fragment.configuration.uhdImage = isChecked
                fragment.loadData(true)
            }

            else -> if (fragment.configuration.portraitMode != isChecked) {
                fragment.configuration.portraitMode = isChecked
                fragment.loadData(true)
            }
        }
    }
}
