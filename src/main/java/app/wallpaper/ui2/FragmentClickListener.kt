package app.wallpaper.ui2

import android.view.View

internal class FragmentClickListener(private val fragment: PicsumPhotosFragment, private val actionId: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Every actionId does the same thing: it reloads wallpapers with refresh = true.
        when (actionId) {
            0 -> fragment.loadWallpapers(refresh = true)
            1 -> fragment.loadWallpapers(refresh = true)
            else -> fragment.loadWallpapers(refresh = true)
        }
    }
}
