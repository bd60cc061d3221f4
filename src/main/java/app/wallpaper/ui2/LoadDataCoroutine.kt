/*
 * Lists the images in the fragment's configured local folder off the main thread, then updates the
 * fragment's message, loading state and grid adapter on the main thread. run shows a loading
 * message first, does the listing on the IO dispatcher, and switches to Main for all view work.
 */
package app.wallpaper.ui2

import app.config.ConfigurationLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.garnovan.android.dynamicwallpapers.R
import wallpaper.adapters.LocalWallpaperAdapter

class LoadDataCoroutine(private val fragment: LocalFolderFragment) {

    suspend fun run() {
        fragment.showMessageFromResource(true, R.string.msg_loading_data, null)
        withContext(Dispatchers.IO) {
            // Local IO work
            // On failure, the exception message (a String or null) takes the place of the list.
            val imageUris = try {
                ConfigurationLoader.listImages(fragment.gridView.context,
                    fragment.configuration.localPath)
            } catch (e: Exception) {
                e.message
            }
            withContext(Dispatchers.Main) {
                // Update UI with result
                if (imageUris !is List<*>) {
                    fragment.setLoadingState(true,
                        message = if (imageUris is String) imageUris else fragment.getString(R.string.error_unknown_error),
                        messageButtonListener = ButtonClickListener(fragment, 1))
                } else {
                    if (imageUris.isEmpty()) {
                        fragment.showMessageFromResource(false, R.string.msg_no_image_found, ButtonClickListener(fragment, 2))
                    } else {
                        fragment.setLoadingState(false, message = null)
                    }
                    (fragment.gridView.adapter as LocalWallpaperAdapter).wallpapers.addAll(imageUris as List<Any>)
                    (fragment.gridView.adapter as LocalWallpaperAdapter).notifyDataSetChanged()
                }
            }
        }
    }

}
