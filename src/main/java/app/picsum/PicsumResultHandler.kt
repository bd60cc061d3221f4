package app.picsum

import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import api.PicsumApiHolder
import app.config.ConfigurationLoader
import app.job.WallpaperJobRunner
import app.wallpaper.ui2.FunctionConsumer
import java.io.File
import lambdas.DispatchLambda
import net.garnovan.android.dynamicwallpapers.models.Configuration
import net.garnovan.android.dynamicwallpapers.models.PicsumPhotosWallpaper

/**
 * Handles a page of the Picsum photo list: downloads each photo at the size and with the effects
 * the configuration asks for, then reports the photos to the screen or, for a scheduled run, sets
 * them as wallpapers. Only kind 1 exists.
 */
@Suppress("UNCHECKED_CAST")
class PicsumResultHandler(
    val runner: WallpaperJobRunner,
    val intent: Intent,
    val configuration: Configuration,
    val isLandscape: Boolean,
    val kind: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        // kind is not checked; every value is cast to a photo list.
        onPhotos(value as List<PicsumPhotosWallpaper>)
    }

    private fun onPhotos(photos: List<PicsumPhotosWallpaper>) {
        // A one-slot array lets the subscribe error consumer write a result. A later failure
        // overwrites an earlier one.
        val errorHolder = arrayOfNulls<String>(1)
        // Portrait mode asks for 1080x1920, unless the screen is landscape; otherwise 1920x1080.
        val portrait = configuration.portraitMode && !isLandscape
        // The size is 1080x1920 only for portrait mode on a portrait screen, otherwise 1920x1080.
        val width = if (portrait) 1080 else 1920
        val height = if (portrait) 1920 else 1080
        val grayscale = configuration.picsumPhotosGrayscale
        val blur = configuration.picsumPhotosBlur
        for (photo in photos) {
            // The cache name holds the photo, its size and both effects, so changing any of them
            // downloads a new file. An existing file is reused.
            val output = File(
                runner.context.cacheDir,
                "DynamicWallpapers_picsum_photos_" + photo.id + "_" + width + "x" + height +
                    "_grayscale" + grayscale + "_blur" + blur
            )
            if (!output.exists()) {
                Log.d("WallpaperService", "Download wallpaper " + output.name)
                val client = PicsumApiHolder.instance
                // The image path of the service, relative to its base URL; blur 0 means none.
                var url = "id/" + photo.id + "/" + width + "/" + height
                val options = ArrayList<String>()
                if (grayscale) options.add("grayscale")
                // A zero or negative blur adds no option.
                if (blur > 0) options.add("blur=$blur")
                if (options.isNotEmpty()) url += "?" + options.joinToString("&")
                // retry(1) gives at most two download attempts per photo. The download runs on
                // this thread, so the file is saved when subscribe returns.
                runner.pendingSubscription = client.mApiService.download(url).retry(1L)
                    .flatMap { response -> client.saveFile(response, output) }
                    .subscribe(FunctionConsumer(5, DispatchLambda(photo, 25)), FunctionConsumer(6) { error ->
                        errorHolder[0] = error.toString()
                    })
            } else {
                // A cached file counts as a success and never sets an error.
                photo.localFile = output
            }
        }

        // While configuring, results go back through the intent and no wallpaper is applied.
        if (runner.configuring) {
            // This holds the last failure; any single failed download fails the whole page.
            val error = errorHolder[0]
            // On error the intent carries only the error and no photo list.
            if (error != null) {
                intent.putExtra("Extra.Error", error)
            } else {
                val list = ArrayList<PicsumPhotosWallpaper>()
                list.addAll(photos)
                // Copied into an ArrayList because putParcelableArrayListExtra takes that type.
                intent.putParcelableArrayListExtra("Extra.Wallpapers", list)
            }
            LocalBroadcastManager.getInstance(runner.context).sendBroadcast(intent)
        } else {
            val error = errorHolder[0]
            if (error != null) {
                // On any failure, neither wallpaper is set.
                WallpaperJobRunner.rescheduleOnError(runner, runner.languageTag)
            } else {
                // Home and lock pick separately, so they may receive different photos.
                if (configuration.homeEnabled) {
                    // shuffled works on a copy, so the list order is kept. An empty page sets
                    // nothing but still schedules the next run.
                    photos.shuffled().firstOrNull()?.let {
                        ConfigurationLoader.setWallpaper(runner.context, runner.wallpaperManager, it.localFile, false, configuration.portraitMode)
                    }
                }

                if (configuration.lockEnabled) {
                    // This is an independent shuffle, so lock may or may not match home.
                    photos.shuffled().firstOrNull()?.let {
                        ConfigurationLoader.setWallpaper(runner.context, runner.wallpaperManager, it.localFile, true, configuration.portraitMode)
                    }
                }
                // The next run is scheduled only on success. The error path reschedules through
                // rescheduleOnError.
                runner.scheduleNextRun(configuration, runner.languageTag)
            }
        }

        // Passing false to jobFinished asks JobScheduler not to reschedule this job.
        runner.service?.jobFinished(runner.jobParams, false)
    }
}
