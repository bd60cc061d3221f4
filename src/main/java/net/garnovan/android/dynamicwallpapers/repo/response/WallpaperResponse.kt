/*
 * Top-level shape of the JSON Gson parses: "images" becomes the Wallpaper array, empty unless
 * present, beside optional tooltips.
 */
package net.garnovan.android.dynamicwallpapers.repo.response

import com.google.gson.annotations.SerializedName
import net.garnovan.android.dynamicwallpapers.models.Tooltips
import net.garnovan.android.dynamicwallpapers.models.Wallpaper

class WallpaperResponse {

    @SerializedName("images")
    var wallpapers = arrayOf<Wallpaper>()

    @SerializedName("tooltips")
    var tooltips: Tooltips? = null

}
