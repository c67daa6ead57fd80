/*
 * Drives a Bobblehead engine the way the system does and checks the scene it builds. This covers
 * draw order, frames running only while shown, scroll parallax, head motion from the
 * accelerometer, preference handling and rebuilds on a new size. The engine's private root,
 * renderer and frameTime fields are read by reflection. A render thread runs alongside each test,
 * so checks poll with WaitFor, and the scene is hidden first whenever it is drawn or read by hand.
 */
package bobble.head.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Graphics.Framework.Layer;
import Graphics.Framework.LiveWallpaper;
import Graphics.Framework.Renderable;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The wallpaper as the system runs it, through the engine that the service makes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	/**
	 * Each test gets a fresh service and engine, made in Start and destroyed in Stop.
	 */
	Bobblehead service;
	WallpaperService.Engine engine;

	/** Does what the system does: binds the service, makes its engine and shows it on a surface. */
	static WallpaperService.Engine StartEngine(Bobblehead service, int width, int height) {
		SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the engine is created, so the engine can find one to
		// listen to.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		WallpaperService.Engine engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/**
	 * Reads a private field declared on exactly the given class; reflective failures become
	 * assertion errors, so a renamed field fails the test.
	 */
	static Object Field(Object o, Class<?> owner, String name) {
		try {
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Layer Root(WallpaperService.Engine engine) {
		// getDeclaredField looks only at the class it is given, so root must be declared on the
		// engine's own runtime class.
		return (Layer) Field(engine, engine.getClass(), "root");
	}

	/**
	 * Searches direct children only; a missing id fails the test.
	 */
	static Renderable Part(Layer layer, String id) {
		for (Renderable r : layer.GetRenderables())
			if (r.GetId().equals(id))
				return r;
		throw new AssertionError("no " + id);
	}

	/**
	 * Each value becomes one accelerometer event with that x, zero y and 9.8 on z, sent to the
	 * registered listeners.
	 */
	static void Shake(SensorManager sensors, float... xValues) {
		for (float x : xValues)
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] { x, 0, 9.8f }).build());
	}

	static void WaitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 200 times at 50 ms, ten seconds in all, then asserts once more so that a
		// timeout fails.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	static int Pixel(Layer root, int x, int y) {
		// A fresh 480 by 800 bitmap is made for each call, so pixels that no part covers stay
		// transparent.
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.Draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	@Before
	public void Start() {
		service = Robolectric.buildService(Bobblehead.class).create().get();
		engine = StartEngine(service, 480, 800);
	}

	@After
	public void Stop() {
		engine.onDestroy();
		engine.onVisibilityChanged(true);
	}

	/** Parks the render thread so that the scene can be read and drawn without it. */
	void Hide() throws InterruptedException {
		engine.onVisibilityChanged(false);
		// The sleep lets the render thread finish its frame and wait before the test touches the
		// scene.
		Thread.sleep(400);
	}

	@Test
	public void SceneDrawsHeadOverBodyAndBigDropsOverHead() throws Exception {
		Layer root = Root(engine);
		Head zombie = (Head) Part(root, "zombie");
		// Part fails when an id is missing, so these calls check that the background and second
		// fall layers exist.
		Part(root, "Background");
		Part(root, "Bloodfall2");
		WaitFor(() -> zombie.bobble.GetVisible());
		Hide();
		for (Renderable drop : ((Layer) Part(root, "Bloodfall1")).GetRenderables()) {
			drop.SetX(224);
			drop.SetY(440);
			// An update of zero time leaves the drop where it was just placed.
			drop.Update(0, null);
		}
		// Three points are compared with fixed colours: the spot where the drops were gathered and
		// two points further down.
		assertEquals(Color.rgb(0xD0, 0x10, 0x10), Pixel(root, 225, 442));
		assertEquals(Color.rgb(0x5F, 0xA8, 0x4A), Pixel(root, 226, 530));
		assertEquals(Color.rgb(0x6B, 0x4A, 0x2B), Pixel(root, 226, 700));
	}

	@Test
	public void FramesRunWhileShownWaitWhileHiddenAndStopOnDestroy() throws Exception {
		Renderable drop = ((Layer) Part(Root(engine), "Bloodfall2")).GetRenderables().get(0);
		float y = drop.GetY();
		// A change in the first drop's y shows that frames are running.
		WaitFor(() -> drop.GetY() != y);
		Hide();
		float hidden = drop.GetY();
		Thread.sleep(500);
		// While hidden, 500 ms pass without the drop moving.
		assertEquals(hidden, drop.GetY(), 0);
		engine.onVisibilityChanged(true);
		WaitFor(() -> drop.GetY() != hidden);
		engine.onDestroy();
		// After destroy, a short wait lets any running frame end; the drop must then stay put.
		Thread.sleep(400);
		float destroyed = drop.GetY();
		Thread.sleep(500);
		assertEquals(destroyed, drop.GetY(), 0);

		// Destroyed while hidden, the waiting render thread ends too.
		WallpaperService.Engine second = StartEngine(service, 480, 800);
		Thread renderer = (Thread) Field(second, second.getClass(), "renderer");
		second.onVisibilityChanged(false);
		// The WAITING state shows the render thread is parked while hidden, before destroy is
		// called.
		WaitFor(() -> renderer.getState() == Thread.State.WAITING);
		second.onDestroy();
		renderer.join(2000);
		assertFalse(renderer.isAlive());
	}

	@Test
	public void ScrollSlidesParallaxLayersAndPushesRain() throws Exception {
		Layer background = (Layer) Part(Root(engine), "Background");
		Layer rain = (Layer) Part(Root(engine), "Bloodfall1");
		String[] ids = { "Graveyard", "moon", "Gargoyle" };
		// Expected parallax factors of the three background parts, in the order of ids.
		float[] distances = { .5f, .1f, .505f };
		Head zombie = (Head) Part(Root(engine), "zombie");
		WaitFor(() -> zombie.bobble.GetVisible());
		float[] centred = new float[3];
		for (int i = 0; i < 3; i++)
			centred[i] = Part(background, ids[i]).GetX();
		float[] dropX = new float[rain.GetRenderables().size()], dropY = new float[dropX.length];
		for (int i = 0; i < dropX.length; i++) {
			dropX[i] = rain.GetRenderables().get(i).GetX();
			dropY[i] = rain.GetRenderables().get(i).GetY();
		}

		// Offset 1 is the rightmost screen and -480 the pixel offset sent with it, so the
		// graveyard should shift by -120, the moon by -24 and the gargoyle by -121.2.
		engine.onOffsetsChanged(1f, 0, .25f, 0, -480, 0);
		WaitFor(() -> Part(background, "Graveyard").GetX() != centred[0]);
		Thread.sleep(300);
		Hide();
		// The graveyard is 960 wide on a 480 screen: a full scroll moves each layer by its distance times 240.
		for (int i = 0; i < 3; i++)
			assertEquals(-distances[i] * 240, Part(background, ids[i]).GetX() - centred[i], .01);
		int pushed = 0;
		for (int i = 0; i < dropX.length; i++) {
			Renderable drop = rain.GetRenderables().get(i);
			// Only drops that kept falling are compared; a drop whose y did not grow may have
			// restarted at the top, so its x proves nothing.
			if (drop.GetY() > dropY[i]) {
				assertTrue(drop.GetX() < dropX[i]);
				pushed++;
			}
		}
		assertTrue(pushed > 0);

		// With no offsets reported the layers go back to the centre.
		engine.onVisibilityChanged(true);
		engine.onOffsetsChanged(0, 0, 0, 0, 0, 0);
		WaitFor(() -> Part(background, "Graveyard").GetX() == centred[0]);
	}

	@Test
	public void JoltSwingsHeadThenItSettlesAndLandscapeSwapsAxes() throws Exception {
		SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		Head zombie = (Head) Part(Root(engine), "zombie");
		// Waits for the head to rest before the jolt.
		WaitFor(() -> zombie.bobble.GetX() == zombie.xHeadPos);
		// A single reading of 3 amid zeros is the jolt; xPower is expected to be set as soon as
		// the events are sent.
		Shake(sensors, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0);
		assertTrue(zombie.xPower > 0);
		// The head is expected first to swing more than half a pixel away, then to return exactly
		// to its rest position.
		WaitFor(() -> Math.abs(zombie.bobble.GetX() - zombie.xHeadPos) > .5f);
		WaitFor(() -> zombie.bobble.GetX() == zombie.xHeadPos && zombie.bobble.GetY() == zombie.yHeadPos);

		// An 800 by 480 surface rebuilds the scene in landscape, so the head is looked up again.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 800, 480);
		Head landscape = (Head) Part(Root(engine), "zombie");
		// In landscape a jolt along the sensor's x axis is expected to drive yPower and leave
		// xPower at zero.
		Shake(sensors, 0, 3);
		assertTrue(landscape.yPower > 0);
		assertEquals(0, landscape.xPower, 0);
	}

	@Test
	public void PreferencesHideThePartSetFrameTimeAndReload() throws Exception {
		// The checks right after each commit expect the engine's listener to have run by then.
		SharedPreferences prefs = service.getSharedPreferences("appsettings", Context.MODE_PRIVATE);
		Layer root = Root(engine);
		Head zombie = (Head) Part(root, "zombie");
		WaitFor(() -> zombie.bobble.GetVisible());
		prefs.edit().putBoolean("zombieVisible", false).commit();
		assertFalse(zombie.IsEnabled());
		// Frame time is stored as a string; the engine is expected to keep it as the int 40.
		prefs.edit().putString("frametime", "40").commit();
		assertEquals(40, Field(engine, engine.getClass(), "frameTime"));
		Hide();
		assertNotEquals(Color.rgb(0x5F, 0xA8, 0x4A), Pixel(root, 226, 530));

		// ReloadOnPrefsChange is declared on LiveWallpaper and set on the service; with it on, a
		// preference change is expected to rebuild the root.
		Field reload = LiveWallpaper.class.getDeclaredField("ReloadOnPrefsChange");
		reload.setAccessible(true);
		reload.set(service, true);
		prefs.edit().putString("frametime", "30").commit();
		assertNotSame(root, Root(engine));

		// A destroyed engine no longer listens.
		Layer last = Root(engine);
		// After destroy, a preference change must leave the root as it was.
		engine.onDestroy();
		prefs.edit().putString("frametime", "20").commit();
		assertSame(last, Root(engine));
	}

	@Test
	public void NewSurfaceSizeRebuildsScene() {
		Layer root = Root(engine);
		Thread first = (Thread) Field(engine, engine.getClass(), "renderer");
		// A new size replaces the root and ends the old render thread before onSurfaceChanged
		// returns, and the rebuilt layers take the new width.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 800, 480);
		assertNotSame(root, Root(engine));
		assertFalse(first.isAlive());
		assertEquals(800, Part(Root(engine), "Bloodfall1").GetWidth(), 0);
	}
}
