/*
 * Looks up a local wallpaper row's image view and toolbar once, so LocalWallpaperAdapter can reuse
 * them through the row's tag.
 */
package wallpaper.adapters

import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.MaterialToolbar
import net.garnovan.android.dynamicwallpapers.R

class LocalWallpaperViewHolder(view: View) {
    val imageView: SimpleDraweeView = view.findViewById(R.id.image_view_wallpaper)
    val toolbar: MaterialToolbar = view.findViewById(R.id.toolbar_wallpaper)
}
