package android.app.wallpaper;

/**
 * Robolectric's WallpaperManager shadow names this class, which the sdk 35 jar lacks; this empty
 * one lets the shadow load.
 */
public class WallpaperDescription {
}
