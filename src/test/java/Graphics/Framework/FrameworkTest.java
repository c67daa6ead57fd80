/*
 * Checks the framework pieces on tiny solid bitmaps: how a layer updates its children and draws
 * them in z order, sprite frame timing with play and stop, and the helpers' bitmap cache, shuffled
 * ranges and sprite merging.
 */
package Graphics.Framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Sprites, layers and helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameworkTest {
	/**
	 * Shared with the effect tests, this makes an ARGB_8888 bitmap of the given size filled with
	 * one colour.
	 */
	public static Bitmap Solid(int color, int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	@Test
	public void LayerDrawsInZOrderAndSkipsDisabledLayer() {
		Layer root = new Layer("root");
		Sprite red = Sprite.CreateSprite("red", Solid(Color.RED, 10, 10));
		root.AddRenderable(red);
		root.AddRenderable(Sprite.CreateSprite("blue", Solid(Color.BLUE, 10, 10)));
		// Red is added before blue at the same spot but raised only after adding, so red ending on
		// top proves the layer sorts when it draws.
		red.SetZIndex(1);
		Layer child = new Layer("child");
		Sprite green = Sprite.CreateSprite("green", Solid(Color.GREEN, 10, 10), 20, 0);
		green.SetVX(5);
		child.AddRenderable(green);
		root.AddRenderable(child);

		root.Update(.1f, new InputData());
		child.Enable(false);
		root.Update(.1f, new InputData());
		// vx 5 moves 5 pixels in a tenth of a second; the disabled layer does not move it on.
		assertEquals(25, green.GetX(), 0);
		Bitmap b = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
		root.Draw(new Canvas(b));
		assertEquals(Color.RED, b.getPixel(5, 5));
		// Green would cover x 25 to 35, so an empty pixel at 30 shows that the disabled child
		// layer is not drawn.
		assertEquals(0, b.getPixel(30, 5));
	}

	/**
	 * Runs the given number of updates of .1 s each and, after each one, records the current
	 * frame's letter by its place in the animation: A for the first, B for the second.
	 */
	static String Frames(Sprite s, int updates) {
		StringBuilder frames = new StringBuilder();
		for (int i = 0; i < updates; i++) {
			s.Update(.1f, null);
			frames.append("AB".charAt(s.GetAnimation().indexOf(s.GetCurrentFrame())));
		}
		return frames.toString();
	}

	@Test
	public void SpriteAnimationLoopsOrStopsAtTheEndAndPauses() {
		AnimationFrame a = new AnimationFrame(Solid(Color.RED, 1, 1), 1);
		AnimationFrame b = new AnimationFrame(Solid(Color.BLUE, 1, 1), 1);
		Sprite once = Sprite.CreateSprite("once", new AnimationFrame[] { a, b });
		Sprite loop = Sprite.CreateSprite("loop", new AnimationFrame[] { a, b });
		loop.loopAnimation = true;
		// With durations of 1, each frame shows for two updates; a sprite that does not loop then
		// stays on its last frame and reports that it has finished.
		assertEquals("AABBBBBB", Frames(once, 8));
		assertTrue(once.FinishedPlaying());
		once.RestartAndPlay();
		assertEquals("AABBBB", Frames(once, 6));
		// Setting a new animation starts it from its first frame.
		once.SetAnimation(Arrays.asList(a, b));
		assertEquals("AABB", Frames(once, 4));
		assertEquals("AABBAABB", Frames(loop, 8));
		// The loop ended on B and stopping holds it there; playing again moves straight on to A.
		loop.Stop();
		assertEquals("BBBB", Frames(loop, 4));
		loop.Play();
		assertEquals("A", Frames(loop, 1));
	}

	@Test
	public void HelpersCacheBitmapsShuffleRangesAndMergeSprites() {
		// Resources must be set before any bitmap is loaded; the second load is expected to return
		// the cached instance.
		Helpers.SetResources(RuntimeEnvironment.getApplication().getResources());
		Bitmap moon = Helpers.GetBitmap(R.drawable.moon);
		assertSame(moon, Helpers.GetBitmap(R.drawable.moon));

		// The end is exclusive, so 3 to 7 gives 3, 4, 5 and 6 in random order, hence the sort.
		int[] range = Helpers.GenerateRandomUniqueListFromSequence(3, 7);
		Arrays.sort(range);
		assertArrayEquals(new int[] { 3, 4, 5, 6 }, range);

		Sprite red = Sprite.CreateSprite("red", Solid(Color.RED, 2, 2), 5, 0);
		// The 2 by 2 red sprite at x 5 covers columns 5 and 6 of the 10 by 10 result; the rest
		// stays transparent.
		Bitmap merged = Helpers.MergeSpritesToBitmap(Collections.<Renderable>singletonList(red), 10, 10);
		assertEquals(Color.RED, merged.getPixel(6, 1));
		assertEquals(0, merged.getPixel(1, 1));
	}
}
