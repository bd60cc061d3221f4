/*
 * Runs one wallpaper job, all started from the constructor, which loads the configuration and
 * branches on its mode. Local mode picks images from a folder, sets them and schedules the next
 * run at once. Picsum and Bing modes start a cache cleaner thread and an asynchronous fetch:
 * success goes to a result handler that gets this runner and a broadcast intent, and failure goes
 * to WallpaperErrorHandler. Rescheduling is requested by broadcasting an hour and minute on a
 * local intent, from scheduleNextRun or rescheduleOnError, and dispose cancels a running fetch.
 */
package app.job

import android.app.WallpaperManager
import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import app.wallpaper.ui2.FunctionConsumer
import app.config.ConfigurationLoader
import app.handlers.BingResultHandler
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import net.garnovan.android.dynamicwallpapers.models.Configuration
import net.garnovan.android.dynamicwallpapers.models.Mode
import net.garnovan.android.dynamicwallpapers.services.WallpaperService
import app.picsum.PicsumResultHandler
import app.errors.ListService
import api.ApiHolder
import api.PicsumApiHolder
import app.api.RetryLogger

/**
 * Construction does all the work; a null service makes local mode skip jobFinished.
 */
class WallpaperJobRunner(
    val context: Context,
    val configuring: Boolean,
    val service: WallpaperService?,
    jobParams: JobParameters?,
    languageTag: String?
) {
    val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    val wallpaperManager: WallpaperManager = WallpaperManager.getInstance(context)
    val jobParams: JobParameters? = jobParams
    val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
    var subscription: Disposable? = null
    var pendingSubscription: Disposable? = null
    /**
     * Replaced in init only by a non-null constructor argument; it is sent to the Bing API and in
     * every reschedule broadcast.
     */
    var languageTag = ""

    init {
        languageTag?.let { this.languageTag = it }
        Log.d(TAG, "WallpaperService onStartJob: configuring = ${configuring}, languageTag = ${this.languageTag}")

        // Determine mode
        // --------------
        val configuration = ConfigurationLoader.loadConfiguration(prefs, context)
        // Any mode other than these three does nothing: no fetch, no reschedule and no
        // jobFinished.
        when (configuration.mode) {

            Mode.LOCAL -> {
                Log.d(TAG, "executeLocalFolderWallpapers")
                // An unreadable folder counts as empty: the next run is scheduled all the same.
                val urls = runCatching { ConfigurationLoader.listImages(context, configuration.localPath) }.getOrDefault(emptyList())
                if (urls.isNotEmpty()) {
                    if (configuration.homeEnabled) {
                        // Home and lock each shuffle the list separately, so they can get
                        // different images.
                        ConfigurationLoader.setWallpaper(context, wallpaperManager, urls.shuffled().first(), false, configuration.portraitMode)
                    }

                    if (configuration.lockEnabled) {
                        ConfigurationLoader.setWallpaper(context, wallpaperManager, urls.shuffled().first(), true, configuration.portraitMode)
                    }
                }
                scheduleNextRun(configuration, this.languageTag)
                // Only this branch finishes the job inside the constructor; the network branches
                // return while their fetch is still running.
                service?.jobFinished(jobParams, false)
            }

            Mode.PICSUM_PHOTOS -> {
                val isLandscape = PicsumApiHolder.instance.isLandscape

                // The cleaner runs on its own thread alongside the fetch and is never joined.
                PicsumCacheCleaner(dateFormat, context.cacheDir.listFiles()).start()

                val wallpapersIntent = Intent("IntentReceiver.WallpapersPicsumPhotosGot")

                // Picks a page from 1 to 110 inclusive, with 8 photos per page.
                val pageNo = (1..110).shuffled().first()
                val single = PicsumApiHolder.instance.mApiService
                    .fetchPhotos(pageNo, 8)
                    .subscribeOn(Schedulers.io())
                // Retry allows at most one resubscription, subject to RetryLogger's predicate.
                // There is no observeOn, so both callbacks run on an io thread.
                subscription = single
                    .retry(1, RetryLogger(1, ListService.PICSUM))
                    .subscribe(
                        FunctionConsumer(
                            3,
                            PicsumResultHandler(
                                this,
                                wallpapersIntent,
                                configuration,
                                isLandscape,
                                1
                            )
                        ),
                        FunctionConsumer(4, WallpaperErrorHandler(this, wallpapersIntent, 1))
                    )
            }

            Mode.BING -> {
                // Bing service
                // ------------
                BingCacheCleaner(configuration, context.cacheDir.listFiles()).start()

                val wallpapersIntent = Intent("IntentReceiver.WallpapersGot")

                // Bing service
                // ------------
                val single = ApiHolder.instance.mApiService
                    .fetchWallpapers("js", 0, 8, this.languageTag)
                    .subscribeOn(Schedulers.io())

                // Stored so dispose can cancel it; the kind 0 error handler reschedules just like
                // kind 1.
                subscription = single
                    .retry(1, RetryLogger(0, ListService.BING))
                    .subscribe(
                        FunctionConsumer(
                            1,
                            BingResultHandler(
                                16,
                                this,
                                wallpapersIntent,
                                configuration
                            )
                        ),
                        FunctionConsumer(2, WallpaperErrorHandler(this, wallpapersIntent, 0))
                    )
            }

            else -> {}
        }
    }

    /**
     * Cancels the running fetch so neither callback fires afterwards, and clears it so a repeat
     * call does nothing for it.
     */
    fun dispose() {
        this.subscription?.dispose()
        this.subscription = null
        this.pendingSubscription?.dispose()
    }


    /**
     * Bing runs at a fixed time of day and the other modes after an interval from now. Only hour
     * and minute are sent, so the receiver gets no day.
     */
    fun scheduleNextRun(configuration: Configuration, languageTag: String) {
        val nextHour: Int
        val nextMinute: Int

        if (configuration.mode == Mode.BING) {
            // timeInDay counts minutes after midnight, so 450 gives 7:30.
            nextHour = configuration.timeInDay / 60
            nextMinute = configuration.timeInDay % 60
        }
        else {
            val recurrent = if (configuration.mode == Mode.LOCAL) configuration.localRecurrent else configuration.picsumPhotosRecurrent
            val alarmCalendar = Calendar.getInstance()
            // With recurrent 90 at 22:45, the calendar moves to 00:15 the next day, which is sent
            // as hour 0, minute 15.
            alarmCalendar.timeInMillis += recurrent * 60 * 1000
            nextHour = alarmCalendar.get(Calendar.HOUR_OF_DAY)
            nextMinute = alarmCalendar.get(Calendar.MINUTE)
        }

        Log.d(TAG, "scheduleOnSuccess, next time = $nextHour:$nextMinute")
        val rescheduleIntent = Intent("IntentReceiver.RescheduleJOb")
        rescheduleIntent.putExtra("Extra.LanguageTag", languageTag)
        rescheduleIntent.putExtra("Extra.Hour", nextHour)
        rescheduleIntent.putExtra("Extra.Minute", nextMinute)
        LocalBroadcastManager.getInstance(context).sendBroadcast(rescheduleIntent)
    }

    companion object {
        /**
         * Always asks for a run one hour after now with the same minute. For example, at 14:25
         * realMinute is 925, giving 15:25.
         */
        fun rescheduleOnError(owner: WallpaperJobRunner, languageTag: String) {
            val nextAlarmCalendar = Calendar.getInstance()
            val nextHour = nextAlarmCalendar.get(Calendar.HOUR_OF_DAY) + 1
            val nextMinute = nextAlarmCalendar.get(Calendar.MINUTE)
            val realMinute = (nextHour * 60) + nextMinute
            val nextHour2 = realMinute / 60
            val nextMinute2 = realMinute % 60
            Log.d(TAG, "scheduleOnError, next time = $nextHour2:$nextMinute2")
            val rescheduleIntent = Intent("IntentReceiver.RescheduleJOb")
            rescheduleIntent.putExtra("Extra.LanguageTag", languageTag)
            rescheduleIntent.putExtra("Extra.Hour", nextHour2)
            rescheduleIntent.putExtra("Extra.Minute", nextMinute2)
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(rescheduleIntent)
        }

        private val TAG = "WallpaperService"
    }
}
