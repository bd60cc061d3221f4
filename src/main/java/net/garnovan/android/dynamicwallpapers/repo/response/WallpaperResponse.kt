package net.garnovan.android.dynamicwallpapers.repo.response

import n8.b_2
import net.garnovan.android.dynamicwallpapers.models.Tooltips
import net.garnovan.android.dynamicwallpapers.models.Wallpaper

class WallpaperResponse {

    /**
     * Defaults to an empty array so a response without images never yields null.
     */
    @b_2("images")
    var wallpapers = arrayOf<Wallpaper>()

    @b_2("tooltips")
    var tooltips: Tooltips? = null

}
