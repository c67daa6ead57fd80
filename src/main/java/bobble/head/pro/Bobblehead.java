/*
 * Builds the live wallpaper's scene once for the given screen size and returns the root layer that
 * the framework draws. Three backdrop sprites are scaled from an 800-pixel reference height and
 * combined into a parallax background. Two rain layers of different drop sizes sit on either side
 * of the bobbling head in z-order. The head is registered with every accelerometer so that device
 * motion drives its sway.
 */
package bobble.head.pro;

import Graphics.Effects.ParallaxBackground;
import Graphics.Effects.Rain;
import Graphics.Framework.Helpers;
import Graphics.Framework.IContentCreator;
import Graphics.Framework.Layer;
import Graphics.Framework.LiveWallpaper;
import Graphics.Framework.Sprite;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.List;

public class Bobblehead extends LiveWallpaper implements IContentCreator
{
	private static boolean firstLoad = false;

	@Override
	public Layer Init(int width, int height)
	{
		DEFAULT_FRAMETIME = 27;
		
		// SET IMAGE SCALE BASED ON REAL SCREEN HEIGHT
		final float iScale = height / 800.0f;

		// Register Helpers Class
		Helpers.SetResources(this.getResources());

		// Create root layer
		Layer root = new Layer("root");

		float h = height;
		float w = width;
			
		Sprite[] background = new Sprite[3];
		background[0] = Sprite.CreateSprite("Graveyard", Helpers.GetBitmap(R.drawable.bg));
		background[1] = Sprite.CreateSprite("moon", Helpers.GetBitmap(R.drawable.moon));
		background[2] = Sprite.CreateSprite("Gargoyle", Helpers.GetBitmap(R.drawable.gargoyle));
					
		// Filtering is switched on only when the bitmaps are actually resized; at a scale of
		// exactly 1 they are drawn as they are.
		if (iScale != 1)
		{
			background[0].SetScale(iScale, iScale);
			background[1].SetScale(iScale, iScale);
			background[2].SetScale(iScale, iScale);
			
			background[0].Filter(true);
			background[1].Filter(true);
			background[2].Filter(true);
		}
		
		// Puts the gargoyle's bottom edge 100 scaled pixels above the bottom of the screen; this
		// reads its height after scaling, so it must follow SetScale.
		background[2].SetY(h - background[2].GetHeight() - 100 * iScale);
				
		// create parallax background
		ParallaxBackground parallaxBackground = new ParallaxBackground("Background",
			background, 
			background,
			new float[] { .5f, 0.1f, .505f },
			new float[] { 0f, background[0].GetWidth() / 2 - 500* iScale, background[0].GetWidth() / 2 - 400* iScale });
			
		// The parallax layer is sized to the full screen.
		parallaxBackground.SetHeight(h);
		parallaxBackground.SetWidth(w);
		
		root.AddRenderable(parallaxBackground);
				
		// teh Rain
		final Rain bloodfall = new Rain("Bloodfall1", 25, 3, 10, new Bitmap[] { 	Helpers.GetBitmap(R.drawable.blooddrop) });
		bloodfall.SetHeight(h);
		bloodfall.SetWidth(w);
		// Large drops use z-index 4, above the head at 2; the small drops below use 1, so they
		// fall behind it.
		bloodfall.SetZIndex(4);
		root.AddRenderable(bloodfall);
		
		final Rain smallBloodfall = new Rain("Bloodfall2", 75, 1.75f, 10, new Bitmap[] {	Helpers.GetBitmap(R.drawable.blooddroppsmall)});
		smallBloodfall.SetHeight(h);
		smallBloodfall.SetWidth(w);
		smallBloodfall.SetZIndex(1);
		root.AddRenderable(smallBloodfall);
		
		final Head zombie = new Head("zombie");
		zombie.SetHeight(h);
		zombie.SetWidth(w);
		zombie.SetZIndex(2);
		 
        
        SensorManager sensorManager = GetSensorManager();
        
        List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        // The head is added as a listener for every accelerometer reported, at game rate; an empty
        // list leaves the head with no motion input.
        for (Sensor sensor : list)
        {
        	sensorManager.registerListener(zombie, sensor, SensorManager.SENSOR_DELAY_GAME);
        }

		root.AddRenderable(zombie);
			
		// return initialized root
		return root;
	}

	/**
	 * Preference changes are ignored; the scene is fixed once Init returns.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		
	}
}
