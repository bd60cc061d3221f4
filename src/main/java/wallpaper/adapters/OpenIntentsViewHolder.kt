/*
 * Caches the icon and title views of one open-intents row, kept in the row's tag by
 * OpenIntentsAdapter.
 */
package wallpaper.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import net.garnovan.android.dynamicwallpapers.R

class OpenIntentsViewHolder(view: View) {
    val icon: ImageView = view.findViewById(R.id.iv_open_intents_icon)
    val title: TextView = view.findViewById(R.id.tv_open_intents_title)
}
