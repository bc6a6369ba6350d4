package android.app.wallpaper;

/** Test-only: Robolectric 4.18.1's WallpaperManager shadow names this API-36 type, which android-all 15 lacks. */
public final class WallpaperDescription {
}
