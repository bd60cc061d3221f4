/*
 * Feeds a list view with local wallpaper thumbnails, one row per wallpapers entry, where entries
 * may mix plain files and document entries. getView reuses the row's LocalWallpaperViewHolder
 * through the view tag, turns the entry into a URI, and has the image view load it at a fixed
 * thumbnail size. It then attaches a toolbar menu handler bound to the adapter and that entry.
 * getItem and getCount read the same list, and item ids are just positions.
 */
package wallpaper.adapters

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.dispatch.MultiTaskHandler
import com.facebook.imagepipeline.common.ResizeOptions
import net.garnovan.android.dynamicwallpapers.R
import androidx.documentfile.provider.DocumentFile
import com.facebook.imagepipeline.request.ImageRequestBuilder
import java.io.File

/**
 * Entries must be File or DocumentFile; anything else fails the cast in getView.
 */
class LocalWallpaperAdapter(
    context: Context,
    val wallpapers: ArrayList<Any>, // entries are either a File or a DocumentFile
    val menuListener: LocalWallpaperListener
) : BaseAdapter() {

    val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Both sizes are pixel dimension resources read once at construction; the ResizeOptions built
     * in getView ask the image pipeline to decode near this size instead of at full resolution.
     */
    val thumbnailWidth: Int = context.resources
        .getDimensionPixelSize(R.dimen.thumbnail_width_local)
    val thumbnailHeight: Int = context.resources
        .getDimensionPixelSize(R.dimen.thumbnail_height_local)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var currentView = convertView
        val holder: LocalWallpaperViewHolder

        if (currentView == null) {

            // get layout for current row
            currentView = inflater.inflate(R.layout.adapter_local_wallpaper, parent, false)
            holder = LocalWallpaperViewHolder(currentView)
            currentView.tag = holder

        } else {

            // A recycled row already carries the holder stored in its tag when it was inflated, so
            // the findViewById lookups run only once per row.
            holder = currentView.tag as LocalWallpaperViewHolder

        }

        val currentItem = wallpapers[position]

        // Files become file URIs; every other entry is cast to DocumentFile.
        val uri: Uri = if (currentItem is File) {
            Uri.fromFile(currentItem)
        } else {
            (currentItem as DocumentFile).uri
        }

        val builder = ImageRequestBuilder.newBuilderWithSource(uri)
        builder.setResizeOptions(ResizeOptions(thumbnailWidth, thumbnailHeight))
        val request = builder.build()
        holder.imageView.setImageRequest(request)

        // A new handler is built on every getView and replaces the listener on a reused toolbar,
        // so menu clicks refer to the entry now shown, not the one shown before recycling.
        val toolbarListener = MultiTaskHandler(
            11,
            this,
            currentItem
        )
        holder.toolbar.setOnMenuItemClickListener(toolbarListener)

        return currentView

    }

    override fun getItem(position: Int): Any {
        return wallpapers[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return wallpapers.size
    }
}
