package wallpaper.adapters

/**
 * What a WallpaperAdapter reports its items' menus and buttons to: the Bing screen.
 */
interface WallpaperClickListener
