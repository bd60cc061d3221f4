package net.garnovan.android.dynamicwallpapers

import android.content.Context
import androidx.preference.PreferenceManager

/** Reads back what the app stored under its preference keys. */
object PreferenceKeys {
    fun savedEnabled(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)
        .getString("Pref.Configuration", "")!!.contains("\"enabled\":true")

    fun ratingSetCount(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)
        .getInt("Pref.RatingSetCount", 0)
}
