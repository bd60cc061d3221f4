package listeners

import android.widget.CompoundButton
import app.wallpaper.ui2.PicsumPhotosFragment

/**
 * The grayscale checkbox of the Picsum screen; only kind 2 exists.
 */
class GrayscaleCheckListener(private val fragment: PicsumPhotosFragment, private val kind: Int) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        // Any kind other than 2 ignores the change.
        when (kind) {
            // Reloads only when the value really changes, which skips work when the box is set
            // to the same state from code.
            2 -> if (fragment.configuration.picsumPhotosGrayscale != isChecked) {
                // Set before loadWallpapers runs, so a reload that reads the configuration gets
                // the new value.
                fragment.configuration.picsumPhotosGrayscale = isChecked
                fragment.loadWallpapers(true)
            }
        }
    }
}
