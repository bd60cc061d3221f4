/*
 * Keeps a Picsum row's image and caption views plus the thumbnail size its adapter decodes to. The
 * toolbar menu listener is attached once in init with the PicsumMenuHandler and this holder, so a
 * menu click reaches the handler together with the holder that was tapped.
 */
package wallpaper.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.MultiTaskHandler
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textview.MaterialTextView
import net.garnovan.android.dynamicwallpapers.R

class PicsumViewHolder(
    val view: View,
    val thumbnailWidth: Int,
    val thumbnailHeight: Int,
    menuHandler: PicsumMenuHandler
) : RecyclerView.ViewHolder(view) {

    val image: SimpleDraweeView = view.findViewById(R.id.image_view_wallpaper)
    val title: MaterialTextView = view.findViewById(R.id.text_view_adapter_wallpaper_title)

    init {
        val toolbar: MaterialToolbar = view.findViewById(R.id.toolbar_wallpaper)
        toolbar.setOnMenuItemClickListener(
            MultiTaskHandler(12, menuHandler, this)
        )
    }

}
