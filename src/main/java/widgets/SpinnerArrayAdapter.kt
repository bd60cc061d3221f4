/*
 * Feeds a spinner from a fixed array, inflating a row only when no recycled view is given and
 * reusing its SpinnerViewHolder tag to set the item's text.
 */
package widgets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import net.garnovan.android.dynamicwallpapers.R
import wallpaper.adapters.SpinnerViewHolder

/**
 * Spinner adapter showing each item's text in the adapter_spinner row, for the closed spinner and
 * its drop-down alike.
 */
class SpinnerArrayAdapter(context: Context, val items: Array<*>) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any? = items[position]

    /**
     * An item's id is its index in the array.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // The holder is stored as the tag when a row is created, so a recycled convertView skips
        // the label lookup; a null item shows as "null".
        val view = convertView ?: inflater.inflate(R.layout.adapter_spinner, parent, false).also {
            it.tag = SpinnerViewHolder(it)
        }
        (view.tag as SpinnerViewHolder).label.text = items[position].toString()
        return view
    }
}
