package android.app.wallpaper;

/**
 * Host shim: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class in its methods,
 * and Android 15's classes lack it, so WallpaperManager can't load without it.
 */
public final class WallpaperDescription {
}
