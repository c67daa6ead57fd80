package Graphics.Effects;

import Graphics.Framework.InputData;
import Graphics.Framework.Layer;
import Graphics.Framework.Sprite;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.Random;

/**
 * Falling drops that reset at the top and drift sideways opposite to screen scrolling.
 */
public class Rain extends Layer implements SharedPreferences.OnSharedPreferenceChangeListener {

	Bitmap[] dropImages;
	Sprite[] spriteDrops;


	private int dropCount = 0;
	
	float rainSpeed = 1.25F;
	float defaultSnowSpeed = 1.25f;

	Random r = new Random();
	

	float parrellaxSpeed = 0f;
	
	private float lastXOffset = .5f;

	
	public Rain(String id, int dropCount, float speed, float parrellaxSpeed, Bitmap[] drops) {
		super(id);
		this.dropCount = dropCount;
		dropImages = drops;
		defaultSnowSpeed = (float) speed;
		rainSpeed = (float) speed;
		this.parrellaxSpeed = parrellaxSpeed;
	}


	
	public void Initialize() {
		
		this.Clear();
		
		// Initialize and Update both lock r so that drops are not rebuilt while being moved.
		synchronized (r) {
		
		spriteDrops = new Sprite[dropCount];
		
		for (int i = 0; i < dropCount; i++) {
			Sprite fl = Sprite.CreateSprite("drop", dropImages[r.nextInt(dropImages.length)]);
			// Drops start spread over the screen height so the first frame is not empty.
			fl.SetY(r.nextInt((int)GetHeight()+10) - 20);
			float scale = .4f+(((float)r.nextInt(80))/100f);
			fl.SetScale(scale, scale);
			fl.Filter(true);
			// Larger drops fall faster: speed scales with the scaled width.
			fl.SetVY(rainSpeed * (fl.GetWidth() / 3f));
			float xPos = r.nextInt((int)GetWidth()+10) - 10;
			fl.SetX(xPos);
			AddRenderable(fl);
			spriteDrops[i] = fl;
		}
		} //sync

	}

	
	
	@Override
	public void Update(float frameTime, InputData data) {

		
		
		super.Update(frameTime, data);

		
		int invisible = 0;
		
		synchronized (r) {
		
		for (int i = 0; i < spriteDrops.length; i++) {
			Sprite flake = spriteDrops[i];

			
			if (flake.GetY() > GetHeight()) {
				flake.SetY(-r.nextInt(100));
				float x = r.nextInt((int)GetWidth() + 50) - 50;
				flake.SetX(x);
			}
			invisible += flake.GetVisible() ? 1 : 0;

			// The change in scroll offset since the last update drives the sideways push.
			float screenAccel = data.GetXOffset() - lastXOffset;

		
			// Drops more than 200px off one side wrap to the other side.
			if (flake.GetX() < -flake.GetWidth() - 200) {
				flake.SetX(GetWidth() + flake.GetWidth() + r.nextInt(200));
				flake.SetY(r.nextInt((int) GetHeight() - 50));
			} else if (flake.GetX() > GetWidth() + flake.GetWidth() + 200){
				flake.SetX(-flake.GetWidth() - r.nextInt(200));
				flake.SetY(r.nextInt((int) GetHeight() - 50));
			}

			// sample flake acceleration
			float vx = -screenAccel * ((float)Math.pow(flake.GetWidth(),1.3)*parrellaxSpeed);

			//cap off velocity
			if (vx > 25)
				vx = 25;
			else if (vx < -25)
				vx = -25;

			flake.SetVX(rainSpeed*vx);

		}
		
		} //sync

		lastXOffset = data.GetXOffset();

	}
	
	
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
	}
	
}
