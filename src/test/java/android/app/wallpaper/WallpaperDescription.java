package android.app.wallpaper;

/**
 * Host shim, not app code: Robolectric 4.18.1's WallpaperManager shadow names this class, which
 * Android SDK 35 lacks, so without it every use of WallpaperManager fails under the host.
 */
public final class WallpaperDescription {
}
