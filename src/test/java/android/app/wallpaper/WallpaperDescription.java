// Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class, which SDK 35 lacks; without
// it WallpaperManager cannot load in the tests. Nothing uses it.
package android.app.wallpaper;

/**
 * Final and empty: the class only has to exist, with no behaviour.
 */
public final class WallpaperDescription {
}
