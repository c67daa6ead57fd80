/*
 * Animates a fixed set of falling drop sprites that recycle from the bottom to the top and slide
 * sideways when the input x-offset changes. Initialize builds the drops and Update moves them.
 * Both lock r, so a rebuild and an update never interleave.
 */
package Graphics.Effects;

import Graphics.Framework.InputData;
import Graphics.Framework.Layer;
import Graphics.Framework.Sprite;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.Random;

public class Rain extends Layer implements SharedPreferences.OnSharedPreferenceChangeListener {

	Bitmap[] dropImages;
	Sprite[] spriteDrops;


	private int dropCount = 0;
	
	float rainSpeed = 1.25F;
	float defaultRainSpeed = 1.25f;

	Random r = new Random();
	

	float parallaxSpeed = 0f;
	
	private float lastXOffset = .5f;

	
	public Rain(String id, int dropCount, float speed, float parallaxSpeed, Bitmap[] drops) {
		super(id);
		this.dropCount = dropCount;
		dropImages = drops;
		defaultRainSpeed = speed;
		rainSpeed = speed;
		this.parallaxSpeed = parallaxSpeed;
	}


	
	public void Initialize() {
		
		this.Clear();
		
		synchronized (r) {
		
		spriteDrops = new Sprite[dropCount];
		
		for (int i = 0; i < dropCount; i++) {
			Sprite drop = Sprite.CreateSprite("drop", dropImages[r.nextInt(dropImages.length)]);
			// The start y is in [-20, height-10] and x is in [-10, width-1].
			drop.SetY(r.nextInt((int)GetHeight()+10) - 20);
			// Scale runs from 0.4 to 1.19; vertical speed grows with width, so bigger drops fall
			// faster.
			float scale = .4f+(r.nextInt(80)/100f);
			drop.SetScale(scale, scale);
			drop.Filter(true);
			drop.SetVY(rainSpeed * (drop.GetWidth() / 3f));
			float xPos = r.nextInt((int)GetWidth()+10) - 10;
			drop.SetX(xPos);
			AddRenderable(drop);
			spriteDrops[i] = drop;
		}
		} //sync

	}

	
	
	@Override
	public void Update(float frameTime, InputData data) {

		
		
		super.Update(frameTime, data);

		
		int visibleCount = 0;
		
		synchronized (r) {
		
		for (int i = 0; i < spriteDrops.length; i++) {
			Sprite drop = spriteDrops[i];

			
			if (drop.GetY() > GetHeight()) {
				// A drop that passes the bottom reappears up to 99 px above the top, at a fresh x
				// in [-50, width-1].
				drop.SetY(-r.nextInt(100));
				float x = r.nextInt((int)GetWidth() + 50) - 50;
				drop.SetX(x);
			}
			visibleCount += drop.GetVisible() ? 1 : 0;

			float screenAccel = data.GetXOffset() - lastXOffset;

		
			// Drops more than 200 px past either side wrap to the opposite side at a random
			// height; this needs GetHeight() above 50 for nextInt.
			if (drop.GetX() < -drop.GetWidth() - 200) {
				drop.SetX(GetWidth() + drop.GetWidth() + r.nextInt(200));
				drop.SetY(r.nextInt((int) GetHeight() - 50));
			} else if (drop.GetX() > GetWidth() + drop.GetWidth() + 200){
				drop.SetX(-drop.GetWidth() - r.nextInt(200));
				drop.SetY(r.nextInt((int) GetHeight() - 50));
			}

			// sample drop acceleration
			float vx = -screenAccel * ((float)Math.pow(drop.GetWidth(),1.3)*parallaxSpeed);

			//cap off velocity
			if (vx > 25)
				vx = 25;
			else if (vx < -25)
				vx = -25;

			// vx is minus the offset change, times width^1.3, times parallaxSpeed, capped at ±25
			// before scaling by rainSpeed. For example, a 20 px drop (20^1.3 ≈ 49.1) with
			// parallaxSpeed 1 and an offset change of 0.1 gets -4.9.
			drop.SetVX(rainSpeed*vx);

		}
		
		} //sync

		// Stored after the loop, so every drop sees the same offset change this frame.
		lastXOffset = data.GetXOffset();

	}
	
	
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
	}
	
}
