/*
 * Stand-in for a class of Android 16 that Robolectric 4.18.1's shadow of WallpaperManager
 * refers to. SDK 35's android-all lacks it, so without this empty class the wallpaper's
 * getWallpaperDesiredMinimumWidth() throws NoClassDefFoundError under Robolectric.
 * It is on the test classpath only.
 */
package android.app.wallpaper;

/**
 * Empty, unlike Android's WallpaperDescription, which has members; any use beyond loading fails.
 */
public class WallpaperDescription {
}
