package app.wallpaper.ui2

import android.view.View
import android.widget.AdapterView

/**
 * The blur spinner of the Picsum screen; only kind 2 exists.
 */
class BlurSelectedListener(private val target: Any, private val kind: Int) : AdapterView.OnItemSelectedListener {
    /**
     * The position is the blur level itself, from 0 for none up to 10.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (kind) {
            // This writes straight into the fragment's configuration. Any other kind ignores the
            // selection.
            2 -> (target as PicsumPhotosFragment).configuration.picsumPhotosBlur = position
        }
    }

    /**
     * An empty selection keeps the previous blur.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
