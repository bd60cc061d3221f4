package app.config

import android.app.WallpaperManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import java.io.File
import net.garnovan.android.dynamicwallpapers.models.Configuration

/**
 * Reads the saved Configuration, lists the images of the local folder, and sets a picture as the
 * home or lock wallpaper.
 */
object ConfigurationLoader {

    /**
     * The Configuration saved as JSON under Pref.Configuration, or the defaults when none is saved.
     */
    fun loadConfiguration(prefs: SharedPreferences, context: Context): Configuration {
        // No saved value gives the defaults. Malformed JSON is not caught here and throws.
        val json = prefs.getString("Pref.Configuration", null) ?: return Configuration()
        // A parse result of null also falls back to the defaults.
        return Gson().fromJson(json, Configuration::class.java) ?: Configuration()
    }

    /**
     * The image files of localPath, or, when it is blank, of the folder picked as a document tree
     * and saved under Pref.LocalFolderUri: File entries for a path, DocumentFile entries for a tree.
     */
    fun listImages(context: Context, localPath: String): List<Any> {
        if (localPath.isNotBlank()) {
            // listFiles gives null when the path is not a readable directory. That throws here
            // instead of counting as an empty folder.
            val files = File(localPath).listFiles() ?: throw IllegalStateException("Cannot read $localPath")
            // Sorting by name keeps the order stable between calls. The comparison is
            // case-sensitive.
            return files.filter { it.isFile && isImage(it.name) }.sortedBy { it.name }
        }
        // With no folder picked, the result is empty rather than an error.
        val treeUri = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("Pref.LocalFolderUri", null) ?: return emptyList()
        val folder = DocumentFile.fromTreeUri(context, Uri.parse(treeUri)) ?: return emptyList()
        return folder.listFiles().filter {
            // An entry counts as an image by its MIME type or by its extension, so a missing type
            // still passes on the name.
            it.isFile && (it.type?.startsWith("image/") == true || isImage(it.name ?: ""))
        }.sortedBy { it.name }
    }

    /**
     * The extension check ignores case, so "A.JPG" passes. A name without a dot has no extension
     * and is rejected.
     */
    private fun isImage(name: String): Boolean =
        name.substringAfterLast('.', "").lowercase() in setOf("jpg", "jpeg", "png", "webp", "bmp", "gif")

    /**
     * Decodes file (a File, a DocumentFile or a Uri), fits it to the screen's shape when
     * portraitMode is set, and makes it the lock wallpaper when isLock is set, else the home one.
     */
    fun setWallpaper(context: Context, wallpaperManager: WallpaperManager, file: Any?, isLock: Boolean, portraitMode: Boolean) {
        val uri = when (file) {
            is File -> Uri.fromFile(file)
            is DocumentFile -> file.uri
            is Uri -> file
            else -> throw IllegalArgumentException("No image to set: $file")
        }
        // use closes the stream. decodeStream gives null for undecodable data, and that throws.
        val bitmap = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
            ?: throw IllegalArgumentException("Not an image: $uri")
        val fitted = if (portraitMode) fitToScreen(context, bitmap) else bitmap
        val which = if (isLock) WallpaperManager.FLAG_LOCK else WallpaperManager.FLAG_SYSTEM
        // A null crop hint uses the whole bitmap; true allows the system to back it up.
        wallpaperManager.setBitmap(fitted, null, true, which)
    }

    /**
     * Crops the centre of bitmap to the shape of the screen, so a landscape picture fills a
     * portrait screen instead of being scaled across several home pages.
     */
    private fun fitToScreen(context: Context, bitmap: Bitmap): Bitmap {
        val metrics = context.resources.displayMetrics
        val screenRatio = metrics.widthPixels.toFloat() / metrics.heightPixels
        val ratio = bitmap.width.toFloat() / bitmap.height
        // Float division by zero gives Infinity rather than throwing, so the zero-height check can
        // follow it. Shapes within 0.01 are left uncropped.
        if (metrics.heightPixels == 0 || Math.abs(ratio - screenRatio) < 0.01f) return bitmap
        return if (ratio > screenRatio) {
            // Wider than the screen, so the sides are trimmed. On a 1080x1920 screen (0.5625), a
            // 1920x1080 picture keeps width 607 from x 656. The width is at least 1 so
            // createBitmap gets a valid size.
            val width = (bitmap.height * screenRatio).toInt().coerceAtLeast(1)
            Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, 0, width, bitmap.height)
        } else {
            // Taller than the screen, so top and bottom are trimmed. A 1000x3000 picture keeps
            // height 1777 from y 611.
            val height = (bitmap.width / screenRatio).toInt().coerceAtLeast(1)
            Bitmap.createBitmap(bitmap, 0, (bitmap.height - height) / 2, bitmap.width, height)
        }
    }
}
