package wallpaper.adapters

import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.MultiTaskHandler
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textview.MaterialTextView
import listeners.DelegatingClickListener
import net.garnovan.android.dynamicwallpapers.R

/**
 * Listeners are wired once here, so binding only sets image, title and toolbar title.
 */
class WallpaperViewHolder(
    view: View,
    val thumbnailWidth: Int,
    val thumbnailHeight: Int,
    menuHandler: WallpaperItemEventsHolder,
    val dayIndexes: Array<String>
) : RecyclerView.ViewHolder(view) {

    val image: SimpleDraweeView = view.findViewById(R.id.image_view_wallpaper)
    val title: MaterialTextView = view.findViewById(R.id.text_view_adapter_wallpaper_title)
    val infoButton: AppCompatImageButton = view.findViewById(R.id.image_view_wallpaper_info)
    val toolbar: MaterialToolbar = view.findViewById(R.id.toolbar_wallpaper)

    init {
        infoButton.setOnClickListener(
            DelegatingClickListener(
                1,
                menuHandler,
                this
            )
        )
        // Title taps use their own listener, separate from the info button and toolbar menu.
        title.setOnClickListener(CopyrightLinkClickListener(this, 8))
        toolbar.setOnMenuItemClickListener(MultiTaskHandler(13, menuHandler, this))
    }

}
