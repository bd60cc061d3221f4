/*
 * Shows the wallpaper list in a RecyclerView, each row with a thumbnail from the wallpaper's local
 * file, its title and a day label in the toolbar. Display-based thumbnail sizes and the
 * day_indexes labels are read once and handed to every WallpaperViewHolder at creation, along with
 * a new WallpaperItemEventsHolder bound to this adapter. Binding loads or clears the image, sets
 * the title and picks the day label by position.
 */
package wallpaper.adapters

import android.content.Context
import android.net.Uri
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.imagepipeline.common.ResizeOptions
import net.garnovan.android.dynamicwallpapers.R
import net.garnovan.android.dynamicwallpapers.models.Wallpaper
import com.facebook.imagepipeline.request.ImageRequestBuilder
import kotlin.math.max
import kotlin.math.min

class WallpaperAdapter(
    context: Context,
    val wallpapers: ArrayList<Wallpaper>,
    val clickListener: WallpaperClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Thumbnails take half of the screen's longer and shorter side
    val thumbnailWidth: Int
    val thumbnailHeight: Int

    /**
     * Integer halves of the longer and shorter screen side: a 1440×3120 display gives 1560×720 in
     * either orientation.
     */
    init {
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        thumbnailWidth = max(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2
        thumbnailHeight = min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2
    }

    /**
     * Read once from resources; every holder keeps a reference to this same array.
     */
    val dayIndexes: Array<String> = context.resources.getStringArray(R.array.day_indexes)

    val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return wallpapers.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = inflater.inflate(R.layout.adapter_wallpaper, viewGroup, false)
        val menuHandler = WallpaperItemEventsHolder(this)
        return WallpaperViewHolder(view, thumbnailWidth, thumbnailHeight, menuHandler, dayIndexes)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Safe only because onCreateViewHolder creates nothing but WallpaperViewHolder instances.
        val viewHolder = holder as WallpaperViewHolder

        val wallpaper = wallpapers[position]

        // With no local file the image is cleared, so a recycled holder drops its previous picture.
        wallpaper.localFile?.let { localFile ->
            val builder = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(localFile))
            builder.resizeOptions = ResizeOptions(viewHolder.thumbnailWidth, viewHolder.thumbnailHeight)
            val request = builder.build()
            viewHolder.image.setImageRequest(request)
        } ?: viewHolder.image.setController(null)

        viewHolder.title.text = wallpaper.title

        // The label is chosen by the holder's adapterPosition, not the position argument, and the
        // array needs an entry at every index a row can reach or the lookup throws.
        val day = viewHolder.dayIndexes[viewHolder.adapterPosition]
        viewHolder.toolbar.title = day

    }

}
