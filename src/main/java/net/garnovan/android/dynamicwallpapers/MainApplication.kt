/*
 * Sets up process-wide services when the app starts and schedules the wallpaper job. onCreate
 * builds a user agent from the app name, version and device, and hands it with a cache folder to
 * ApiHolder and PicsumApiHolder. It then points Fresco's main disk cache at the same api_cache
 * folder name and registers one receiver on the local broadcast manager for each action in
 * intentActions plus a wallpapers-set action. scheduleJob replaces every pending job with a single
 * one-shot job for WallpaperService at the next occurrence of the given clock time.
 */
package net.garnovan.android.dynamicwallpapers

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.PersistableBundle
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate
import net.garnovan.android.dynamicwallpapers.receivers.LocalBroadcastReceiver

import api.ApiHolder
import api.PicsumApiHolder

import app.base.BaseApplication

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.facebook.cache.disk.DiskCacheConfig
import com.facebook.common.internal.Supplier

import com.facebook.drawee.backends.pipeline.Fresco

import java.io.File
import java.util.Calendar

import net.garnovan.android.dynamicwallpapers.services.WallpaperService

import com.facebook.imagepipeline.core.ImagePipelineConfig

import androidx.preference.PreferenceManager


class MainApplication: BaseApplication() {

    /**
     * One receiver instance serves every action registered in onCreate, and it is built with this
     * application as its context.
     */
    private val broadcastReceiver = LocalBroadcastReceiver(this, 5)

    companion object {
        // The two plain strings are app-defined actions; the other two are platform action names.
        val intentActions = arrayOf(
            "IntentReceiver.BootCompleted",
            "IntentReceiver.RescheduleJOb",
            Intent.ACTION_POWER_CONNECTED,
            WifiManager.NETWORK_STATE_CHANGED_ACTION
        )
    }

    /**
     * Works in minutes of the local day. Example: now 22:30 (1350) and target 07:00 (420), so 1350
     * is not below 420, diff = 420 + 1440 - 1350 = 510 minutes and latency = 30,600,000 ms. A
     * target equal to the current minute waits a full 1440 minutes, not zero. Seconds past the
     * minute are dropped, so the job lands up to a minute after the target.
     */
    fun scheduleJob(hour: Int, min: Int, languageTag: String) {
        Log.d("Main", "myclass schedulejob $hour - $min")
        val jobScheduler: JobScheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        // Cancels every job of this app, not only id 999, so the job built below is the only one
        // left pending.
        jobScheduler.cancelAll()
        val calendar = Calendar.getInstance()
        val nowInMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)
        val timeInMinutes = hour * 60 + min
        val diff = if (nowInMinutes < timeInMinutes) timeInMinutes - nowInMinutes else timeInMinutes + 24 * 60 - nowInMinutes
        val latency = diff * 60 * 1000
        val persistableBundle = PersistableBundle()
        // The extras reach WallpaperService with the job's parameters.
        persistableBundle.putInt("Extra.Configuring", 0)
        persistableBundle.putString("Extra.LanguageTag", languageTag)
        val componentName = ComponentName(this, WallpaperService::class.java)
        // The fixed id 999 and the cancelAll above mean that rescheduling always replaces the
        // earlier job. The deadline one second after the latency makes the job run close to the
        // target time.
        val jobInfo = JobInfo.Builder(999, componentName)
            .setExtras(persistableBundle)
            .setMinimumLatency(latency)
            .setOverrideDeadline(latency + 1000)
            .build()
        jobScheduler.schedule(jobInfo)
    }

    override fun onCreate() {
        super.onCreate()

        // Only logs when the default night mode is not a known mode
        val defaultNightMode = AppCompatDelegate.getDefaultNightMode()
        if (defaultNightMode != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            && defaultNightMode != AppCompatDelegate.MODE_NIGHT_AUTO_TIME
            && defaultNightMode != AppCompatDelegate.MODE_NIGHT_NO
            && defaultNightMode != AppCompatDelegate.MODE_NIGHT_YES
            && defaultNightMode != AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY) {
            Log.d("AppCompatDelegate", "setDefaultNightMode() called with an unknown mode")
        }

        PreferenceManager.getDefaultSharedPreferences(applicationContext)

        val appNameNoSpace = getString(R.string.app_name).replace(" ", "")
        // API 33 added the PackageInfoFlags overload and deprecated the int-flags form, which
        // older devices still need.
        val packageInfo: PackageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(packageName, 0)
        }

        // Example: app name "My App", version 1.2, model X, hardware Y gives MyApp/1.2 (X; Y). A
        // null versionName leaves the version empty.
        val userAgent = "$appNameNoSpace/${packageInfo.versionName ?: ""} (${Build.MODEL}; ${Build.HARDWARE})"

        val cacheDirectory = File(applicationContext.cacheDir, "api_cache")
        // The mkdir result is ignored, so a folder that already exists is fine.
        cacheDirectory.mkdir()
        ApiHolder.setup(cacheDirectory, userAgent)
        // The Picsum client gets its own subfolder inside the same cache folder.
        PicsumApiHolder.setup(File(cacheDirectory, "picsum_photos"), userAgent)

        val diskCacheSettingsBuilder = DiskCacheConfig.newBuilder(applicationContext)
        diskCacheSettingsBuilder.setBaseDirectoryPathSupplier(Supplier { applicationContext.cacheDir })
        // This resolves to cacheDir/api_cache, the same directory handed to ApiHolder above, so
        // both caches share one tree.
        diskCacheSettingsBuilder.setBaseDirectoryName("api_cache")
        val diskCacheSettings = diskCacheSettingsBuilder.build()
        val pipelineSettingsBuilder = ImagePipelineConfig.newBuilder(applicationContext)
        pipelineSettingsBuilder.setMainDiskCacheConfig(diskCacheSettings)
        // Fresco must be initialized before any of its views are inflated, so it is done here
        // before any activity starts.
        Fresco.initialize(this, pipelineSettingsBuilder.build())

        //registering the intentFilter to the broadcast receiver
        val localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)
        // Registration is on the app's local broadcast manager, not the system, so the system actions in
        // intentActions arrive only if something reposts them there.
        for (action in intentActions) {
            localBroadcastManager.registerReceiver(broadcastReceiver, IntentFilter(action))
        }
        localBroadcastManager.registerReceiver(broadcastReceiver, IntentFilter("IntentReceiver.WallpapersSet"))
    }
}
