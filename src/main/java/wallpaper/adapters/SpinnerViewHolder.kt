/*
 * Holds a spinner row's label view; a null view makes the cast throw.
 */
package wallpaper.adapters

import android.view.View
import android.widget.TextView
import net.garnovan.android.dynamicwallpapers.R

class SpinnerViewHolder(view: View?) {
    val label: TextView = view?.findViewById<View>(R.id.text_view_spinner) as TextView
}
