/*
 * Wallpaper sources kept as ints; fromInt returns null for any unknown number.
 */
package net.garnovan.android.dynamicwallpapers.models

enum class Mode(val value: Int) {
    BING(0),
    LOCAL(1),
    PICSUM_PHOTOS(2);
    companion object {
        private val map = values().associateBy(Mode::value)
        fun fromInt(type: Int) = map[type]
    }
}
