/*
 * Exposes the app's default SharedPreferences, read through the application context so the
 * ViewModel holds no activity reference.
 */
package app.wallpaper.ui

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.preference.PreferenceManager

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    val preferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(application.applicationContext)

}
