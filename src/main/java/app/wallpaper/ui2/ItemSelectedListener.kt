package app.wallpaper.ui2

import android.view.View
import android.widget.AdapterView

/**
 * Writes the selected position of an AdapterView into the fragment configuration: type 0 sets
 * homeIndex and any other type sets lockIndex.
 */
class ItemSelectedListener(
    private val fragment: WallpaperSettingsFragment,
    private val type: Int
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
        when (type) {
            0 -> {
                fragment.configuration.homeIndex = i
            }

            else -> {
                fragment.configuration.lockIndex = i
            }
        }
    }

    /**
     * When the selection clears, the stored index keeps its last value.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
