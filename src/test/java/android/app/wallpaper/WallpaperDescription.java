/*
 * Stands in for the host's missing class: Robolectric's wallpaper shadow names this SDK 36 class,
 * which the SDK 35 jar lacks, and WallpaperManager cannot load without it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
