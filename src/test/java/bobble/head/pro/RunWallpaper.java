/*
 * Runs the wallpaper end to end for a person to watch rather than to assert. It starts an engine,
 * scrolls it and shakes it, then prints the scene tree and the head's position. It also saves one
 * drawn frame as a PNG and prints the settings page. The engine start, field access and sensor
 * helpers come from the wallpaper and settings tests.
 */
package bobble.head.pro;

import Graphics.Effects.Rain;
import Graphics.Framework.Layer;
import Graphics.Framework.Renderable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the wallpaper as a phone does, with Robolectric as the host: the README's start command
 * runs it (mvn -q test -Dtest=RunWallpaper); surefire's default test patterns leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunWallpaper {
	/**
	 * Prints each child's id, z index, flags and position, recursing into layers but listing a
	 * Rain layer as one line without its drops.
	 */
	static void Print(Layer layer, String indent) {
		for (Renderable r : layer.GetRenderables()) {
			System.out.printf("%s%s z=%d enabled=%b visible=%b at (%.1f, %.1f)%n", indent, r.GetId(),
				r.GetZIndex(), r.IsEnabled(), r.GetVisible(), r.GetX(), r.GetY());
			if (r instanceof Layer && !(r instanceof Rain))
				Print((Layer) r, indent + "  ");
		}
	}

	@Test
	public void Run() throws Exception {
		Bobblehead service = Robolectric.buildService(Bobblehead.class).create().get();
		WallpaperService.Engine engine = WallpaperTest.StartEngine(service, 480, 800);
		// A second of real time lets the render thread run frames before the scroll.
		Thread.sleep(1000);
		// This sends offset .75 with a step of .25; the pixel offset -360 is .75 of the -480 that
		// a full scroll reports in the wallpaper tests.
		engine.onOffsetsChanged(.75f, 0, .25f, 0, -360, 0);
		Thread.sleep(300);

		Layer root = WallpaperTest.Root(engine);
		Head zombie = (Head) WallpaperTest.Part(root, "zombie");
		System.out.println("Scene after scrolling to offset .75:");
		Print(root, "  ");
		System.out.printf("Head before the shake: (%.1f, %.1f)%n", zombie.bobble.GetX(), zombie.bobble.GetY());
		// Six accelerometer readings along x, with gravity on z, jolt the head one way and then
		// the other.
		WallpaperTest.Shake((SensorManager) service.getSystemService(Context.SENSOR_SERVICE), 0, 0, 6, -4, 8, 0);
		Thread.sleep(400);
		System.out.printf("Head after the shake: (%.1f, %.1f) rotated %.1f degrees%n",
			zombie.bobble.GetX(), zombie.bobble.GetY(), zombie.bobble.GetRotation());

		// Under Robolectric the surface gives the engine no canvas: the scene is drawn here instead.
		engine.onVisibilityChanged(false);
		// Waiting lets the render thread park, so it does not move the scene while it is drawn
		// below.
		Thread.sleep(400);
		Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(frame);
		// The fresh bitmap is transparent; painting it black first gives the PNG an opaque
		// background.
		c.drawColor(Color.BLACK);
		root.Draw(c);
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Scene saved to target/wallpaper.png");

		System.out.println("Settings page: " + SettingsTest.SettingsPage(
			SettingsTest.Wallpaper(RuntimeEnvironment.getApplication())));
		// Destroying the engine ends its render thread.
		engine.onDestroy();
	}
}
