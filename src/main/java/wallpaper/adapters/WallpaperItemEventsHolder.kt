package wallpaper.adapters

/**
 * Hands the item menu and buttons of a Bing list row the adapter that holds the row's wallpaper.
 */
class WallpaperItemEventsHolder(val adapter: WallpaperAdapter)
