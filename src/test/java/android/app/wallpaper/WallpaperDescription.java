package android.app.wallpaper;

/**
 * Test-only stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this API-36 class, which
 * SDK 35's android-all lacks, so WallpaperManager fails under Robolectric without it.
 */
public final class WallpaperDescription {
}
