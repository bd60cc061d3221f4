package wallpaper.adapters

/**
 * What a LocalWallpaperAdapter reports its items' menus to: the local folder screen.
 */
interface LocalWallpaperListener
