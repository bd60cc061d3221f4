/*
 * Applies the mode picked in an adapter view to the activity's configuration, and acts only when
 * the mode actually changes.
 */
package app.wallpaper.ui

import android.view.View
import android.widget.AdapterView
import net.garnovan.android.dynamicwallpapers.MainActivity
import net.garnovan.android.dynamicwallpapers.models.Mode

class ModeSelectedListener(private val activity: MainActivity) : AdapterView.OnItemSelectedListener {

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // nothing to do here
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        activity.apply {
            val lastMode = configuration.mode
            // The position maps to a Mode by index; a position with no Mode throws here.
            configuration.mode = Mode.fromInt(position)!!
            if (lastMode != configuration.mode) {
                // LOCAL requests storage permissions instead, and wallpapers load once those are
                // granted.
                if (configuration.mode != Mode.LOCAL)
                    loadWallpapers()
                else
                    requestStoragePermissions()
            }
        }
    }

}
