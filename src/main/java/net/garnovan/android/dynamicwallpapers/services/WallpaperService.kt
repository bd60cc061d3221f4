/*
 * Runs the wallpaper job. Each start builds a fresh WallpaperJobRunner from the job's extras,
 * first disposing any runner left from an earlier start, and counts non-configuring runs in
 * "Pref.RatingSetCount".
 */
package net.garnovan.android.dynamicwallpapers.services

import android.app.job.JobParameters
import android.app.job.JobService
import android.util.Log
import app.job.WallpaperJobRunner
import androidx.preference.PreferenceManager

class WallpaperService : JobService() {
    companion object {
        const val jobId = 0
    }

    lateinit var worker: WallpaperJobRunner

    override fun onStartJob(params: JobParameters?): Boolean {
        // getInt yields 0 when the key is missing, so configuring is null only when params or
        // extras are null; in either case it is not 1.
        val configuring: Int? = params?.extras?.getInt("Extra.Configuring")
        val languageTag: String = params?.extras?.getString("Extra.LanguageTag") ?: ""
        Log.d("WallpaperService", "WallpaperService onStartJob: configuring = $configuring, languageTag = $languageTag")

        if (::worker.isInitialized) worker.dispose()
        worker = WallpaperJobRunner(
            applicationContext,
            configuring == 1,
            this,
            params,
            languageTag,
        )

        if (configuring != 1) {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            val ratingSetCount = sharedPreferences.getInt("Pref.RatingSetCount", 0)
            sharedPreferences.edit().putInt("Pref.RatingSetCount", ratingSetCount + 1).apply()
        }

        // Returning true tells the system the work continues asynchronously until the job is
        // finished.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        if (::worker.isInitialized) worker.dispose()
        return true
    }
}
