/*
 * Saves the time picked in a TimePickerDialog into the fragment configuration and refreshes the
 * shown time.
 */
package app.wallpaper.ui2

import android.app.TimePickerDialog
import android.widget.TimePicker

class TimeSetListener(private val fragment: WallpaperSettingsFragment) :
    TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(picker: TimePicker?, hourOfDay: Int, minute: Int) {
        // Stored as minutes since midnight
        fragment.configuration.timeInDay = hourOfDay * 60 + minute
        fragment.updateTimeText()
    }
}
