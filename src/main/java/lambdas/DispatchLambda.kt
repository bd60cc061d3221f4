/*
 * Packs four single-argument callbacks into one function object, chosen by kind and working on the
 * captured object. Kind 22 takes a MainActivity and, only when its configuration differs from the
 * last snapshot, saves it as JSON, updates the status text, schedules or cancels the job, then
 * takes a new snapshot. Kind 23 dismisses a captured dialog. Kind 24 sets the downloaded file on a
 * Wallpaper, and any other kind sets it on a PicsumPhotosWallpaper.
 */
package lambdas

import android.app.job.JobScheduler
import android.content.Context
import androidx.appcompat.app.AppCompatDialog
import java.io.File
import java.io.IOException
import java.io.StringWriter
import java.util.Calendar
import com.google.gson.Gson
import com.google.gson.JsonIOException
import kotlin.jvm.internal.Lambda
import net.garnovan.android.dynamicwallpapers.MainActivity
import net.garnovan.android.dynamicwallpapers.MainApplication
import net.garnovan.android.dynamicwallpapers.R
import net.garnovan.android.dynamicwallpapers.models.Configuration
import net.garnovan.android.dynamicwallpapers.models.Mode
import net.garnovan.android.dynamicwallpapers.models.PicsumPhotosWallpaper
import net.garnovan.android.dynamicwallpapers.models.Wallpaper

/**
 * Single-argument function object whose behaviour is selected by [kind], operating on [captured].
 */
class DispatchLambda(@JvmField val captured: Any?, @JvmField val kind: Int) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Every kind dismisses the captured object, so it must be an AppCompatDialog; in the shown
     * code only kind 23 reaches this.
     */
    fun invoke(cause: Throwable?) {
        when (kind) {
            else -> (captured as AppCompatDialog).dismiss()
        }
    }

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            22 -> {
                val activity = captured as MainActivity

                // The != calls equals, so nothing is saved or scheduled when the settings match
                // the snapshot taken on the last change.
                if (activity.configuration != activity.previousConfiguration) {

                    // Save new configuration
                    val editor = activity.viewModel.preferences.edit()
                    val jsonMapper = Gson()
                    val configuration = activity.configuration
                    val writer = StringWriter()
                    try {
                        // Passing Configuration::class.java makes Gson serialize by the declared
                        // type, and any IOException is rethrown unchecked as JsonIOException.
                        jsonMapper.toJson(configuration, Configuration::class.java, jsonMapper.newJsonWriter(writer))
                    } catch (e: IOException) {
                        throw JsonIOException(e)
                    }
                    editor.putString("Pref.Configuration", writer.toString())
                    // apply writes the preferences in the background, so the status update below
                    // does not wait on disk.
                    editor.apply()

                    // Update view data
                    activity.binding.textViewStatus.text = activity.getString(
                        when (activity.configuration.enabled) {
                            true -> R.string.status_scheduled
                            else -> R.string.status_not_scheduled
                        }
                    )
                    when (activity.configuration.enabled) {
                        true -> {

                            val hour: Int
                            val minute: Int

                            when (activity.configuration.mode) {
                                Mode.BING -> {
                                    // Bing runs at a fixed time of day stored in minutes:
                                    // timeInDay 450 gives hour 7, minute 30.
                                    hour = activity.configuration.timeInDay / 60
                                    minute = activity.configuration.timeInDay % 60
                                }
                                else -> {
                                    val timeInMinutes = when (activity.configuration.mode) {
                                        Mode.LOCAL -> activity.configuration.localRecurrent
                                        else -> activity.configuration.picsumPhotosRecurrent
                                    }

                                    val date = Calendar.getInstance()
                                    // The other modes run one interval from now, e.g. 23:00 plus
                                    // 90 minutes gives 00:30, so hour 0 and minute 30.
                                    val dateInMillis = date.timeInMillis + timeInMinutes * 60 * 1_000

                                    date.timeInMillis = dateInMillis

                                    hour = date[Calendar.HOUR_OF_DAY]
                                    minute = date[Calendar.MINUTE]
                                }
                            }

                            (activity.application as MainApplication)
                                .scheduleJob(hour, minute, activity.configuration.languageTag)
                        }

                        // Cancel jobs
                        else -> ((activity.application as MainApplication)
                            .getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler)
                            .cancel(999)
                    }

                    // Update previous configuration for next assessments
                    activity.previousConfiguration = Configuration(activity.configuration)
                }
                // Returns Unit whether or not anything changed.
                Unit
            }

            23 -> {
                // Treats the argument as an optional Throwable and ignores it; the dialog is
                // dismissed either way.
                invoke(p1 as Throwable?)
                Unit
            }
            24 -> {
                (captured as Wallpaper).localFile = p1 as File
                Unit
            }
            else -> {
                (captured as PicsumPhotosWallpaper).localFile = p1 as File
                Unit
            }
        }
    }
}
