/*
 * Runs on its own thread and deletes each existing cache file whose name does not end with
 * "uhdImage" plus the configured value; a null array does nothing.
 */
package app.job

import android.util.Log
import java.io.File
import net.garnovan.android.dynamicwallpapers.models.Configuration

class BingCacheCleaner(
    val configuration: Configuration,
    val cacheFiles: Array<File>?
): Thread() {
    override fun run() {
        cacheFiles
            ?.filter { it.isFile && it.exists() }
            ?.forEach {
                if (!it.name.endsWith("uhdImage${configuration.uhdImage}"))  {
                    Log.d(BingCacheCleaner::class.java.name, "Delete old file: ${it.name}")
                    it.delete()
                }
            }
    }
}
