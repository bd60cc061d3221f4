/*
 * Turns boot, locked-boot (API 24 and up) and Wi-Fi network-state broadcasts into an in-app
 * broadcast carrying the time of the next wallpaper run. It loads the saved configuration from the
 * default shared preferences and stops if that configuration is disabled. Otherwise it derives an
 * hour and minute from the mode and sends them, with the language tag, as
 * "IntentReceiver.BootCompleted". LocalBroadcastManager delivers that broadcast only to receivers
 * registered in this app's process.
 */
package net.garnovan.android.dynamicwallpapers.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.wifi.WifiManager
import android.os.Build
import app.config.ConfigurationLoader
import java.util.Calendar
import net.garnovan.android.dynamicwallpapers.models.Mode
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager

class CustomBroadcastReceiver : BroadcastReceiver() {

    lateinit var sharedPref: SharedPreferences

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context)

        val action = intent?.action

        if (Intent.ACTION_BOOT_COMPLETED == action ||
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && Intent.ACTION_LOCKED_BOOT_COMPLETED == action) ||
            WifiManager.NETWORK_STATE_CHANGED_ACTION == action
        ) {
            val configuration = ConfigurationLoader.loadConfiguration(sharedPref, context)
            if (!configuration.enabled) return

            val hour: Int
            val minute: Int

            if (configuration.mode == Mode.BING) {
                // timeInDay counts minutes after midnight, so 450 gives hour 7 and minute 30.
                hour = configuration.timeInDay / 60
                minute = configuration.timeInDay % 60
            } else {
                val recurrent: Int =
                    if (configuration.mode == Mode.LOCAL) configuration.localRecurrent
                    else configuration.picsumPhotosRecurrent

                val calendar = Calendar.getInstance()
                // Other modes run again after recurrent minutes from now. At 22:50 with 90 this
                // yields 0:20, since only the hour and minute are kept and the day is dropped.
                calendar.timeInMillis += recurrent * 60 * 1000

                hour = calendar[Calendar.HOUR_OF_DAY]
                minute = calendar[Calendar.MINUTE]
            }

            val languageTag = configuration.languageTag

            val initialJobIntent = Intent("IntentReceiver.BootCompleted")
            initialJobIntent.putExtra("Extra.LanguageTag", languageTag)
            initialJobIntent.putExtra("Extra.Hour", hour)
            initialJobIntent.putExtra("Extra.Minute", minute)
            LocalBroadcastManager.getInstance(context.applicationContext).sendBroadcast(initialJobIntent)
        }
    }
}
