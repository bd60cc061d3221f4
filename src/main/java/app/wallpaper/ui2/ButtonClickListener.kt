/*
 * Routes a click to the fragment: kind 0 launches the folder picker with no input, and any other
 * kind refreshes the local list.
 */
package app.wallpaper.ui2

import android.view.View

class ButtonClickListener(private val fragment: LocalFolderFragment, private val kind: Int)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> fragment.folderPickerLauncher.launch(null)
            1 -> fragment.refreshLocalList()
            else -> fragment.refreshLocalList()
        }
    }

}
