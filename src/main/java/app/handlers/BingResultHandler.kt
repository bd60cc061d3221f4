/*
 * For each wallpaper in a Bing response, the handler either reuses a cached file or downloads the
 * image, rewriting its URL for UHD or portrait size, and records the file on the wallpaper.
 * Download failures are kept in a one-slot array. While the runner is configuring, the list or the
 * error is broadcast through the Intent in callback. Otherwise the home and lock wallpapers are
 * set, or the job is rescheduled on error, and in every case the job is finished at the end.
 */
package app.handlers

import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import api.ApiHolder
import java.io.File
import app.job.WallpaperJobRunner
import kotlin.jvm.internal.Lambda
import net.garnovan.android.dynamicwallpapers.models.Configuration
import net.garnovan.android.dynamicwallpapers.models.Wallpaper
import net.garnovan.android.dynamicwallpapers.repo.response.WallpaperResponse
import app.config.ConfigurationLoader

/**
 * Handles the Bing list of the day's images: downloads each image at the size the configuration
 * asks for, then reports the list to the screen or, for a scheduled run, sets the wallpapers.
 * Only variant 16 exists.
 */
@Suppress("UNCHECKED_CAST")
class BingResultHandler(
    val variant: Int,
    val receiver: Any?,
    val callback: Any?,
    val initialConfig: Any?
) : Lambda<Unit>(1), (Any?) -> Unit {
    /**
     * value is the WallpaperResponse of the list request.
     */
    override fun invoke(value: Any?) {
        // Any variant other than 16 does nothing.
        when (variant) {
            16 -> onWallpapers(value as WallpaperResponse)
        }
    }
    private fun onWallpapers(wallpaperResponse: WallpaperResponse) {
        // A one-element array lets the error lambda write a result that is still visible after
        // subscribe. A later failure overwrites an earlier one, so only the last error is
        // reported.
        val errorHolder = arrayOfNulls<String>(1)
        val runner = receiver as WallpaperJobRunner
        val configuration = initialConfig as Configuration
        for (wallpaper in wallpaperResponse.wallpapers) {
            val date = runner.dateFormat.format(wallpaper.startDate)
            // The name joins the date, the language tag and both size options. Changing either
            // option therefore downloads a new file instead of reusing the old one, as in a name
            // ending _portraitModetrue_uhdImagefalse.
            val output = File(
                runner.context.cacheDir,
                "DynamicWallpapers_" + date + "_" + runner.languageTag + "_portraitMode" +
                    configuration.portraitMode + "_uhdImage" + configuration.uhdImage
            )
            if (!output.exists()) {
                Log.d("WallpaperService", "Download wallpaper " + output.name)
                val client = ApiHolder.instance
                var url = wallpaper.url
                val portraitMode = configuration.portraitMode
                val uhdImage = configuration.uhdImage
                val apiService = client.mApiService
                // UHD wins over portrait: with both set, either resolution becomes UHD.jpg.
                // Portrait alone rewrites only the landscape file name.
                if (uhdImage) {
                    url = url.replace("1920x1080.jpg", "UHD.jpg").replace("1080x1920.jpg", "UHD.jpg")
                } else if (portraitMode) {
                    url = url.replace("1920x1080.jpg", "1080x1920.jpg")
                }
                // retry(1) gives at most two download attempts per wallpaper. The download runs on
                // this thread, so the file is saved when subscribe returns.
                runner.pendingSubscription = apiService.download(url).retry(1L)
                    .flatMap { body -> client.saveFile(body, output) }
                    .subscribe({ file -> wallpaper.localFile = file }, { error ->
                        errorHolder[0] = error.toString()
                    })
            } else {
                // A cached file is accepted as it is, without any check, and it adds no error.
                wallpaper.localFile = output
            }
        }

        var lockWallpaper: Wallpaper? = null
        // A single download error replaces the whole list in the broadcast, so wallpapers that did
        // download are not reported.
        if (runner.configuring) {
            val error = errorHolder[0]
            val intent = callback as Intent
            if (error != null) {
                intent.putExtra("Extra.Error", error)
            } else {
                val list = ArrayList<Wallpaper>()
                list.addAll(wallpaperResponse.wallpapers)
                intent.putParcelableArrayListExtra("Extra.Wallpapers", list)
            }
            LocalBroadcastManager.getInstance(runner.context).sendBroadcast(intent)
        } else {
            val error = errorHolder[0]
            val wallpaperLanguage = runner.languageTag
            // The next run is scheduled only on success. On error, rescheduleOnError takes its
            // place.
            if (error != null) {
                WallpaperJobRunner.rescheduleOnError(runner, wallpaperLanguage)
            } else {
                val wallpapers = wallpaperResponse.wallpapers
                var homeWallpaper: Wallpaper? = null
                // With three wallpapers, homeIndex 2 and lockIndex 0 pick the third for home and
                // the first for lock. A homeIndex of 5 matches nothing and falls back to the first
                // wallpaper below.
                for ((index, wallpaper) in wallpapers.withIndex()) {
                    if (index == configuration.homeIndex) {
                        homeWallpaper = wallpaper
                    }
                    if (index == configuration.lockIndex) {
                        lockWallpaper = wallpaper
                    }
                }

                // Fall back to the first wallpaper when an index is out of range.
                if (wallpapers.isNotEmpty()) {
                    if (homeWallpaper == null)
                        homeWallpaper = wallpapers[0]
                    if (lockWallpaper == null)
                        lockWallpaper = wallpapers[0]
                }

                // Each screen is set only when enabled; the fourth argument is true for the lock
                // screen and false for home.
                if (configuration.homeEnabled && homeWallpaper != null) {
                    ConfigurationLoader.setWallpaper(runner.context, runner.wallpaperManager, homeWallpaper.localFile, false, configuration.portraitMode)
                }

                if (configuration.lockEnabled && lockWallpaper != null) {
                    ConfigurationLoader.setWallpaper(runner.context, runner.wallpaperManager, lockWallpaper.localFile, true, configuration.portraitMode)
                }
                runner.scheduleNextRun(configuration, wallpaperLanguage)
            }
        }

        // Passing false tells JobService not to reschedule this job; when service is null the call
        // is skipped.
        runner.service?.jobFinished(runner.jobParams, false)
    }
}
