/*
 * An empty final class whose only constructor is private, so it cannot be instantiated; it exists
 * only so the type name resolves when classes that refer to it load.
 */
package android.app.wallpaper;

/**
 * Test-only stand-in for the Android 16 (SDK 36) class of this name. Robolectric 4.18.1's
 * ShadowWallpaperManager names it in a method signature, and the SDK 35 android-all jar the tests
 * run on does not have it, so loading WallpaperManager in a test fails with NoClassDefFoundError.
 * This empty class lets the shadow load; no code calls it.
 */
public final class WallpaperDescription {
    private WallpaperDescription() {
    }
}
