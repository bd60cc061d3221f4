/*
 * Routes each broadcast by the receiver's kind to its owner, which is cast to the type that kind
 * expects. Kind 5 forwards a boot or reschedule action, with the hour, minute and language tag
 * extras, to scheduleJob. Kinds 6 and 7 either show the error extra together with a click handler,
 * or replace the owner's wallpaper list with the intent's list and end the loading state. Unlisted
 * kinds, and other actions under kind 5, are ignored.
 */
package net.garnovan.android.dynamicwallpapers.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.wallpaper.ui2.ClickHandler
import app.wallpaper.ui2.FragmentClickListener
import app.wallpaper.ui2.PicsumPhotosFragment
import app.wallpaper.ui2.WallpaperSettingsFragment
import net.garnovan.android.dynamicwallpapers.MainApplication
import net.garnovan.android.dynamicwallpapers.models.PicsumPhotosWallpaper
import net.garnovan.android.dynamicwallpapers.models.Wallpaper

/**
 * The app's local broadcast receivers, chosen by [kind]: 5 schedules the next wallpaper change
 * for MainApplication, 6 and 7 show the lists that a configuring run sends to the Bing and Picsum
 * screens.
 */
class LocalBroadcastReceiver(private val owner: Any, private val kind: Int) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (kind) {
            // Missing hour or minute extras are read as 0.
            5 -> when (intent.action) {
                "IntentReceiver.BootCompleted", "IntentReceiver.RescheduleJOb" -> (owner as MainApplication).scheduleJob(
                    intent.getIntExtra("Extra.Hour", 0),
                    intent.getIntExtra("Extra.Minute", 0),
                    intent.getStringExtra("Extra.LanguageTag") ?: ""
                )
            }
            6 -> {
                val fragment = owner as WallpaperSettingsFragment
                val error = intent.getStringExtra("Extra.Error")
                // An error extra takes precedence, and the wallpaper list is left as it was when
                // one is present.
                if (error != null) {
                    fragment.setLoadingState(true, false, error, ClickHandler(fragment, 1))
                } else {
                    // Clearing first makes the new items replace the list rather than extend it;
                    // without a wallpaper extra the list stays empty. The adapter is told only
                    // after the change, and the loading state ends last.
                    fragment.wallpapers.clear()
                    @Suppress("DEPRECATION")
                    intent.getParcelableArrayListExtra<Wallpaper>("Extra.Wallpapers")?.let { fragment.wallpapers.addAll(it) }
                    fragment.recyclerView.adapter?.notifyDataSetChanged()
                    fragment.setLoadingState(false)
                }
            }
            7 -> {
                val fragment = owner as PicsumPhotosFragment
                val error = intent.getStringExtra("Extra.Error")
                if (error != null) {
                    fragment.setLoadingState(true, false, error, FragmentClickListener(fragment, 1))
                } else {
                    fragment.wallpapers.clear()
                    @Suppress("DEPRECATION")
                    intent.getParcelableArrayListExtra<PicsumPhotosWallpaper>("Extra.Wallpapers")?.let { fragment.wallpapers.addAll(it) }
                    fragment.recyclerView.adapter?.notifyDataSetChanged()
                    fragment.setLoadingState(false)
                }
            }
        }
    }
}
