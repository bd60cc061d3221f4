package listeners

import android.app.TimePickerDialog
import android.text.format.DateFormat
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.util.LinkUtils
import app.wallpaper.ui2.TimeSetListener
import app.wallpaper.ui2.WallpaperSettingsFragment
import wallpaper.adapters.WallpaperItemEventsHolder
import wallpaper.adapters.WallpaperViewHolder

/**
 * Click listener whose action is chosen by [kind]; [first] and [second] are the values that
 * action works on.
 */
class DelegatingClickListener(val kind: Int, val first: Any?, val second: Any?) : View.OnClickListener {
    override fun onClick(view: View) {
        // Kind 2 has no action here, and any other unmatched kind ignores the click.
        when (kind) {
            // A message button: hands the click to the listener given with the message.
            0 -> (first as View.OnClickListener).onClick(view)
            // The info button of a Bing image: its title and copyright.
            1 -> {
                val holder = second as WallpaperViewHolder
                // adapterPosition is -1 while the holder is being removed or laid out, and the
                // list lookup then throws.
                val wallpaper = (first as WallpaperItemEventsHolder).adapter.wallpapers[holder.adapterPosition]
                AlertDialog.Builder(view.context)
                    .setTitle(wallpaper.title)
                    .setMessage(wallpaper.copyright)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
            // The time of day of the daily Bing change.
            3 -> {
                val fragment = second as WallpaperSettingsFragment
                val timeInDay = fragment.configuration.timeInDay
                // timeInDay counts minutes since midnight: 450 opens the picker at 7:30.
                TimePickerDialog(view.context, TimeSetListener(fragment), timeInDay / 60, timeInDay % 60,
                    DateFormat.is24HourFormat(view.context)).show()
            }
            // "Get the paid version" of the purchase dialog: the paid app's store page.
            4 -> LinkUtils.openAppPage((first as Fragment).requireActivity(), second as String)
        }
    }
}
