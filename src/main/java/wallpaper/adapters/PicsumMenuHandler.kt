package wallpaper.adapters

/**
 * Hands the item menu of a Picsum list row the adapter that holds the row's photo.
 */
class PicsumMenuHandler(val adapter: PicsumPhotosAdapter)
