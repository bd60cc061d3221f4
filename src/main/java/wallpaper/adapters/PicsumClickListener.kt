package wallpaper.adapters

/**
 * What a PicsumPhotosAdapter reports its items' menus to: the Picsum screen.
 */
interface PicsumClickListener
