/*
 * Runs on its own thread and prunes the app cache in three passes. First it empties the HTTP cache
 * directory of PicsumApiHolder's client. Next it cuts the picsum photo files down to 32, picked at
 * random. Last it deletes DynamicWallpapers files dated more than ten days before the cleaner was
 * created.
 */
package app.job

import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import api.PicsumApiHolder

class PicsumCacheCleaner(
    val dateFormat: SimpleDateFormat,
    val cacheFiles: Array<File>?
): Thread() {

    /**
     * Captured at construction, not in run, so file age is measured from when the cleaner was
     * built.
     */
    private val createdAt = Calendar.getInstance().time

    override fun run() {

        // remove temporary files
        val tempFiles = PicsumApiHolder.instance.httpClient.cache()?.directory()?.listFiles()
        // Every file in the HTTP cache directory of PicsumApiHolder is deleted, not only stale
        // ones; a client without a cache skips this step.
        tempFiles?.forEach { it.delete() }

        val files = cacheFiles
            ?.filter {
                it.isFile && it.name.contains("DynamicWallpapers_picsum_photos")
            }
            ?.toMutableList()

        // keep at most 32 of these files, dropping randomly chosen extras
        files?.let {
            if (files.size > 32) {
                val excessFiles = it.shuffled().take(it.size - 32)
                excessFiles.forEach { file ->
                    file.delete()
                }
            }
        }

        // Files removed by the trimming pass are still in cacheFiles; the exists check skips them.
        cacheFiles
            ?.filter { it.isFile && it.exists() }
            ?.forEach {
                if (it.name.contains("DynamicWallpapers", false)) {
                    val parts = it.name.split("_")
                    if (parts.size >= 2) {
                        try {
                            // The second underscore-separated part of the name is parsed with the
                            // supplied format. A name whose part does not parse is left alone,
                            // because the exception is swallowed.
                            val date = dateFormat.parse(parts[1])
                            // The threshold is 10 days, 864,000,000 ms, after the parsed date.
                            date?.let { d ->
                                if (createdAt.time > d.time + 10 * 24 * 60 * 60 * 1000) {
                                    Log.d(PicsumCacheCleaner::class.java.name, "Delete old file: ${it.name}")
                                    it.delete()
                                }
                            }
                        }
                        catch (e: Exception) {
                            // ignore
                        }
                    }

                }
            }
    }
}
