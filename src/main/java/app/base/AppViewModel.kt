/*
 * Exposes the default SharedPreferences through an AndroidViewModel, resolved from the application
 * context rather than an activity.
 */
package app.base

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.preference.PreferenceManager

class AppViewModel(application: Application) : AndroidViewModel(application) {
    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(application.applicationContext)
}
