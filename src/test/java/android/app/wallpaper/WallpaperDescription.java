package android.app.wallpaper;

/**
 * Test stand-in for the API 36 class of this name: Robolectric's ShadowWallpaperManager names it in
 * a method signature, and without it WallpaperManager cannot load on the SDK 35 the tests run.
 */
public final class WallpaperDescription {
}
