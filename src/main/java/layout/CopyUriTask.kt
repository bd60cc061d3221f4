package layout

import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.File
import java.util.concurrent.Executors

/**
 * Copies a cached wallpaper file into a document the user chose, off the main thread.
 */
class CopyUriTask(private val context: Context, private val file: File) {

    fun execute(uri: Uri) {
        EXECUTOR.execute {
            try {
                // openOutputStream may return null; the !! then throws, and the catch below logs
                // it.
                context.contentResolver.openOutputStream(uri).use { output ->
                    file.inputStream().use { it.copyTo(output!!) }
                }
            } catch (e: Exception) {
                Log.e("CopyUriTask", "Cannot copy ${file.name} to $uri", e)
            }
        }
    }

    companion object {
        /**
         * One shared thread for every task, so copies run one at a time in submission order.
         */
        private val EXECUTOR = Executors.newSingleThreadExecutor()
    }
}
