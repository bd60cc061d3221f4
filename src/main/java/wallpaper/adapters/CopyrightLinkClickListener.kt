package wallpaper.adapters

import android.content.Intent
import android.net.Uri
import android.view.View

/**
 * Click listener of a Bing list row's title ([kind] 8): opens the page about the image.
 */
class CopyrightLinkClickListener(private val holder: WallpaperViewHolder, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // A row no longer bound to an adapter ignores the click.
        val adapter = holder.bindingAdapter as WallpaperAdapter? ?: return
        val link = adapter.wallpapers[holder.bindingAdapterPosition].copyrightLink
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // Without an app that handles the link nothing is started, so the click cannot crash the
        // screen.
        if (intent.resolveActivity(view.context.packageManager) != null) view.context.startActivity(intent)
    }
}
