/*
 * Lists resolved activities as rows showing each app's icon and label. Rows follow the usual
 * holder pattern: a new row is inflated and tagged with an OpenIntentsViewHolder, and a recycled
 * row reuses that tag. getItem returns the ResolveInfo at the position, and ids are positions.
 */
package wallpaper.adapters

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import net.garnovan.android.dynamicwallpapers.R

class OpenIntentsAdapter(
    context: Context,
    val resolveInfoList: Array<ResolveInfo>
) : BaseAdapter() {

    val inflater: LayoutInflater = LayoutInflater.from(context)
    val packageManager: PackageManager = context.packageManager

    override fun getCount(): Int {
        return resolveInfoList.size
    }

    override fun getItem(position: Int): Any {
        return resolveInfoList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var currentView = convertView
        val holder: OpenIntentsViewHolder

        if (currentView == null) {

            currentView = inflater.inflate(R.layout.adapter_open_intents, parent, false)
            holder = OpenIntentsViewHolder(currentView)
            currentView.tag = holder

        } else {

            holder = currentView.tag as OpenIntentsViewHolder

        }

        val currentItem = resolveInfoList[position]
        // Icon and label are loaded through the PackageManager on every getView, recycled rows
        // included; nothing is cached between calls.
        val drawable: Drawable = currentItem.loadIcon(packageManager)
        val name = currentItem.loadLabel(packageManager).toString()
        holder.icon.setImageDrawable(drawable)
        holder.title.text = name

        return currentView

    }

}
