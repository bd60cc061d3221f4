/*
 * Writes the value at the selected spinner position into a recurrence setting: mode 0 casts the
 * fragment to LocalFolderFragment and sets localRecurrent, and any other mode uses
 * PicsumPhotosFragment and picsumPhotosRecurrent. recurrentValues must hold Numbers in spinner
 * order.
 */
package app.wallpaper.ui2

import android.view.View
import android.widget.AdapterView

import java.util.ArrayList

class RecurrentSpinnerListener(private val fragment: LoadingViewFragment, private val recurrentValues: ArrayList<*>, private val mode: Int)
    : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
        when (mode) {
            0 -> {
                (fragment as LocalFolderFragment).configuration
                    .localRecurrent = (recurrentValues[pos] as Number).toInt()
            }
            else -> {
                (fragment as PicsumPhotosFragment).configuration
                    .picsumPhotosRecurrent = (recurrentValues[pos] as Number).toInt()
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

}
