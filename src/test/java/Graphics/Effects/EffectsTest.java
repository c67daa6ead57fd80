/*
 * Builds each effect on a small area and drives it through Initialize, Update and Draw, or through
 * a preference callback invoked by hand. It checks that drops come back to the top and are pushed
 * against the scroll, that a new flake count rebuilds the flakes, how the lights lay out around
 * the border, and that the particle centre stays in bounds. Preferences are written with commit
 * before the listener is called directly.
 */
package Graphics.Effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static Graphics.Framework.FrameworkTest.Solid;

import Graphics.Framework.InputData;
import Graphics.Framework.Layer;
import Graphics.Framework.Renderable;
import Graphics.Framework.Sprite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The wallpaper effects.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest {
	/**
	 * Each call fetches the app's private "appsettings" store; the listeners below are handed this
	 * store.
	 */
	static SharedPreferences Prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("appsettings", Context.MODE_PRIVATE);
	}

	@Test
	public void RainAndSnowPutFallenDropsOnTopAndPushThemAgainstScroll() {
		Bitmap drop = Solid(Color.RED, 4, 10);
		Layer[] falls = { new Rain("rain", 5, 1, 10, new Bitmap[] { drop }),
			new Snowfall("snow", 5, 1, 10, drop, drop, false) };
		// Both falls go through the same checks; the assertion message names the failing layer by
		// its id.
		for (Layer fall : falls) {
			fall.SetWidth(100);
			fall.SetHeight(200);
			fall.Initialize();
			InputData input = new InputData();
			Renderable first = fall.GetRenderables().get(0);
			// 250 is below the 200-pixel height, so the next update has to treat this drop as
			// fallen and put it back at or above the top edge.
			first.SetY(250);
			fall.Update(.1f, input);
			assertTrue(first.GetY() <= 0);
			// Offset 1 is the rightmost screen; after this update every drop, not only the first,
			// is expected to drift left.
			input.SetXOffset(1);
			fall.Update(.1f, input);
			for (Renderable r : fall.GetRenderables())
				assertTrue(fall.GetId(), r.GetVX() < 0);
		}
	}

	@Test
	public void SnowFlakeCountRebuildsFlakes() {
		Snowfall snow = new Snowfall("snow", 5, 1, 10, Solid(Color.WHITE, 4, 4), Solid(Color.WHITE, 8, 8), true);
		snow.SetWidth(100);
		snow.SetHeight(200);
		snow.Initialize();
		// Counts are stored as strings; commit writes synchronously, so the listener called next
		// reads the new value.
		Prefs().edit().putString("SnowFlakeCount", "8").commit();
		snow.onSharedPreferenceChanged(Prefs(), "SnowFlakeCount");
		assertEquals(8, snow.GetRenderables().size());
	}

	@Test
	public void LightsLayBorderOfAlternatingPairsAndFollowPreferences() {
		Light white = new Light(Solid(Color.GRAY, 20, 10), Solid(Color.WHITE, 20, 10));
		Light blue = new Light(Solid(Color.DKGRAY, 20, 10), Solid(Color.BLUE, 20, 10));
		Lights lights = new Lights("lights", 2, new Light[] { white, blue });
		lights.SetWidth(100);
		lights.SetHeight(200);
		lights.Initialize();
		// Lights 12 pixels apart: 8 along the top, 17 down the right and 16 down the left.
		List<Renderable> border = lights.GetRenderables();
		// On a 100 by 200 area the border is expected to hold 41 lights; indexes 7, 8 and 40 pin
		// the last of the top run, the first of the right run and the last of the left run.
		assertEquals(41, border.size());
		assertEquals(26, border.get(7).GetY(), 0);
		assertEquals(98, border.get(8).GetX(), 0);
		assertEquals(-10, border.get(40).GetX(), 0);
		// Neighbouring lights start on alternate frames, frame 0 then frame 1.
		for (int i = 0; i < border.size(); i++)
			assertEquals(i % 2, ((Sprite) border.get(i)).GetCurrentFrameIndex());

		Prefs().edit().putString("LightCycleTime", "0").putBoolean("ColorLights", false).commit();
		// Only LightCycleTime is reported, yet the rebuilt border is expected to reflect
		// ColorLights too: each light is held on frame 1 with zero duration and shows the very
		// instance of the first light's on image.
		lights.onSharedPreferenceChanged(Prefs(), "LightCycleTime");
		for (Renderable r : border) {
			Sprite s = (Sprite) r;
			assertEquals(1, s.GetCurrentFrameIndex());
			assertEquals(0, s.GetCurrentFrame().duration);
			assertTrue(s.GetCurrentFrame().image == white.on);
		}
	}

	@Test
	public void ParticlesSprayFromCentreThatStaysInside() {
		ParticleGenerator particles = new ParticleGenerator("particles", Solid(Color.TRANSPARENT, 2, 2), 30);
		particles.SetWidth(480);
		particles.SetHeight(800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Drawing with no prior update means every painted pixel must lie near the centre where
		// particles start.
		particles.Draw(new Canvas(b));
		int[] pixels = new int[480 * 800];
		b.getPixels(pixels, 0, 480, 0, 0, 480, 800);
		int painted = 0;
		for (int i = 0; i < pixels.length; i++)
			if (Color.alpha(pixels[i]) > 0) {
				// Reset at the centre, each moved up to 5 pixels and sized up to 7.
				assertTrue(Math.hypot(i % 480 - particles.x, i / 480 - particles.y) < 14);
				painted++;
			}
		assertTrue(painted > 0);
		// 3000 updates of .03 s make 90 simulated seconds, and the centre must stay strictly
		// inside the 480 by 800 area throughout.
		for (int i = 0; i < 3000; i++) {
			particles.Update(.03f, new InputData());
			particles.Draw(new Canvas(b));
			assertTrue(particles.x > 0 && particles.x < 480 && particles.y > 0 && particles.y < 800);
		}
	}
}
