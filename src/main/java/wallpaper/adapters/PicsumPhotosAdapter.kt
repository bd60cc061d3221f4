/*
 * Backs a RecyclerView of Picsum photos, each shown from its locally stored file with an author
 * caption. Thumbnail sizes are worked out once from the display in init and handed to every view
 * holder at creation, together with a new PicsumMenuHandler bound to this adapter.
 * onBindViewHolder then loads the wallpaper's local file at that size and fills the caption from a
 * formatted string resource.
 */
package wallpaper.adapters

import android.content.Context
import android.net.Uri
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import net.garnovan.android.dynamicwallpapers.R
import net.garnovan.android.dynamicwallpapers.models.PicsumPhotosWallpaper
import kotlin.math.max
import kotlin.math.min

class PicsumPhotosAdapter(
    context: Context,
    wallpapers: ArrayList<PicsumPhotosWallpaper>,
    val clickListener: PicsumClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val wallpapers: List<PicsumPhotosWallpaper> = wallpapers

    // Thumbnails take half of the screen's longer and shorter side
    val thumbnailWidth: Int
    val thumbnailHeight: Int

    /**
     * Taking max and min makes the width the longer side in either orientation: a 1080×2400 screen
     * gives 1200×540 whether held upright or sideways; odd sizes round down.
     */
    init {
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        thumbnailWidth = max(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2
        thumbnailHeight = min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2
    }

    val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return wallpapers.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = inflater.inflate(R.layout.adapter_picsum_photos_wallpaper, viewGroup, false)
        val menuHandler = PicsumMenuHandler(this)
        return PicsumViewHolder(view, thumbnailWidth, thumbnailHeight, menuHandler)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The cast holds because onCreateViewHolder only creates PicsumViewHolder instances.
        val viewHolder = holder as PicsumViewHolder

        val wallpaper = wallpapers[position]

        val builder = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(wallpaper.localFile))
        builder.setResizeOptions(ResizeOptions(viewHolder.thumbnailWidth, viewHolder.thumbnailHeight))
        val request = builder.build()
        viewHolder.image.setImageRequest(request)

        val title = viewHolder.view.context.getString(R.string.picsum_photos_author, wallpaper.author)
        viewHolder.title.text = title

    }

}
