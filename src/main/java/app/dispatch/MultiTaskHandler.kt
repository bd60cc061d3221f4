/*
 * Routes toolbar menu clicks on wallpaper list items to the requested action, and also acts as an
 * RxJava source that writes a downloaded HTTP body to a file. The constructor's kind picks the
 * click branch: 11 handles an entry of a local folder, 12 a Picsum photo, and any other value an
 * item of the main wallpaper list. first and second hold the objects that branch casts to: an
 * adapter or menu holder, and the clicked entry or its view holder. Set actions hand the owning
 * fragment's context, WallpaperManager and portrait setting to LoadingViewFragment.setWallpaper.
 * subscribe ignores kind and needs first to be a Retrofit Response and second the target File.
 */
package app.dispatch

import wallpaper.adapters.LocalWallpaperAdapter
import wallpaper.adapters.PicsumPhotosAdapter
import wallpaper.adapters.PicsumViewHolder
import wallpaper.adapters.PicsumMenuHandler
import wallpaper.adapters.WallpaperAdapter
import wallpaper.adapters.WallpaperItemEventsHolder
import wallpaper.adapters.WallpaperViewHolder
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.documentfile.provider.DocumentFile
import app.wallpaper.ui2.LoadingViewFragment
import app.wallpaper.ui2.LocalFolderFragment
import app.wallpaper.ui2.PicsumPhotosFragment
import app.wallpaper.ui2.WallpaperSettingsFragment
import okhttp3.ResponseBody
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import androidx.appcompat.app.AlertDialog
import net.garnovan.android.dynamicwallpapers.R
import net.garnovan.android.dynamicwallpapers.models.Configuration
import retrofit2.Response

/**
 * Shared callback object; [kind] selects which of the implemented callbacks does the work,
 * [first] and [second] are the captured values for that callback.
 */
class MultiTaskHandler(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) : Toolbar.OnMenuItemClickListener, ObservableOnSubscribe<Any?> {

    /**
     * Dispatches first on kind, then on the clicked item id; ids a branch does not test fall
     * through with no effect. Each branch returns false after acting, so the toolbar sees the
     * click as not consumed. If kind does not match the objects held in first and second, the
     * casts throw ClassCastException.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (kind) {
            11 -> {
                // Here first is the local-folder adapter and second is the entry itself, either a
                // File or, as the info branch shows, a DocumentFile.
                val adapter = first as LocalWallpaperAdapter
                val file = second as Any
                val itemId = item.itemId
                val listener = adapter.menuListener
                if (itemId == R.id.action_set_home_wallpaper) {
                    // The adapter's menuListener must be the LocalFolderFragment; while it is null
                    // the set actions do nothing.
                    if (listener != null) {
                        val fragment = listener as LocalFolderFragment
                        val context: Context = fragment.requireView().context
                        val wallpaperManager: WallpaperManager = fragment.wallpaperManager
                        val configuration: Configuration = fragment.configuration
                        // false targets the home screen; the lock-screen branch below passes true
                        // in the same position. The entry goes to setWallpaper unchanged, whether
                        // File or DocumentFile.
                        LoadingViewFragment.setWallpaper(context, wallpaperManager, file, false, configuration.portraitMode)
                    }
                } else if (itemId == R.id.action_set_lock_wallpaper) {
                    if (listener != null) {
                        val fragment = listener as LocalFolderFragment
                        val context: Context = fragment.requireView().context
                        val wallpaperManager: WallpaperManager = fragment.wallpaperManager
                        val configuration: Configuration = fragment.configuration
                        LoadingViewFragment.setWallpaper(context, wallpaperManager, file, true, configuration.portraitMode)
                    }
                } else if (itemId == R.id.action_info_wallpaper && listener != null) {
                    val fragment: Fragment = listener as LocalFolderFragment
                    val builder = AlertDialog.Builder(fragment.requireView().context)
                    builder.setTitle(R.string.app_name)
                    val name: String?
                    if (file is File) {
                        name = file.name
                    } else {
                        val source = file as DocumentFile
                        name = source.name
                    }
                    builder.setMessage(name)
                    builder.setView(null)
                    builder.show()
                }
                return false
            }
            12 -> {
                // first is the Picsum menu handler, which exposes the adapter; second is the view
                // holder. Its adapterPosition is read at click time and indexes
                // adapter.wallpapers, so the item clicked is the one currently shown at that row.
                val listener = first as PicsumMenuHandler
                val viewHolder: RecyclerView.ViewHolder = second as PicsumViewHolder
                val itemId = item.itemId
                val adapter: PicsumPhotosAdapter = listener.adapter
                if (itemId == R.id.action_set_home_wallpaper) {
                    val position = viewHolder.adapterPosition
                    val itemListener = adapter.clickListener
                    if (itemListener != null) {
                        val wallpaper = adapter.wallpapers.get(position)
                        val fragment = itemListener as PicsumPhotosFragment
                        val localFile = wallpaper.localFile
                        // A Picsum photo can be set as wallpaper only once its localFile exists;
                        // while that is null the click is skipped.
                        if (localFile != null) {
                            val context: Context = fragment.requireView().context
                            val wallpaperManager: WallpaperManager = fragment.wallpaperManager
                            val configuration: Configuration = fragment.configuration
                            LoadingViewFragment.setWallpaper(context, wallpaperManager, localFile, false, configuration.portraitMode)
                        }
                    }
                } else if (itemId == R.id.action_set_lock_wallpaper) {
                    val position = viewHolder.adapterPosition
                    val itemListener = adapter.clickListener
                    if (itemListener != null) {
                        val wallpaper = adapter.wallpapers.get(position)
                        val fragment = itemListener as PicsumPhotosFragment
                        val localFile = wallpaper.localFile
                        if (localFile != null) {
                            val context: Context = fragment.requireView().context
                            val wallpaperManager: WallpaperManager = fragment.wallpaperManager
                            val configuration: Configuration = fragment.configuration
                            LoadingViewFragment.setWallpaper(context, wallpaperManager, localFile, true, configuration.portraitMode)
                        }
                    }
                } else if (itemId == R.id.action_download_wallpaper) {
                    val position = viewHolder.adapterPosition
                    val itemListener = adapter.clickListener
                    if (itemListener != null) {
                        val wallpaper = adapter.wallpapers.get(position)
                        val fragment: Fragment = itemListener as PicsumPhotosFragment
                        // ACTION_CREATE_DOCUMENT with CATEGORY_OPENABLE opens the system picker so
                        // the user chooses where the JPEG is saved.
                        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        intent.type = "image/jpeg"
                        // Suggested name for the picker, e.g. a wallpaper id of "42" gives
                        // picsum_photos_42.jpg.
                        val fileName = String.format("picsum_photos_%s.jpg", wallpaper.id)
                        intent.putExtra(Intent.EXTRA_TITLE, fileName)
                        // The adapter position doubles as the request code, so the result returned
                        // to the fragment carries the index of the wallpaper in
                        // adapter.wallpapers.
                        fragment.startActivityForResult(intent, position)
                    }
                } else if (itemId == R.id.action_open_copyright) {
                    val position = viewHolder.adapterPosition
                    val itemListener = adapter.clickListener
                    if (itemListener != null) {
                        val wallpaper = adapter.wallpapers.get(position)
                        val fragment: Fragment = itemListener as PicsumPhotosFragment
                        // TextUtils.isEmpty is true for both null and "", so a photo without a url
                        // does nothing.
                        if (!TextUtils.isEmpty(wallpaper.url)) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(wallpaper.url)
                            // The link opens only when the fragment is attached to an activity and
                            // some installed app handles ACTION_VIEW for the url; otherwise the
                            // click is silently dropped instead of raising
                            // ActivityNotFoundException.
                            if (fragment.activity != null && intent.resolveActivity(fragment.requireActivity().packageManager) != null) {
                                fragment.startActivity(intent)
                            }
                        }
                    }
                }
                return false
            }
            else -> {
                val listener = first as WallpaperItemEventsHolder
                val viewHolder: RecyclerView.ViewHolder = second as WallpaperViewHolder
                val itemId = item.itemId
                val adapter: WallpaperAdapter = listener.adapter
                if (itemId == R.id.action_set_home_wallpaper) {
                    val position = viewHolder.adapterPosition
                    val itemListener = adapter.clickListener
                    if (itemListener != null) {
                        val wallpaper = adapter.wallpapers.get(position)
                        val fragment = itemListener as WallpaperSettingsFragment
                        val localFile = wallpaper.localFile
                        // As with Picsum photos, the set actions need the wallpaper's localFile to
                        // be present.
                        if (localFile != null) {
                            val context: Context = fragment.requireView().context
                            val wallpaperManager: WallpaperManager = fragment.wallpaperManager
                            val configuration: Configuration = fragment.configuration
                            LoadingViewFragment.setWallpaper(context, wallpaperManager, localFile, false, configuration.portraitMode)
                        }
                    }
                } else if (itemId == R.id.action_set_lock_wallpaper) {
                    val position = viewHolder.adapterPosition
                    val itemListener = adapter.clickListener
                    if (itemListener != null) {
                        val wallpaper = adapter.wallpapers.get(position)
                        val fragment = itemListener as WallpaperSettingsFragment
                        val localFile = wallpaper.localFile
                        if (localFile != null) {
                            val context: Context = fragment.requireView().context
                            val wallpaperManager: WallpaperManager = fragment.wallpaperManager
                            val configuration: Configuration = fragment.configuration
                            LoadingViewFragment.setWallpaper(context, wallpaperManager, localFile, true, configuration.portraitMode)
                        }
                    }
                } else if (itemId == R.id.action_download_wallpaper) {
                    val position = viewHolder.adapterPosition
                    val itemListener = adapter.clickListener
                    if (itemListener != null) {
                        val wallpaper = adapter.wallpapers.get(position)
                        val fragment: Fragment = itemListener as WallpaperSettingsFragment
                        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        intent.type = "image/jpeg"
                        // The suggested file name is the wallpaper's fullStartDate followed by
                        // .jpg, with no other prefix.
                        val fileName = String.format("%s.jpg", wallpaper.fullStartDate)
                        intent.putExtra(Intent.EXTRA_TITLE, fileName)
                        // Same convention as the Picsum branch: the position is the request code
                        // the fragment receives back.
                        fragment.startActivityForResult(intent, position)
                    }
                }
                return false
            }
        }
    }

    /**
     * Runs on each subscription: copies the whole response body into the file, then emits the file
     * once and completes, or emits a single error. Nothing is emitted during the copy, so
     * subscribers see no progress.
     */
    override fun subscribe(emitter: ObservableEmitter<Any?>) {
        val response = first as Response<*>
        val file = second as File
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            // body() is asserted non-null; a missing body throws NullPointerException, which the
            // catch below turns into onError.
            val body = response.body()!! as ResponseBody
            val contentLength = body.contentLength()
            outputStream = FileOutputStream(file)
            inputStream = body.byteStream()
            // Copies in 8192-byte chunks until the body stream ends; an IOException from the
            // network or disk reaches the catch.
            inputStream.copyTo(outputStream, 8192)
            // contentLength is -1 when the server sent no length, and then no size check is done.
            // Otherwise a mismatch, e.g. 500000 bytes declared but 320000 written, deletes the
            // partial file and reports an error instead of the file.
            if (contentLength != -1L && contentLength != file.length()) {
                file.delete()
                emitter.onError(Exception("Downloading error"))
            } else {
                emitter.onNext(file)
                emitter.onComplete()
            }
        } catch (e: Exception) {
            // The stack trace is printed, and the same exception is still handed to the
            // subscriber.
            e.printStackTrace()
            emitter.onError(e)
        } finally {
            // Runs on every path; a stream stays null and is skipped when the failure came before
            // it was opened.
            inputStream?.close()
            outputStream?.close()
        }
    }
}
