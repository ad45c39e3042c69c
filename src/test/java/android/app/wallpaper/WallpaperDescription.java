package android.app.wallpaper;

/**
 * Test-only shim: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its
 * method signatures, which android-all 35 lacks; without it WallpaperManager can't be shadowed.
 */
public final class WallpaperDescription {
}
