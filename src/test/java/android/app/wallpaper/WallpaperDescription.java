package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class in a method signature; on
 * SDK 35 reflecting over the shadow fails without it. Test-only, empty.
 */
public final class WallpaperDescription {
}
