package android.app.wallpaper;

/**
 * Host shim, not app code: Robolectric 4.18.1's wallpaper shadow names this API-36 class in its
 * members, and the SDK-35 android-all jar it runs on lacks it, so any use of WallpaperManager
 * failed to load the shadow. An empty class lets the shadow load.
 */
public final class WallpaperDescription {
}
